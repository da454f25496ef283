package com.lorretec.live.js.player;

import android.webkit.JavascriptInterface;

/**
 * Returns a cache directory fixed at construction to page script, on top of the live url bridge.
 */
class CacheDirBridge extends LiveUrlBridge {

	final WebViewPlayer player2;
	private final String cacheDir;

	CacheDirBridge(WebViewPlayer webViewPlayer, String string) {
		super(webViewPlayer);
		player2 = webViewPlayer;
		cacheDir = string;
	}

	@JavascriptInterface
	@Override
	public String getCacheDir() {
		// The same string is returned on every call; nothing here refreshes it.
		return cacheDir;
	}

}
