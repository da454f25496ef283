/*
 * Runs PlayerListener's delayed work on the looper of the thread that created it, choosing by
 * message code. Codes 1, 2 and 3 start background writes for the URL in obj, and -810005 reports a
 * switch for the player in obj. -810002 reports a timeout and then a switch, and -810003 shows
 * loading; other codes are ignored.
 */
package com.lorretec.live.server;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

class PlayerEventHandler extends Handler{
	final PlayerListener owner;
	PlayerEventHandler(PlayerListener owner){
		this.owner=owner;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:			
			owner.updateVideoSize(String.valueOf(msg.obj), msg.arg1, msg.arg2);
			break;
		case 2:		
			owner.updateUrlState(String.valueOf(msg.obj), msg.arg1);
			break;
		case 3:		
			owner.prefetchUrl(String.valueOf(msg.obj));
			break;
		case -810005:
			owner.dispatchSwitching((MediaPlayer)msg.obj, msg.arg1, msg.arg2);
			break;
		case -810002:
			owner.notifyTimedOut();
			owner.notifySwitchingSource(owner.mediaPlayer);
			break;
		case -810003:
			owner.showLoading();
			break;
		}
	}
	
}
