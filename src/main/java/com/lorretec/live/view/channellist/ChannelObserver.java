package com.lorretec.live.view.channellist;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;

/**
 * 监听频道表: once a channel is selected, a change clears the caches (31) and reloads the last
 * channel and group one second later (21).
 */
class ChannelObserver extends ContentObserver {
	final ChannelListView owner;

	ChannelObserver(ChannelListView owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		AppLog.logDebug(owner.logTag, "ContentObserver channel onChange");
		if (owner.hasChannelSelected()) {
			owner.scheduleMessage(31, 0);
			owner.scheduleMessage(21, 1000);
		}
	}
}
