/*
 * Receives LivePlayer's errors and info, including its negative completion and start codes.
 */
package com.lorretec.live.player;

import android.media.MediaPlayer;

public interface PlayerEventListener {
	
    void onPlayerError(MediaPlayer mp, int what, int extra);
    
    void onPlayerInfo(MediaPlayer mp, int what, int extra);
    
}
