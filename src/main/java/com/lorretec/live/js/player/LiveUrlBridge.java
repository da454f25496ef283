/*
 * Lets the page script read the player's current url and hand back a final stream uri. The script
 * must call getLiveUrl first. playFinalUri passes the uri on only while the current url still
 * equals the one read, so answers for a replaced url are dropped.
 */
package com.lorretec.live.js.player;

import android.webkit.JavascriptInterface;

import com.lorretec.live.js.LiveJsBridge;

abstract class LiveUrlBridge extends LiveJsBridge {
	final WebViewPlayer player;
	/**
	 * Volatile because JavascriptInterface calls arrive on a WebView background thread.
	 */
	private volatile String lastUrl;

	LiveUrlBridge(WebViewPlayer webViewPlayer) {
		player = webViewPlayer;
	}

	@Override
	@JavascriptInterface
	public String getLiveUrl() {

		String url = player.currentUrl;
		lastUrl = url;
		WebViewPlayer.log("getLiveUrl:" + url);
		return url;
	}

	/**
	 * applied only while the url is still the one returned by {@link #getLiveUrl()}
	 */
	@Override
	@JavascriptInterface
	public void playFinalUri(String liveUri) {
		String url = lastUrl;
		if (url == null || !url.equals(player.currentUrl)) {
			WebViewPlayer.log(" url changed." + url + "-->" + player.currentUrl
					+ ", ignore");
			return;
		}
		player.dispatchFinalUri(liveUri);
	}
}
