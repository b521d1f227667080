package com.rensatia.websocket

/**
 * Events of a WebSocketClient's socket.
 */
interface WebSocketClientListener {

    fun onConnect()

    fun onMessage(text: String)

    fun disConnect()

    fun onFailure(t: Throwable)
}
