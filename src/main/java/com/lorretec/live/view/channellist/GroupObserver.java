package com.lorretec.live.view.channellist;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

/**
 * 监听频道分组表: once a channel is selected, a change clears the caches (31) and reloads the
 * groups one second later from the last group and channel (23).
 */
class GroupObserver extends ContentObserver {
	final ChannelListView owner;

	GroupObserver(ChannelListView owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		AppLog.logDebug(owner.logTag, "ContentObserver groups onChange");
		if (owner.hasChannelSelected()) {
			owner.scheduleMessage(31, 0);
			owner.sendMessage(23, null, EventUtils.parseIntOrDefault(owner.lastGroupType, -50000),
					EventUtils.parseIntOrDefault(owner.selectedChannelId, 1), 1000);
		}
	}
}
