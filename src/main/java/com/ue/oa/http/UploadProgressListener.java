package com.ue.oa.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Progress of a multipart upload in percent, with the client that sends it (so a caller can stop
 * it through its connection manager).
 */
public interface UploadProgressListener {
	void progress(int progress, DefaultHttpClient client);
}
