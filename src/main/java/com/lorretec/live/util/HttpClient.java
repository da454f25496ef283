package com.lorretec.live.util;

import com.lorretec.live.core.cloud.HttpFetcher;

/**
 * Plain text GET for callers that can't handle errors.
 */
public class HttpClient {

    /**
     * Returns the body, or null when the request fails.
     */
    public static String fetch(String url) {
        return HttpFetcher.fetchSafe(url);
    }
}
