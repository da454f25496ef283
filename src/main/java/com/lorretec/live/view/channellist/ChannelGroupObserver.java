package com.lorretec.live.view.channellist;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;

/**
 * 监听收藏(频道与分组)表: a change clears the caches (31) and reloads the last channel and group one
 * second later (21).
 */
class ChannelGroupObserver extends ContentObserver {
	final ChannelListView owner;

	ChannelGroupObserver(ChannelListView owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		AppLog.logDebug(owner.logTag, "ContentObserver channelAndGroup onChange");
		owner.scheduleMessage(31, 0);
		owner.scheduleMessage(21, 1000);
	}
}
