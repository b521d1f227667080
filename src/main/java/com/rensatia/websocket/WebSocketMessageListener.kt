package com.rensatia.websocket

/**
 * Receives the push messages of WebSocketUtils; the socket's other events are handled there.
 */
abstract class WebSocketMessageListener : WebSocketClientListener {

    override fun onConnect() {
    }

    override fun disConnect() {
    }

    override fun onFailure(t: Throwable) {
    }
}
