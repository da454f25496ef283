/*
 * Logs every MediaPlayer callback into the owning BaseVideoActivity's on-screen log, then hands
 * the callback to the PlayerListener base. It starts playback as soon as the player is prepared.
 */
package com.lorretec.live.activity;

import android.media.MediaPlayer;
import android.os.Build;

import com.lorretec.live.server.PlayerListener;

class MediaPlayerListener extends PlayerListener {
	final BaseVideoActivity activity;

	MediaPlayerListener(BaseVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		activity.logMessage("onCompletion : " + player);
		super.onCompletion(player);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		activity.logMessage("onError : " + getErrorName(what) + ":"
				+ what + "," + extra + "," + player);
		return super.onError(player, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		activity.logMessage("onInfo : " + getEventName(what) + ":"
				+ what + "," + extra + "," + player);
		return super.onInfo(player, what, extra);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		activity.logMessage("onPrepared : " + player + ", and call start.");
		// BaseVideoActivity registers the info listener on the VideoView only on API 17 and above,
		// so on older platforms it is attached to the player here.
		if (Build.VERSION.SDK_INT < 17) {
			player.setOnInfoListener(this);
		}
		super.onPrepared(player);
		// A start() call in the wrong player state is reported in the on-screen log instead of
		// propagating.
		try {
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			activity.logMessage("start fail:" + e.getMessage());
		}
	}
}
