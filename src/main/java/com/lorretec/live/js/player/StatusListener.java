package com.lorretec.live.js.player;

public interface StatusListener {

	void onLog(String tag, String msg);

	/**
	 * 
	 * @param url
	 *            original url
	 * @param resolveResult
	 *            resolve result
	 */
	void onPlayUrl(String url, String resolveResult);
}
