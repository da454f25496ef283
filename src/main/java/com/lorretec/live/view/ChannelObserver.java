/*
 * Reloads the EPG for ChannelBar's current channel 350 ms after the observed EPG data changes.
 * Because sendMessage drops any pending load, a burst of changes within that window results in a
 * single load.
 */
package com.lorretec.live.view;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * 监听EPG数据的更新
 */

public class ChannelObserver extends ContentObserver {	
	
	final ChannelBar owner;
	
	public ChannelObserver(ChannelBar bar, Handler handler) { 
	    super(handler);       
		owner = bar;
	}  
	
    @Override
    public void onChange(boolean selfChange) {  
        Log.d(ChannelBar.TAG, "ContentObserver channelBar onChange");  
        owner.sendMessage(1, owner.channel, 0, 0, 350);
        
    }

}
