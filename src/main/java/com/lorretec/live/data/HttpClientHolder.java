package com.lorretec.live.data;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Shared HTTP client of this package; its pooled connection manager lets lookup threads run at
 * the same time.
 */
class HttpClientHolder {
	private static final HttpClient client = HttpClients.createDefault();

	static HttpClient getClient() {
		return client;
	}
}
