package com.lorretec.live.player;

import android.media.MediaPlayer;

class MediaPlayerReleaser implements Runnable {
	
	final boolean testing;
	final MediaPlayer oldPlayer;
	final MediaPlayer newPlayer;
	final LivePlayer player;
	
	
	MediaPlayerReleaser(LivePlayer player, boolean pending, MediaPlayer oldMp, MediaPlayer newMp) {
		this.player = player;
		this.testing = pending;
		this.oldPlayer = oldMp;
		this.newPlayer = newMp;
	}
	
	
	@Override
	public void run() {
		// Outside test mode the current player is released here before the new one is prepared.
		if (LivePlayer.testMode) {
			if (testing) {
				player.releasePlayer(oldPlayer);
				// Called without a null check; open() only takes this path when the current player
				// is non-null.
				if (newPlayer.isPlaying()) {
					newPlayer.pause();
				}
			} else {
				try {
					if (player.isAvailable(oldPlayer) && !oldPlayer.isPlaying()) {
						player.releasePlayer(oldPlayer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			player.releasePlayer(newPlayer);
		}
		// Removing first keeps only one prepare request queued.
		player.handler2.removeMessages(17);
		player.handler2.sendEmptyMessage(17);
	}
}
