/*
 * Retries the url_decode lookup of one DecodeMediaPlayer whenever content under that table's URI
 * changes. It runs on the handler it was given, which is the player's PlayerListener handler.
 */
package com.lorretec.live.server;

import android.database.ContentObserver;
import android.os.Handler;

class DecodeUrlObserver extends ContentObserver{
	final DecodeMediaPlayer player;
	
	public DecodeUrlObserver(DecodeMediaPlayer player, Handler handler) {
		super(handler);
		this.player=player;
	}

	@Override
	public void onChange(boolean selfChange) {
		DecodeMediaPlayer.log("--urldecode--onChange--"+selfChange+","+this);
		super.onChange(selfChange);
		player.resolveDecodedUrl();
	}


	

	
}
