/*
 * Adds a getCacheDir call to the page script bridge; it returns the directory string fixed at
 * construction, alongside LiveUrlBridge's url handoff.
 */
package com.lorretec.live.js.player;

import android.webkit.JavascriptInterface;

class CacheDirBridge extends LiveUrlBridge {

	final WebViewPlayer webViewPlayer;
	private final String cacheDir;

	CacheDirBridge(WebViewPlayer webViewPlayer, String cacheDir) {
		super(webViewPlayer);
		this.webViewPlayer = webViewPlayer;
		this.cacheDir = cacheDir;
	}

	@JavascriptInterface
	@Override
	public String getCacheDir() {
		return cacheDir;
	}

}
