/*
 * Plays the channel the wheel selects, records the group on screen as lastGroupType and closes the
 * list.
 */
package com.lorretec.live.view.channellist;

import android.view.View;

import com.lorretec.live.data.Channel;

/**
 * 滚轮选择频道监听器
 */
class WheelSelectListener implements OnWheelSelectListener {
	final ChannelListView owner;

	WheelSelectListener(ChannelListView owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(final WheelView wheel, final int index) {
		// Selections while the wheel is hidden are ignored.
		if (owner.wheelView.getVisibility() != View.VISIBLE) {
			return;
		}
		owner.channelIndex = index;
		owner.lastGroupType = String.valueOf(owner.groupData.categoryIds[owner.funlistIndex]);
		// An index past the end of the list still updates channelIndex and hides the list, but
		// plays nothing.
		if ((owner.channels != null) && (owner.channels.size() > index)) {
			owner.selectedChannelId = ((Channel) owner.channels.valueAt(index)).getChannelId();
			owner.sendMessage(24, owner.channels.valueAt(index), 0, 0, 0);
		}
		// 选择频道后隐藏频道列表
		owner.hide();
	}
}
