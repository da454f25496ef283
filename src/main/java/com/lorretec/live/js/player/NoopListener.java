/*
 * Drops every log message, leaving subclasses to implement only onPlayUrl.
 */
package com.lorretec.live.js.player;

public abstract class NoopListener implements StatusListener {

	@Override
	public void onLog(String tag, String msg) {
		// noop

	}

}
