/*
 * Wraps an OkHttp WebSocket so callers set timeouts, ping interval and retry through a Builder,
 * then connect to a URL and exchange text frames. The private listener owns the connection state:
 * it stores the live socket on open and clears it on close or failure. It forwards connect, text
 * messages, disconnect and failure to the optional WebSocketClientListener. sendMessage and close
 * act on the stored socket, so they return false until onOpen has fired.
 */
package com.rensatia.websocket

import android.text.TextUtils
import android.util.Log
import com.ue.box.BuildConfig
import com.ue.oa.util.LogUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketClient private constructor() {

    private val TAG = WebSocketClient::class.java.simpleName

    companion object {
        private const val TIME_CONNECT_TIMEOUT = 10L

        private const val TIME_READ_TIMEOUT = 10L

        private const val TIME_WRITE_TIMEOUT = 10L

        /**
         * A ping interval of 0 turns off OkHttp's automatic pings; all of these values are read as
         * seconds when the client is built.
         */
        private const val TIME_PING: Long = 0
    }


    private var pingInterval: Long = TIME_PING

    private var readTimeout = TIME_READ_TIMEOUT

    private var writeTimeout = TIME_WRITE_TIMEOUT

    private var connectTimeout = TIME_CONNECT_TIMEOUT

    private var retryOnConnectionFailure = true

    private var okHttpClient: OkHttpClient? = null

    private var request: Request? = null

    /**
     * Set only by onOpen and cleared by onClosed and onFailure; null means there is no open
     * connection.
     */
    private var webSocket: WebSocket? = null

    private var webSocketClientListener: WebSocketClientListener? = null


    /**
     * OkHttp calls these methods on its own background thread, so WebSocketClientListener
     * implementations that touch the UI must switch threads themselves.
     */
    private val webSocketListener: WebSocketListener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            this@WebSocketClient.webSocket = webSocket

            //连接成功
            webSocketClientListener?.onConnect()

            logTest("webSocket onOpen")
            LogUtil.printLog("webSocket onOpen")
        }


        // Binary frames are only logged; only text frames reach the listener.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            logTest("webSocket onMessage bytes")
            LogUtil.printLog("webSocket onMessage bytes")
        }


        override fun onMessage(webSocket: WebSocket, text: String) {
            //消息推送
            webSocketClientListener?.onMessage(text)

            logTest("webSocket onMessage text $text")
            LogUtil.printLog("webSocket onMessage text $text")
        }


        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the peer's close so the socket reaches onClosed.
            webSocket.close(1000, null)
            logTest("webSocket onClosing")
            LogUtil.printLog("webSocket onClosing")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // The socket is cleared before disConnect is called, so sendMessage returns false
            // inside that callback.
            this@WebSocketClient.webSocket = null
            //断开连接
            webSocketClientListener?.disConnect()
            logTest("webSocket onClosed")
            LogUtil.printLog("webSocket onClosed")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // onFailure covers both a failed handshake and a dropped connection, and response is
            // null when no HTTP reply arrived. The socket is cleared first, so sends return false
            // from this point on.
            this@WebSocketClient.webSocket = null
            //连接失败
            webSocketClientListener?.onFailure(t)
            logTest("webSocket onFailure ${t.message}")
            LogUtil.printLog("webSocket onFailure ${t.message}")
        }
    }

    /**
     * 构造方法
     */
    private constructor(builder: Builder) : this() {
        pingInterval = builder.pingInterval
        readTimeout = builder.readTimeout
        writeTimeout = builder.writeTimeout
        connectTimeout = builder.connectTimeout
        retryOnConnectionFailure = builder.retryOnConnectionFailure
        okHttpClient = builder.okHttpClient
        request = builder.request
        webSocket = builder.webSocket
        webSocketClientListener = builder.webSocketClientListener

        // The Builder has no setter for okHttpClient, so this branch builds a new client from the
        // collected settings. The defaults give it 10-second connect, read and write timeouts and
        // no pings.
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                .pingInterval(pingInterval, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build()
        }
    }


    /**
     * 获取请求对象
     */
    private fun getRequest(url: String): Request {
        return Request.Builder().url(url).build()
    }

    /**
     * 连接
     */
    fun connect(url: String) {
        // An empty URL returns without connecting and without notifying the listener.
        if (TextUtils.isEmpty(url)) return

        request = getRequest(url)

        // The returned socket is not kept; the field is filled only when onOpen reports a
        // completed handshake, so a send right after connect returns false.
        okHttpClient?.newWebSocket(request!!, webSocketListener)

        Log.e("-TEST", "connect")
    }

    /**
     * 发送消息
     */
    fun sendMessage(message: String): Boolean {
        // OkHttp's send only queues the frame. It returns false when there is no stored socket or
        // when OkHttp refuses the frame, for example because the socket is closing or its outgoing
        // buffer is full.
        return webSocket?.send(message) ?: false
    }

    /**
     * 取消连接
     */
    fun cancel() {
        // Drops the connection at once without a close handshake, unlike close.
        webSocket?.cancel()
    }

    /**
     * 关闭连接
     */
    fun close(): Boolean {
        // Code 1000 is a normal closure. The result is false when no socket is stored or OkHttp
        // has already begun closing it.
        return webSocket?.close(1000, "正常关闭连接") ?: false
    }

    /**
     * 输出测试日志
     */
    fun logTest(content: String) {
        //run in debug
        if (BuildConfig.DEBUG) {
            Log.e(TAG, "connect")
        }
    }

    /**
     * 构造者模式
     */
    class Builder {
        /**
         * These defaults match the companion constants, so an unconfigured Builder produces the
         * same client settings.
         */
        internal var pingInterval: Long = 0

        internal var readTimeout = TIME_READ_TIMEOUT

        internal var writeTimeout = TIME_WRITE_TIMEOUT

        internal var connectTimeout = TIME_CONNECT_TIMEOUT

        internal var retryOnConnectionFailure = true

        internal var okHttpClient: OkHttpClient? = null

        internal var request: Request? = null

        internal var webSocket: WebSocket? = null

        internal var webSocketClientListener: WebSocketClientListener? = null

        fun pingInterval(pingInterval: Long): Builder {
            this.pingInterval = pingInterval
            return this
        }

        fun readTimeout(timeout: Long): Builder {
            this.readTimeout = timeout
            return this

        }

        fun writeTimeout(timeout: Long): Builder {
            this.writeTimeout = timeout
            return this

        }

        fun connectTimeout(timeout: Long): Builder {
            this.connectTimeout = timeout
            return this

        }

        fun retryOnConnectionFailure(retryOnConnectionFailure: Boolean): Builder {
            this.retryOnConnectionFailure = retryOnConnectionFailure
            return this

        }

        fun webSocketClientListener(webSocketClientListener: WebSocketClientListener): Builder {
            this.webSocketClientListener = webSocketClientListener
            return this
        }


        fun build(): WebSocketClient {
            return WebSocketClient(this)
        }

    }

}
