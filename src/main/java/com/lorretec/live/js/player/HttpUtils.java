/*
 * Performs blocking HTTP GETs with Apache HttpClient and returns the body as a string. It returns
 * null on an empty url, any non-200 status or an I/O error. Each call builds a new client that
 * reads Set-Cookie with the lenient spec. fetchBody is the header-free form used by the Cntv, Pptv
 * and Galtedex helpers.
 */
package com.lorretec.live.js.player;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class HttpUtils {

	static final String tag = HttpUtils.class.getSimpleName();

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}

	public static String fetchBody(String url) {
		return fetch(url, null, null, null);
	}

	public static String fetch(String url, String userAgent, String referer,
			String cookie) {
		String result = null;
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		// lenient cookie spec accepts empty expires attributes
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		defaultHttpClient.getCookieSpecs().register("lenient",
				new LenientCookieSpecFactory());
		HttpParams params = defaultHttpClient.getParams();
		// Selecting the policy by the name registered just above is what makes this client use
		// LenientCookieSpec.
		HttpClientParams.setCookiePolicy(params, "lenient");

		HttpGet request = new HttpGet(url);

		// Each header is set only when its value is non-empty, so null and empty both mean no
		// header.
		if (!TextUtils.isEmpty(userAgent)) {
			request.setHeader("User-Agent", userAgent);
		}
		if (!TextUtils.isEmpty(referer)) {
			request.setHeader("Referer", referer);
		}
		if (!TextUtils.isEmpty(cookie)) {
			request.setHeader("Cookie", cookie);
		}

		// The cookie value is logged only when it is empty; otherwise the log shows <hidden>.
		// Request headers are likewise dumped only for cookie-free requests.
		logInfo("curl 4 :" + url + "," + userAgent + "," + referer + ","
				+ (TextUtils.isEmpty(cookie) ? cookie : "<hidden>"));
		try {

			HttpResponse response = defaultHttpClient.execute(request);
			logInfo("heads:"
					+ (TextUtils.isEmpty(cookie) ? Arrays.toString(request.getAllHeaders()) : "<hidden>")
					+ "status:" + response.getStatusLine().getStatusCode());
			// Any other status returns null without reading the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
