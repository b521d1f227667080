package com.ue.oa.http;

/**
 * Record of a download that can be resumed: the URL, the local file and how many of its bytes
 * are already written.
 */
public class FileInfo {
	private String url;
	private String path;
	private long length;
	private long finished;

	public FileInfo() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}
}
