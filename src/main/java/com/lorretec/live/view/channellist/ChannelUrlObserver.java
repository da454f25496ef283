package com.lorretec.live.view.channellist;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

/**
 * 监听频道播放地址表: a change is shown as a toast and the player reloads the sources of the
 * current channel (34).
 */
class ChannelUrlObserver extends ContentObserver {
	final ChannelListView owner;

	ChannelUrlObserver(ChannelListView owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		AppLog.logDebug(owner.logTag, "ContentObserver channelUrl onChange");
		EventUtils.showToastText(owner.context, owner.context.getString(R.string.change_source));
		owner.scheduleMessage(34, 0);
	}
}
