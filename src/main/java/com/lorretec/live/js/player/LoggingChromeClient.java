/*
 * Logs every overridden WebChromeClient callback at error level under one tag and otherwise keeps
 * the default behaviour. The exceptions are alert, confirm and prompt dialogs, which are answered
 * as cancelled and never shown.
 */
package com.lorretec.live.js.player;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class LoggingChromeClient extends WebChromeClient {

	/**
	 * Error level makes these entries show even when the device log is filtered to errors only.
	 */
	static void logError(Object e) {
		Log.e("MyWebChromeClient", String.valueOf(e));
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		logError("getDefaultVideoPoster");
		// The default poster is kept; only the request is logged.
		return super.getDefaultVideoPoster();
	}

	@Override
	public void getVisitedHistory(ValueCallback callback) {
		logError("getVisitedHistory " + callback);
		super.getVisitedHistory(callback);
	}

	@Override
	public void onCloseWindow(WebView window) {
		logError("onCloseWindow " + window);
		super.onCloseWindow(window);
	}

	@Override
	public void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		logError("onExceededDatabaseQuota");
		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
				estimatedSize, totalUsedQuota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		logError("onGeolocationPermissionsHidePrompt");
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onHideCustomView() {
		logError("onHideCustomView");
		super.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		logError("onJsAlert");
		// No dialog is shown; the result is answered so the page script goes on.
		result.cancel();
		// Returning true tells WebView the app has dealt with the alert, so WebView shows no
		// dialog of its own.
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		logError("onJsBeforeUnload");
		// Unlike the other dialogs, before-unload falls through to the default handling.
		return super.onJsBeforeUnload(view, url, message, result);

	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		logError("onJsConfirm");
		// As with alerts, the confirm is swallowed and answered as cancelled.
		result.cancel();
		// Returning true means the app owns the dialog, and the cancel above is the answer the
		// waiting page script receives.
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		logError("onJsPrompt");
		// The prompt is swallowed too, answered as cancelled with no value handed back.
		result.cancel();
		// Returning true with the cancelled result makes the script's prompt call see no entered
		// value.
		return true;
	}

	@Override
	public boolean onJsTimeout() {
		logError("onJsTimeout");

		return super.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress runs from 0 to 100, so each page load logs several lines.
		logError("onProgressChanged = " + newProgress + "%");
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		logError("onReachedMaxAppCacheSize");

		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onRequestFocus(WebView view) {
		logError("onRequestFocus " + view);
		super.onRequestFocus(view);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		logError("onShowCustomView");
		super.onShowCustomView(view, callback);
	}

}
