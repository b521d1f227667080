package com.garsadex.ssl.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.garsadex.ssl.service.utils.logger.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Http请求类
 */
public final class HttpRequest implements Closeable {
    private static final String TAG = "HttpRequest";

    /** 默认连接超时时间(秒) */
    public static final int DEFAULT_CONNECT_TIME = 10;
    /** 默认读取数据等待时间(秒) */
    public static final int DEFAULT_READ_WRITE_TIME = 15;

    /**
     * Type tags passed to destroyObjectNative, so that the native side knows which kind of object
     * each pointer refers to.
     */
    private static final int NATIVE_HTTP_REQUEST = 1;
    private static final int NATIVE_DATA_SOURCE = 2;
    private static final int NATIVE_DATA_TARGET = 3;
    private static final int NATIVE_WEAK_REF = 4;
    private static final int NATIVE_CERT_VERIFY = 5;

    /**
     * Native handles owned by this instance, all released in close(). The setters treat 0 as "no
     * native object yet".
     */
    private long mNativePtr;
    private long mNativeWeakSelfPtr;
    private long mNativeDataSourcePtr;
    private long mNativeDataTargetPtr;
    private long mNativeCertVerifyPtr;

    private DataSource mDataSource;
    private DataTarget mDataTarget;
    private HttpInputStream mInputStream;
    private CertificateVerifier mVerifier;
    private DownloadProgressListener mDownloadProgressListener;

    /**
     * Set once by close(). After that, every public instance method throws IllegalStateException
     * through ensureNotClosed.
     */
    private boolean mClosed = false;

    /** Whether to enable native resource track. */
    private static final boolean TRACE_CLOSE = true;

    // Used to track the stack of which HttpRequest instance not call #close()
    // method explicitly.
    private Throwable mStackTrace = TRACE_CLOSE ? new Throwable() : null;

    /**
     * Takes ownership of the native request pointer. The weak reference created here is how native
     * code calls back into the private dispatch methods.
     */
    private HttpRequest(long nativePtr) {
        mNativePtr = nativePtr;

        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
    }

    /**
     * Make a get request with the default timeout.
     *
     * @param url source url
     * @return HttpRequest instance
     */
    public static HttpRequest get(final String url) {
        return get(url, null);
    }

    /**
     * Make a get request with the default timeout.
     *
     * @param baseUrl url
     * @param params query parameters
     * @return HttpRequest instance
     */
    public static HttpRequest get(final String baseUrl, final Map<String, String> params) {
        // A null or empty URL is rejected before any native object is allocated.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("url cannot be empty");
        }

        long nativePtr;
        // With no parameters the native call receives null arrays rather than empty ones.
        if (params == null || params.isEmpty()) {
            nativePtr = getNative(baseUrl, null, null);
        } else {
            // Convert key/value pairs to array
            int N = params.size();
            // keys[i] and values[i] form one pair, in the map's iteration order.
            String[] keys = new String[N];
            String[] values = new String[N];

            int i = 0;
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                keys[i] = entry.getKey();

                values[i] = entry.getValue();
                // Null values become "", so native code always gets a string. For example,
                // {a=null} yields keys ["a"] and values [""].
                if (values[i] == null) {
                    values[i] = "";
                }

                ++i;
            }

            nativePtr = getNative(baseUrl, keys, values);
        }

        return new HttpRequest(nativePtr);
    }

    /**
     * Make a post request with the default timeout.
     *
     * @param url source url
     * @return HttpRequest instance
     */
    public static HttpRequest post(final String url) {
        return post(url, null);
    }

    /**
     * Make a post request with the default timeout.
     *
     * @param baseUrl url
     * @param params query parameters
     * @return HttpRequest instance
     */
    public static HttpRequest post(final String baseUrl, final Map<String, String> params) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("url cannot be empty");
        }

        long nativePtr;
        if (params == null || params.isEmpty()) {
            nativePtr = postNative(baseUrl, null, null);
        } else {
            // Convert key/value pairs to array
            int N = params.size();
            // Same pairing as in get(): parallel arrays, with null values replaced by "".
            String[] keys = new String[N];
            String[] values = new String[N];

            int i = 0;
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                keys[i] = entry.getKey();

                values[i] = entry.getValue();
                if (values[i] == null) {
                    values[i] = "";
                }

                ++i;
            }

            nativePtr = postNative(baseUrl, keys, values);
        }

        return new HttpRequest(nativePtr);
    }

    /**
     * Set http body data.
     *
     * @param body body string
     * @return HttpRequest instance
     */
    public HttpRequest setPostBody(String body) {
        ensureNotClosed();

        // Ensure the string is not null
        if (body == null) {
            body = "";
        }

        setPostBodyNative(mNativePtr, body);
        return this;
    }

    /**
     * Internal ... Post multipart file.
     *
     * @param fileInfo {@link FileInfo} instance.
     * @return HttpRequest instance
     */
    public HttpRequest setPostFile(final FileInfo fileInfo) {
        HttpRequest.checkNotNull(fileInfo, "fileInfo cannot be null");
        ensureNotClosed();

        // The first array is passed as the part names and the second as the file names.
        String[][] fileArrays = fileInfo.toArrays();
        setPostFileNative(mNativePtr, fileArrays[0], fileArrays[1]);
        return this;
    }

    /**
     * Internal Use... Post binary data
     *
     * @param data binary data of post body
     * @return HttpRequest instance
     */
    public HttpRequest setPostData(byte[] data) {
        HttpRequest.checkNotNull(data, "data cannot be null");
        ensureNotClosed();

        setPostDataNative(mNativePtr, data);
        return this;
    }

    /**
     * Receiver of response bytes. Its methods are invoked from native code through the dispatch
     * methods below.
     */
    public interface DataTarget {
        /**
         * Set the data size to this target.
         *
         * @param size size
         */
        void setSize(int size);

        /**
         * Reset the target.
         */
        void reset();

        /**
         * The native call to notify the receiving data.
         *
         * @param buff receive buffer
         * @return receive data length
         * @throws SFException
         */
        int onWrite(ByteBuffer buff) throws SFException;
    }

    /**
     * Native callbacks. With no target set they only log, and onWrite reports -1 back to native
     * code.
     */
    private void dispatchDataTargetSetSize(int size) {
        if (mDataTarget != null) {
            mDataTarget.setSize(size);
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    private void dispatchDataTargetReset() {
        if (mDataTarget != null) {
            mDataTarget.reset();
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    private int dispatchDataTargetOnWrite(ByteBuffer buff) throws SFException {
        if (mDataTarget != null) {
            return mDataTarget.onWrite(buff);
        }

        Log.error(TAG, "DataTarget not exist");
        return -1;
    }

    /**
     * Set the target to receive response data.
     *
     * @param target DataTarget instance
     * @return HttpRequest instance
     */
    public HttpRequest setDataTarget(final DataTarget target) {
        ensureNotClosed();

        // A null target tells native code to detach. If a non-null target gets no native object,
        // the previous target and pointer stay in place. Otherwise the old native object is
        // destroyed only after the new pointer is obtained.
        long nativePtr = setDataTargetNative(mNativePtr, mNativeWeakSelfPtr, target == null);
        if (target != null && nativePtr == 0) {
            Log.error(TAG, "setDataTargetNative failed");
        } else {
            mDataTarget = target;

            if (mNativeDataTargetPtr != 0) {
                destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
            }

            mNativeDataTargetPtr = nativePtr;
        }

        return this;
    }

    /**
     * Get the response headers.
     *
     * @return headers
     * @throws SFException
     */
    public String getHeaders() throws SFException {
        ensureNotClosed();

        return getHeadersNative(mNativePtr);
    }

    /**
     * Get the response headers .
     *
     * @return headers
     * @throws SFException
     */
    public Map<String, List<String>> getHeaderList() throws SFException {
        ensureNotClosed();

        String[][] headers = getHeaderListNative(mNativePtr);
        // A null result from native code is passed on as null, not as an empty map.
        if (headers == null) {
            return null;
        }

        // Each row is a header name followed by its values. For example, {"Set-Cookie", "a=1",
        // "b=2"} maps Set-Cookie to [a=1, b=2]. A repeated name in a later row replaces the
        // earlier entry. The value lists are fixed-size views over the row arrays.
        Map<String, List<String>> headerMap = new HashMap<String, List<String>>(headers.length);
        for (String[] arr : headers) {
            String key = arr[0];
            List<String> value = Arrays.asList(arr).subList(1, arr.length);
            headerMap.put(key, value);
        }

        return headerMap;
    }

    /**
     * Get the response data.
     *
     * @return response body
     * @throws SFException
     */
    public String getResponse() throws SFException {
        ensureNotClosed();

        return getResponseNative(mNativePtr);
    }

    /**
     * Get the response status code.
     *
     * @return http status code
     * @throws SFException
     */
    public long getResponseCode() throws SFException {
        ensureNotClosed();

        return getResponseCodeNative(mNativePtr);
    }

    /**
     * Grant the response stream of HTTP request.
     *
     * @return An InputStream for reading the response.
     * @throws SFException
     */
    public InputStream getInputStream() throws SFException {
        ensureNotClosed();

        // The stream is created once, and later calls return the same instance. A 0 pointer from
        // native code raises SFException.
        if (mInputStream != null) {
            return mInputStream;
        }

        long nativePtr = getInputStreamNative(mNativePtr);
        if (nativePtr == 0) {
            throw new SFException("getInputStreamNative failed");
        }

        mInputStream = new HttpInputStream(nativePtr);
        return mInputStream;
    }

    /**
     * Represents the source of the request body
     */
    public interface DataSource {
        /**
         * Returns the number of bytes to be read from the source.
         *
         * @return length of the request body
         */
        int getSize();

        /**
         * The native call method to request body data.
         *
         * @param buff request body buffer
         * @return read data length
         * @throws SFException
         */
        int onRead(ByteBuffer buff) throws SFException;
    }

    /**
     * Native callbacks for the request body. Both report -1 when no source is set.
     */
    private int dispatchDataSourceGetSize() {
        if (mDataSource != null) {
            return mDataSource.getSize();
        }

        Log.error(TAG, "DataSource not exist");
        return -1;
    }

    private int dispatchDataSourceOnRead(ByteBuffer buff) throws SFException {
        if (mDataSource != null) {
            return mDataSource.onRead(buff);
        }

        Log.error(TAG, "DataSource not exist");
        return -1;
    }

    /**
     * Set request body data source.
     *
     * @param source the body data source of request
     * @return HttpRequest instance
     */
    public HttpRequest setDataSource(final DataSource source) {
        ensureNotClosed();

        // Same rules as setDataTarget: null detaches, and a failed native setup keeps the previous
        // source. The old native object is released only after the new one exists.
        long nativePtr = setDataSourceNative(mNativePtr, mNativeWeakSelfPtr, source == null);
        if (source != null && nativePtr == 0) {
            Log.error(TAG, "setDataSourceNative failed");
        } else {
            mDataSource = source;

            if (mNativeDataSourcePtr != 0) {
                destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
            }

            mNativeDataSourcePtr = nativePtr;
        }

        return this;
    }

    /**
     * Set the client certificate used for SSL communication.
     *
     * @param cert certificate
     * @param pwd certificate's password
     * @param type certificate's type
     * @return HttpRequest instance
     */
    public HttpRequest setCert(final String cert, String pwd, CertType type) {
        HttpRequest.checkNotNull(cert, "cert cannot be null");
        ensureNotClosed();

        // Defaults: a null password is sent as "", and a null type becomes CERT_TYPE_BUS.
        if (pwd == null) {
            pwd = "";
        }

        if (type == null) {
            type = CertType.CERT_TYPE_BUS;
        }

        setCertNative(mNativePtr, cert, pwd, type.intValue());
        return this;
    }

    /**
     * Get the store cookies.
     *
     * @return cookies
     */
    public String getCookies() {
        ensureNotClosed();

        return getCookiesNative(mNativePtr);
    }


    /**
     * Set cookies.
     *
     * @param cookies the cookies of request
     * @return HttpRequest instance
     */
    public HttpRequest setCookies(String cookies) {
        ensureNotClosed();

        if (cookies == null) {
            cookies = "";
        }

        setCookiesNative(mNativePtr, cookies);
        return this;
    }

    /**
     * Set cookies.
     *
     * @param cookies the cookies of request
     * @return HttpRequest instance
     */
    public HttpRequest setCookies(final Map<String, String> cookies) {
        ensureNotClosed();

        // Entries are joined as key=value separated by ';', so {a=1, b=2} gives "a=1;b=2" in map
        // iteration order. A null or empty map sends "". A null value is appended as the text
        // "null".
        StringBuilder entityBuilder = new StringBuilder("");
        if (cookies != null && !cookies.isEmpty()) {
            Set<Map.Entry<String, String>> set = cookies.entrySet();

            for (Map.Entry<String, String> entry : set) {
                entityBuilder.append(entry.getKey());
                entityBuilder.append('=');
                entityBuilder.append(entry.getValue());
                entityBuilder.append(';');
            }

            // Delete the last ';'
            entityBuilder.deleteCharAt(entityBuilder.length() - 1);
        }

        setCookiesNative(mNativePtr, entityBuilder.toString());
        return this;
    }

    /**
     * Set keep alive to enable multiple HTTP requests/responses to be transmitted over a single TCP connection.
     *
     * @param keepAlive Keep alive flag
     * @return HttpRequest instance
     */
    public HttpRequest setKeepAlive(boolean keepAlive) {
        ensureNotClosed();

        setKeepAliveNative(mNativePtr, keepAlive);
        return this;
    }

    /**
     * Set a user-defined suite of ciphers.
     *
     * @param ciphers cipher list
     * @return HttpRequest instance
     */
    public HttpRequest setCipher(String ciphers) {
        ensureNotClosed();

        if (ciphers == null) {
            ciphers = "";
        }

        setCipherNative(mNativePtr, ciphers);
        return this;
    }

    /**
     * Set the gm SSL/TLS version to be used.
     *
     * @param version gm version
     * @return HttpRequest instance
     */
    public HttpRequest setGMVersion(long version) {
        ensureNotClosed();

        setGMVersionNative(mNativePtr, version);
        return this;
    }

    /**
     * Set following redirects. This affects only this request.
     *
     * @param followRedirects if{@code true}, successive redirects will be followed
     * @return HttpRequest instance
     */
    public HttpRequest setFollowRedirects(boolean followRedirects) {
        ensureNotClosed();

        setFollowRedirectsNative(mNativePtr, followRedirects);
        return this;
    }

    /**
     * Set the connect timeout.
     *
     * @param timeoutSeconds connect timeout in seconds
     * @return HttpRequest instance
     */
    public HttpRequest setConnectTimeout(int timeoutSeconds) {
        ensureNotClosed();

        setConnectTimeoutNative(mNativePtr, timeoutSeconds);
        return this;
    }

    /**
     * Set the read timeout.
     *
     * @param timeoutSeconds read timeout in seconds
     * @return HttpRequest instance
     */
    public HttpRequest setReadTimeout(int timeoutSeconds) {
        ensureNotClosed();

        setReadTimeoutNative(mNativePtr, timeoutSeconds);
        return this;
    }

    /**
     * Set the certificate verification method interface.
     *
     * @param verifier CertificateVerifier instance
     * @return HttpRequest instance
     */
    public HttpRequest setCertificateVerifier(final CertificateVerifier verifier) {
        ensureNotClosed();

        // Follows the same keep-or-replace rules as setDataTarget for the native verifier pointer.
        long nativePtr =
                 setCertificateVerifierNative(mNativePtr, mNativeWeakSelfPtr,  verifier == null);

        if (verifier != null && nativePtr == 0) {
            Log.error(TAG, "setCertificateVerifierNative failed");
        } else {
            mVerifier = verifier;

            if (mNativeCertVerifyPtr != 0) {
                destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
            }

            mNativeCertVerifyPtr = nativePtr;
        }

        return this;
    }

    /**
     * Called from native code. A null session is replaced by an empty SSLSession, so the verifier
     * always receives an object.
     */
    private boolean dispatchCertificateVerifier(SSLSession sslSession) {
        if (sslSession == null) {
            return mVerifier.verify(new SSLSession());
        } else {
            return  mVerifier.verify(sslSession);
        }
    }

    /**
     * Set request header
     * 
     * @param name header name
     * @param value header value
     * @return HttpRequest instance
     */
    public HttpRequest setRequestHeader(final String name, String value) {
        HttpRequest.checkNotNull(name, "name cannot be null");
        ensureNotClosed();

        // Ensure the string is not null
        if (value == null) {
            value = "";
        }

        setRequestHeaderNative(mNativePtr, name, value);
        return this;
    }

    /**
     * Represents the method interface for download progress listener.
     */
    public interface DownloadProgressListener {
        /**
         * This method is called when download progress update.
         *
         * @param totalBytes The total bytes of response.
         * @param downloadedBytes The downloaded bytes.
         * @return result passed back to the native layer
         */
        int onProgressUpdated(long totalBytes, long downloadedBytes);
    }

    /**
     * Set the download progress listener.
     *
     * @param listener DownloadProgressListener
     * @return HttpRequest the instance
     */
    public HttpRequest setDownloadProgressListener(final DownloadProgressListener listener) {
        ensureNotClosed();

        // Unlike the other callback setters, no native pointer is returned or stored here. The
        // listener field is replaced before the native call.
        mDownloadProgressListener = listener;
        setDownloadProgressListenerNative(mNativePtr, mNativeWeakSelfPtr, listener == null);
        return this;
    }

    /**
     * -1 goes back to native code when no listener is set.
     */
    private int dispatchProgressUpdated(long totalBytes, long downloadedBytes) {
        if (mDownloadProgressListener != null) {
            return mDownloadProgressListener.onProgressUpdated(totalBytes, downloadedBytes);
        }

        Log.error(TAG, "mDownloadProgressListener not exist");
        return -1;
    }

    /**
     * A second call throws IllegalStateException rather than doing nothing. Native objects are
     * released in this order: weak self reference, data source, data target, request, verifier.
     */
    @Override
    public void close() throws SFException {
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
        mClosed = true;

        if (TRACE_CLOSE) {
            mStackTrace = null;
        }

        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);

        destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);

        destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);

        destroyObjectNative(mNativePtr, NATIVE_HTTP_REQUEST);

        destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only an instance that was never closed is closed here. The construction stack is logged
        // so the leak can be traced.
        if (!mClosed) {
            Log.warn(TAG, "HttpRequest instance not closed, create by ", mStackTrace);
            close();
        }

        super.finalize();
    }

    private void ensureNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }

    private void ensureNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /**
     * Throws NullPointerException with the given message. It is used for arguments that have no
     * default value.
     */
    private static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }

        return object;
    }

    private static native long createWeakGlobalRefNative(Object self);

    private static native void destroyObjectNative(long nativePtr, int type);

    private static native long getNative(String url, String[] keys, String[] values);

    private static native long postNative(String url, String[] keys, String[] values);

    private static native void setPostBodyNative(long nativePtr, String body);

    private static native void setPostFileNative(long nativePtr, String[] names, String[] fileNames);

    private static native void setPostDataNative(long nativePtr, byte[] data);

    private static native String getHeadersNative(long nativePtr) throws SFException;

    private static native String[][] getHeaderListNative(long nativePtr) throws SFException;

    private static native String getResponseNative(long nativePtr) throws SFException;

    private static native long getResponseCodeNative(long nativePtr) throws SFException;

    private static native long getInputStreamNative(long nativePtr) throws SFException;

    private static native long setDataSourceNative(long nativePtr, long nativeWeakSelfPtr, boolean isSourceNull);

    private static native long setDataTargetNative(long nativePtr, long nativeWeakSelfPtr, boolean isTargetNull);

    private static native void setCertNative(long nativePtr, String cert, String pwd, int certType);

    private static native void setKeepAliveNative(long nativePtr, boolean enable);

    private static native void setCipherNative(long nativePtr, String cipherSuite);

    private static native void setGMVersionNative(long nativePtr, long version);

    private static native void setFollowRedirectsNative(long nativePtr, boolean followRedirects);

    private static native void setConnectTimeoutNative(long nativePtr, int timeoutSeconds);

    private static native void setReadTimeoutNative(long nativePtr, int timeoutSeconds);

    private static native void setDownloadProgressListenerNative(long nativePtr, long nativeWeakSelfPtr, boolean isNull);

    private static native String getCookiesNative(long nativePtr);
    private static native void setCookiesNative(long nativePtr, String cookies);
    private static native void setRequestHeaderNative(long nativePtr, String name, String value);
    private static native long setCertificateVerifierNative(long nativePtr, long nativeWeakSelfPtr, boolean isVerifierNull);
}
