/*
 * Gives players a playDirectly step that bypasses their own play override and reports the url
 * through BasePlayer, plus a started flag for subclasses.
 */
package com.lorretec.live.js.player;

import android.util.Log;

public abstract class DirectPlayer extends BasePlayer {
	static final String tag = DirectPlayer.class.getSimpleName();

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}
	
	public DirectPlayer(StatusListener listener) {
		super(listener);
	}

	
	protected boolean started;

	/**
	 * directly play the {@code url}
	 */
	protected boolean playDirectly(String url) {
		// play
		logInfo("playDirectly onPlayReal:" + url);
		// The super call binds to BasePlayer.play even when a subclass such as UrlResolver
		// overrides play.
		return super.play(url);
	}

}
