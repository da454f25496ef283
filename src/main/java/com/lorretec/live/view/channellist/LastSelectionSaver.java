package com.lorretec.live.view.channellist;

import android.text.TextUtils;

import com.lorretec.live.data.SettingStore;

/**
 * 保存最后一次选择的分组和频道, read back by LastGroupLoader and LastChannelLoader. Empty values
 * are skipped, so they never overwrite an earlier saved selection.
 */
class LastSelectionSaver implements Runnable {
	final ChannelListView owner;
	final String groupType;
	final String channelId;

	LastSelectionSaver(ChannelListView owner, String groupType, String channelId) {
		this.owner = owner;
		this.groupType = groupType;
		this.channelId = channelId;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(groupType)) {
			SettingStore.putValue(owner.context, "lastGroupType", groupType);
		}
		if (!TextUtils.isEmpty(channelId)) {
			SettingStore.putValue(owner.context, "lastChannelId", channelId);
		}
	}
}
