/*
 * Marks its player started, then calls the player's playDirectly with the url field, which must be
 * set before run.
 */
package com.lorretec.live.js.player;

public class PlayRealTask implements Runnable {
	final WebViewPlayer player;

	protected PlayRealTask(WebViewPlayer webPlayer) {
		player = webPlayer;
	}

	String url;

	@Override
	public void run() {
		// play
		WebViewPlayer.log("run onPlayReal:");
		player.started = true;
		player.playDirectly(url);
	}
}
