// Stand-in for the response stream of the Garsadex SDK's native HTTP client (libcurl-based native library,
// not available). Like HttpRequest it reads through the native object, whose library nothing loads here.
package com.garsadex.ssl.service.https;

import java.io.IOException;
import java.io.InputStream;

public class HttpInputStream extends InputStream {

    private long mNativePtr;

    public HttpInputStream(long nativePtr) {
        mNativePtr = nativePtr;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mNativePtr == 0) {
            throw new IOException("stream closed");
        }
        return readNative(mNativePtr, buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (mNativePtr != 0) {
            closeNative(mNativePtr);
            mNativePtr = 0;
        }
    }

    private static native int readNative(long nativePtr, byte[] buffer, int offset, int length) throws SFException;

    private static native void closeNative(long nativePtr);
}
