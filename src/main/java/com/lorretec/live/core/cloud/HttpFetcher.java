/*
 * Reads text from either a network URL or a local path. fetch opens a connection on the URI built
 * by toUri. HTTP connections are decoded by CharsetDetector.fetchDecoded, and any other
 * connection's stream is read with IoUtils.readStream. fetchSafe wraps fetch and returns null on
 * malformed URLs, I/O errors, or IllegalArgumentException, which URI.create throws on bad syntax.
 */
package com.lorretec.live.core.cloud;

import android.util.Log;

import com.lorretec.live.util.CharsetDetector;
import com.lorretec.live.util.IoUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;

public class HttpFetcher {
    static final String TAG = HttpFetcher.class.getSimpleName();

    public static String fetchSafe(String requestUrl) {
        try {
            return fetch(requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void log(Object aObject) {
        Log.d(TAG, Thread.currentThread() + ":" + aObject);
    }

    public static String fetch(String requestUrl) throws IOException {
        URLConnection conn = toUri(requestUrl).toURL().openConnection();
        if (conn instanceof HttpURLConnection) {
            return CharsetDetector.fetchDecoded((HttpURLConnection) conn);
        }
        // Reached for file: URIs, such as the paths EpgLoader returns in cloud mode.
        return IoUtils.readStream(conn.getInputStream());
    }

    public static URI toUri(String requestUrl) {
        URI requestUri = URI.create(requestUrl);
        log("request uri {" + requestUri + "}");
        if (requestUri.getScheme() == null) {
            requestUri = URI.create("file://" + requestUrl);
            log("full path request url {" + requestUri + "}");
        }
        return requestUri;
    }
}
