/*
 * Forwards a url straight to a StatusListener as both the original and the resolved url, and
 * claims no urls itself; subclasses reuse its listener calls.
 */
package com.lorretec.live.js.player;

public class BasePlayer implements UrlHandler {


	public BasePlayer(StatusListener listener) {
		super();
		this.listener = listener;
	}


	private StatusListener listener;

	protected void notifyListener(String url, String result) {
		if (listener != null) {
			listener.onLog(url, result);
		}
	}

	@Override
	public boolean play(String url) {
		if (listener != null) {
			listener.onPlayUrl(url, url);
			return true;
		}
		return false;
	}

	@Override
	public boolean canHandle(String url) {
		// Returning false means ChainedPlayer.findHandler never picks a bare BasePlayer.
		return false;
	}
}
