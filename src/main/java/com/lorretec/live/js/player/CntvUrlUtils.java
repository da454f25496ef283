/*
 * Resolves urls that carry an avaliableKey query parameter. resolveAvailable fetches the url and,
 * through pickBestUrl, returns the first stream address listed under any of the key's
 * pipe-separated names. It returns the input url when nothing matches or the response cannot be
 * read. expandAvailableKeys instead makes one url per name, with no network call.
 */
package com.lorretec.live.js.player;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CntvUrlUtils {
	static final String tag = CntvUrlUtils.class.getSimpleName();

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}

	public static boolean isCntvUrl(String url) {
		return TextUtils.isEmpty(url) ? false : url.trim().contains("cntv.cn/");
	}

	/**
	 * resolve the url by its avaliableKey, or keep it unchanged
	 */
	public static String resolveAvailable(String url) {
		if (url == null || "".equals(url)) {
			return url;
		}
		// JSON and cast failures are printed and swallowed, so the caller gets the unresolved url.
		try {
			url = pickBestUrl(url);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * expand availableKey to one or more urls
	 */
	public static String[] expandAvailableKeys(String url) {
		String[] result = new String[0];
		UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
		String availableKey = uqs.getValue("avaliableKey");
		if (TextUtils.isEmpty(availableKey)) {
			return result;
		}

		// Splits on both the encoded %7C and a literal pipe, so a|b and a%7Cb each give [a, b].
		String[] avis = availableKey.split("\\%7C|\\|");
		if (avis == null) {
			return result;
		}
		String subavi = availableKey;
		// When the key text does not occur in the url as returned, its pipes are re-encoded as %7C
		// to find it. Each result then swaps the whole key for one name; for example, key a|b
		// gives ...avaliableKey=a and ...avaliableKey=b.
		if (!url.contains(availableKey)) {
			subavi = availableKey.replaceAll("\\|", "\\%7C");
		}
		result = new String[avis.length];
		for (int i = 0; i < avis.length; i++) {
			result[i] = url.replace(subavi, avis[i]);
		}
		return result;
	}

	private static String pickBestUrl(String url) throws JSONException {
		String result = url;
		final UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
		final String availableKey = uqs.getValue("avaliableKey");
		if (TextUtils.isEmpty(availableKey)) {
			return result;
		}

		String body = HttpUtils.fetchBody(url);
		if (TextUtils.isEmpty(body)) {
			return result;
		}
		// Anything before the first brace is skipped. A next value that is not an object throws
		// ClassCastException, which resolveAvailable catches.
		JSONTokener jsonparser = new JSONTokener(body);
		jsonparser.skipTo('{');
		JSONObject json = (JSONObject) jsonparser.nextValue();
		String[] avis = availableKey.split("\\|");
		if (avis == null) {
			return result;
		}
		JSONObject h = json.optJSONObject("hls_url");
		JSONObject d = json.optJSONObject("hds_url");
		JSONObject f = json.optJSONObject("flv_url");

		JSONObject[] jsons = { h, d, f };
		// Names are tried in key order, split on a literal pipe only. For each name, the top-level
		// field is checked before the hls_url, hds_url and flv_url objects, and the first
		// non-empty string wins.
		for (String key : avis) {
			String found = json.optString(key);
			if (!TextUtils.isEmpty(found)) {
				logInfo("find " + key);
				return found;
			}

			for (JSONObject nested : jsons) {
				if (nested == null) {

					logInfo(" found null json object , skip.");
					continue;
				}
				String search = nested.optString(key);
				logInfo(" search:" + key + "," + search);
				if (!TextUtils.isEmpty(search)) {
					return search;
				}
			}
		}
		return result;
	}
}
