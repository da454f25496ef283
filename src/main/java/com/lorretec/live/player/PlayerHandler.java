package com.lorretec.live.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PlayerHandler extends Handler {
	
	final LivePlayer player;
	
	
	PlayerHandler(LivePlayer player) {
		this.player = player;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		// Read once on the handler thread; in case 17 this is the player that is about to be
		// replaced.
		MediaPlayer mPlayer = player.mediaPlayer;
		int what = msg.what;
		switch(what){
		case 11: // simulated I/O error while error testing is enabled
			Log.e(LivePlayer.TAG, "==============>send test MEDIA_ERROR_IO msg...mediaPlayer:" + mPlayer);
			// A simulated error is raised only while a player is playing, but the next tick is
			// scheduled either way, so the loop never stops.
			if (player.isAvailable(mPlayer) && mPlayer.isPlaying()) {
				player.errorCount += 1;
				Log.e(LivePlayer.TAG,"==============>send test MEDIA_ERROR_IO ts:" + player.errorCount + ", mediaPlayer.isPlaying:" + mPlayer.isPlaying());
				player.onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
			}
			player.playerHandler.sendEmptyMessageDelayed(11, 30000L);
			break;
		case 17: // previous player handled, prepare a new one
			if (LivePlayer.testMode) {
				// Keeps the outgoing player so onPrepared can release it after the new one starts;
				// an older one still kept (switched again before onPrepared) is released first.
				if (player.oldMediaPlayer != mPlayer) {
					player.releasePlayer(player.oldMediaPlayer);
				}
				player.oldMediaPlayer = mPlayer;
			}
			player.startPreparing();
			break;
		default: // do nothing...
			break;
		}
	}
}
