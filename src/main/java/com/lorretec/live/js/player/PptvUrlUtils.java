/*
 * Fetches the page named by the uri query parameter and takes the last value there that starts
 * with kk, cut at the next quote. It URL-decodes that value and puts it in place of uri=... in the
 * url. With no page body or no kk value, the url comes back unchanged.
 */
package com.lorretec.live.js.player;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PptvUrlUtils {
	static final String tag = PptvUrlUtils.class.getSimpleName();

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}

	public static boolean isPptvUrl(String url) {
		return TextUtils.isEmpty(url) ? false : url.trim().contains("pptv.com/");
	}

	public static String resolvePptvUrl(String url) {
		return decodePptvUri(url);
	}

	private static String decodePptvUri(String url) {
		UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
		String uri = uqs.getValue("uri");
		logInfo("uri:" + uri);
		String body = HttpUtils.fetchBody(uri);
		if (!TextUtils.isEmpty(body)) {
			String marker = "kk";
			String suri = null;
			// the last "kk" token, up to the next quote, wins
			for (int start = body.indexOf(marker, 0); start >= 0; start++, start = body
					.indexOf(marker, start)) {
				int end = body.indexOf('"', start + 1);
				if (end < 0) {
					end = body.length();
				}
				suri = body.substring(start, end);
				System.out.println(suri);
			}
			if (suri != null) {
				try {
					suri = URLDecoder.decode(suri, "utf-8");
					uri = URLEncoder.encode(uri, "utf-8");
					System.out.println(suri + "," + uri);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				logInfo("uqs:" + uqs.toString());
				// The original uri is re-encoded to find it as written in the url; if the url
				// encodes it differently, replace finds nothing and the url stays the same.
				url = url.replace("uri=" + uri, suri);
			}
			logInfo("decode url:" + url);
		}
		return url;
	}
}
