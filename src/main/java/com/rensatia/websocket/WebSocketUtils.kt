/*
 * Owns one push socket at a time. connect closes any earlier client, then creates a new one
 * through build and connects it. Each client's events reach webSocketClientListener only while
 * that client is current, and a drop or failure makes reconnect schedule a new connect five
 * seconds later on a single-threaded scheduler. release empties url, shuts the scheduler down and
 * closes the client, which ends further reconnects. connect, reconnect and release all synchronize
 * on this object.
 */
package com.rensatia.websocket

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The app's push socket: one WebSocketClient, connected to the push address by connect(url) and
 * connected again after a drop until release() is called. Messages go to webSocketClientListener.
 */
object WebSocketUtils {

    /** Seconds between a drop and the next connect. */
    private const val RECONNECT_DELAY = 5L

    private var webSocketClient: WebSocketClient? = null

    /**
     * An empty value means never connected or released; reconnect and the scheduled task both test
     * it before trying again.
     */
    private var url = ""

    private var reconnectExecutor: ScheduledExecutorService? = null

    var webSocketClientListener: WebSocketMessageListener? = null

    fun init() {
        if (webSocketClient == null) {
            webSocketClient = build()
        }
    }

    /**
     * Events of a client that is no longer the current one (replaced or released) are dropped.
     */
    private fun build(): WebSocketClient {
        // lateinit lets the listener compare events against its own client, which is assigned only
        // once build() returns.
        lateinit var client: WebSocketClient
        client = WebSocketClient.Builder()
            .pingInterval(30)
            .readTimeout(10)
            .writeTimeout(10)
            .connectTimeout(10)
            .retryOnConnectionFailure(true)
            .webSocketClientListener(object : WebSocketClientListener {
                override fun onConnect() {
                    if (client === webSocketClient) webSocketClientListener?.onConnect()
                }

                override fun onMessage(text: String) {
                    if (client === webSocketClient) webSocketClientListener?.onMessage(text)
                }

                override fun disConnect() {
                    if (client !== webSocketClient) return
                    webSocketClientListener?.disConnect()
                    // Passing this client lets the scheduled task check that it is still the
                    // current one before reconnecting.
                    reconnect(client)
                }

                override fun onFailure(t: Throwable) {
                    if (client !== webSocketClient) return
                    webSocketClientListener?.onFailure(t)
                    reconnect(client)
                }
            })
            .build()
        return client
    }

    @Synchronized
    fun connect(url: String) {
        // A second connect replaces the connection made before.
        if (this.url.isNotEmpty()) {
            // Cleared before the old client is closed, so that client's closing events fail the
            // identity check and do not schedule a reconnect.
            val old = webSocketClient
            webSocketClient = null
            old?.close()
            old?.cancel()
        }
        init()
        this.url = url
        webSocketClient?.connect(url)
    }

    fun sendMessage(message: String): Boolean {
        // Returns false when no client exists, for example before connect or after release.
        return webSocketClient?.sendMessage(message) ?: false
    }

    @Synchronized
    private fun reconnect(client: WebSocketClient) {
        if (url.isEmpty()) return
        if (reconnectExecutor == null) {
            reconnectExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        reconnectExecutor?.schedule({
            // Checked again when the delay ends: a connect or release in the meantime replaces the
            // client or empties url, and this attempt is then skipped.
            synchronized(this) {
                if (client === webSocketClient && url.isNotEmpty()) client.connect(url)
            }
        }, RECONNECT_DELAY, TimeUnit.SECONDS)
    }

    @Synchronized
    fun release() {
        url = ""
        // shutdownNow drops reconnects that are still waiting; a drop after a later connect
        // creates a fresh scheduler.
        reconnectExecutor?.shutdownNow()
        reconnectExecutor = null
        val old = webSocketClient
        webSocketClient = null
        old?.close()
        old?.cancel()
    }
}
