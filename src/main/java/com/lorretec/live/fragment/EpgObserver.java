/*
 * Reacts to changes in the guide content by scheduling a guide reload for the bar's current
 * channel after 350 ms. Since postDelayedMessage drops a pending load first, a burst of changes
 * yields a single reload.
 */
package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class EpgObserver extends ContentObserver{
	
	final ChannelBarFragment fragment;

	public EpgObserver(ChannelBarFragment fragment,Handler handler) {
		super(handler);
		
		this.fragment = fragment;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		Log.d(ChannelBarFragment.TAG, "ContentObserver channelBar onChange");
		fragment.postDelayedMessage(1, fragment.channel, 0, 0, 350);
	}
}
