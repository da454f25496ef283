/*
 * Sets WebViewPlayer's static scriptReady flag after the inherited logging whenever a page load
 * finishes; the flag is shared by all players.
 */
package com.lorretec.live.js.player;

import android.webkit.WebView;

class PlayerPageClient extends LoggingWebViewClient {
	final WebViewPlayer player;

	PlayerPageClient(WebViewPlayer webViewPlayer) {
		player = webViewPlayer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		WebViewPlayer.scriptReady = true;
	};
}
