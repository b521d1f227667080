/*
 * Multipart entity whose writeTo wraps the target stream, so each write made by the superclass
 * adds to a running byte total and passes that total to the listener. A new counter is made for
 * each writeTo call, so the total starts at zero every time.
 */
package com.ue.oa.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports how many of its bytes have been written to the connection.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		/**
		 * Overrides FilterOutputStream's default, which would pass the buffer on one byte at a
		 * time. The count rises only after the write returns, so it covers only bytes the wrapped
		 * stream accepted.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
