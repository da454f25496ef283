/*
 * Lets a download caller vet the HTTP status, request an MD5 digest and follow progress.
 */
package com.lorretec.live.download;

import org.apache.http.StatusLine;

public interface DownloadCallback {

	public abstract void onProgress(long contentLength, long progress);

	public abstract boolean wantsDigest();

	public abstract boolean acceptsResponse(StatusLine statusLine);

}
