package com.lorretec.live.js.player;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorretec.live.util.IoUtils;

public class GaltedexUrlUtils {
	static final String tag = GaltedexUrlUtils.class.getSimpleName();
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}

	/**
	 * Null, empty and blank urls give false; others are trimmed before matching.
	 */
	public static boolean isGaltedexUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			String trim = url.trim();
			return trim.startsWith("galtedex://") || trim.contains("fk-l.galtedex.com:80/");
		}
		return false;
	}

	public static String playUrlTemplate = "http://cibn-iepg.galtedex.com:8088/iepg/getPlayURL?version=V001&terminalType=3&resolution=1280*720&resourceCode=%s&productCode=&cityCode=0010000&userCode=YOUR_USER_CODE&playType=4&delay=0&shifttime=0&shiftend=0&timecode=0";

	public static String resolveGaltedexUrl(String url) {
		String reqCode = null;
		final String scheme = "galtedex://";
		if (url.indexOf(scheme) >= 0) {
			reqCode = url.substring(scheme.length());
			logInfo(url + ", requestCode:" + reqCode);
		}
		if (TextUtils.isEmpty(reqCode)) {
			UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
			boolean hasToken = uqs.hasParameter("token");
			String codeInUrl = uqs.getValue("resourceCode");
			logInfo("has token:" + hasToken + ", requestCode in url:" + codeInUrl);

			// A token in the query means the url is already resolved, so no request is made.
			if (hasToken) {
				return url;
			}
			reqCode = codeInUrl;
		}

		if (!TextUtils.isEmpty(reqCode)) {

			String reqUrl = String.format(playUrlTemplate, reqCode);
			logInfo("requset url:" + reqUrl);
			String httpBody = HttpUtils.fetchBody(reqUrl);
			// An empty response keeps the input url, but an unparsable one makes parsePlayUrl
			// return null, and that null becomes the result.
			if (!TextUtils.isEmpty(httpBody)) {
				url = parsePlayUrl(httpBody);
			}
		}
		return url;
	}

	static long timeoutSeconds = 2 * 60 * 60;
	static long offsetSeconds = 60 * 60;

	private static String appendQuery(String url, String query) {
		// A url with no query yet takes "?", one with a query "&".
		boolean noQuery = !url.contains("?");
		return url + (noQuery ? "?" : "&") + query;
	}

	private static String parsePlayUrl(String body) {
		try {
			JSONObject json = new JSONObject(body);
			return buildPlayUrl(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing palyURL field reads as an empty string, so the result is just ?token=... with
	 * nothing before it.
	 */
	private static String buildPlayUrl(JSONObject json) {
		String playUrl = json.optString("palyURL");

		String token = buildToken(json);
		return appendQuery(playUrl, "token=" + token);
	}

	private static String buildToken(JSONObject json) {
		// Example: version 2 gives versionID 250. timeID is sysTime plus offsetSeconds minus the
		// fixed constant, times 9. The token is timeID, an underscore, then the MD5 hex of the two
		// decimal strings joined.
		long versionID = json.optLong("version") * 125;
		long timeID = (json.optLong("sysTime") + offsetSeconds - 1400000014l) * 9;
		String tokenBody = IoUtils.md5Hex(String.valueOf(versionID) + String.valueOf(timeID));
		String token = timeID + "_" + tokenBody;
		logInfo("secureID:" + versionID + ",timeID:" + timeID + ",token:" + token);
		return token;
	}

}
