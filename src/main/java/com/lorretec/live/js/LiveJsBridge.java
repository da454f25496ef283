/*
 * Base for an object whose methods a WebView page can call through JavascriptInterface. Subclasses
 * supply the cache directory, the live URL and final playback. This class adds Base64 helpers,
 * HTTP requests through HttpUtils, date formatting in a fixed time zone and the current time in
 * seconds. Each exposed method takes and returns only strings or primitives.
 */
package com.lorretec.live.js;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorretec.live.js.player.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class LiveJsBridge implements JsBridge {
	final static String tag = LiveJsBridge.class.getSimpleName();

	static void log(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	@JavascriptInterface
	public abstract String getCacheDir();
	@JavascriptInterface
	public abstract String getLiveUrl();
	@JavascriptInterface
	public abstract void playFinalUri(final String uri);

	@JavascriptInterface
	public String base64_decode(final String data) {
		log("base64_decode:" + data);
		// DEFAULT decoding accepts line breaks in the input; the bytes become text in the platform
		// default charset, which on Android is UTF-8.
		byte[] b = Base64.decode(data, Base64.DEFAULT);
		return new String(b);
	}

	@JavascriptInterface
	public String base64_encode(final String data) {
		log("base64_encode:" + data);
		// DEFAULT encoding wraps output at 76 characters and ends it with a newline, so callers
		// comparing the result may need to trim it.
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}

	@JavascriptInterface
	public String curl(final String url) {
		// The shorter curl overloads fill the missing method, key and data with null and end at
		// the four-argument form, which hands all of them to HttpUtils.fetch.
		return curl(url, null, null, null);
	}

	@JavascriptInterface
	public String curl(final String url, final String method) {
		return curl(url, method, null, null);
	}

	@JavascriptInterface
	public String curl(final String url, final String method, final String key) {
		return curl(url, method, key, null);
	}

	@JavascriptInterface
	public String curl(final String url, final String method, final String key,
			final String data) {
		return HttpUtils.fetch(url, method, key, data);
	}

	@JavascriptInterface
	public String getData(final int format) {
		log("getData:" + format);
		// secTime goes straight into new Date, which expects milliseconds, so this overload passes
		// epoch milliseconds.
		return getData(format, System.currentTimeMillis());
	}

	@JavascriptInterface
	public String getData(final int format, final long secTime) {
		// Format codes 1-6 pick a pattern; any other code gives the full date and time.
		log("getData:" + format + "," + secTime);
		String pattern = "yyyy/MM/dd HH:mm:ss";
		switch (format) {
		case 1:
			pattern = "HH:mm";
			break;
		case 2:
			pattern = "yyyyMMdd";
			break;
		case 3:
			pattern = "yyyy-MM-dd";
			break;
		case 4:
			pattern = "yyyy/MM/dd";
			break;
		case 5:
			pattern = "HH:mm:ss";
			break;
		case 6:
			pattern = "HHmmss";
			break;
		default:
			break;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		// A fixed zone makes the output independent of the device setting; e.g. format 3 at 0 ms
		// gives 1970-01-01, and format 1 gives 08:00.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return simpleDateFormat.format(new Date(secTime));
	}

	@JavascriptInterface
	public String getLivePass() {
		log("getLivePass:");
		return "getLivePass";
	}

	@JavascriptInterface
	public String getPlayURL(final String arg0) {
		log("getPlayURL:" + arg0);
		return "getPlayURL";
	}

	@JavascriptInterface
	public String livekey() {
		log("livekey:");
		return "livekey";
	}

	@JavascriptInterface
	public String md5(final String bmp) {
		log("md5:" + bmp);
		return "";
	}

	@JavascriptInterface
	public void setLivePass(final String key) {
		log("setLivePass:" + key);
	}

	@JavascriptInterface
	public long time() {
		log("time:");
		// Whole seconds since the epoch, truncated by integer division, unlike getData, which
		// takes milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	@JavascriptInterface
	public void writeFile(final String imgData, String imgName) {
		log("writeFile" + imgData + "," + imgName);
	}
}
