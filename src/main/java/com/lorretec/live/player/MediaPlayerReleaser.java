/*
 * Runs on the thread started by LivePlayer.releaseAsync. Outside test mode it releases the current
 * player. In test mode it releases the old one, pausing the current one when a switch is pending
 * and otherwise sparing an old one that is still playing. It ends by replacing any queued message
 * 17, so PlayerHandler prepares the next source.
 */
package com.lorretec.live.player;

import android.media.MediaPlayer;

class MediaPlayerReleaser implements Runnable {
	
	final boolean pending;
	final MediaPlayer oldPlayer;
	final MediaPlayer currentPlayer;
	final LivePlayer player;
	
	
	MediaPlayerReleaser(LivePlayer player, boolean pending, MediaPlayer oldMp, MediaPlayer currentMp) {
		this.player = player;
		this.pending = pending;
		this.oldPlayer = oldMp;
		this.currentPlayer = currentMp;
	}
	
	
	@Override
	public void run() {
		if (LivePlayer.testMode) {
			if (pending) {
				player.releasePlayer(oldPlayer);
				// Called without a null check; open() only takes this path when the current player
				// is non-null.
				if (currentPlayer.isPlaying()) {
					currentPlayer.pause();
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
			player.releasePlayer(currentPlayer);
		}
		player.playerHandler.removeMessages(17);
		player.playerHandler.sendEmptyMessage(17);
	}
}
