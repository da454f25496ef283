package com.lorretec.live.js.player;

public interface UrlHandler {
	/**
	 * play url
	 */
	public boolean play(String url);

	/**
	 * you can play this url
	 */
	public boolean canHandle(String url);
}
