package com.lorretec.live.data;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Shared HTTP client of this package; its pooled connection manager lets lookup threads run at
 * the same time.
 */
class HttpClientHolder {
	/**
	 * There is one client per process, created when the class is first loaded.
	 */
	private static final HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

	static HttpClient getClient() {
		return client;
	}
}
