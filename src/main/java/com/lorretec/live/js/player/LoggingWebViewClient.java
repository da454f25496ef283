/*
 * Logs page, resource, error, scale and key callbacks from a WebView at error level under one tag.
 * Each callback is then passed to WebViewClient's default, so behaviour stays that of a plain
 * client.
 */
package com.lorretec.live.js.player;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoggingWebViewClient extends WebViewClient {

	static void logError(Object e) {
		Log.e("MyWebViewClient", String.valueOf(e));
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		logError("doUpdateVisitedHistory  " + url + " , isReload:" + isReload);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		logError("onFormResubmission  ");
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Runs for every resource the page loads, so it is the noisiest entry here.
		logError("onLoadResource url =" + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// PlayerPageClient overrides this and calls super first, so this log line comes before it
		// marks the script ready.
		logError("onPageFinished url =" + url);

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		logError("onPageStarted url =" + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		logError("onReceivedError url =" + failingUrl);
		// Only the failing url is logged; errorCode and description are passed on but not
		// recorded.
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		logError("onScaleChanged ");
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		logError("onUnhandledKeyEvent url =" + event);
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		logError("shouldOverrideKeyEvent  " + event);

		// The default returns false, so the WebView still handles every key itself.
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		logError("shouldOverrideUrlLoading url = " + url);

		// The default returns false, letting the WebView load the url itself rather than handing
		// it elsewhere.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
