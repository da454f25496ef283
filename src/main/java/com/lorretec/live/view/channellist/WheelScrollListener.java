/*
 * Each wheel scroll pushes the ten-second auto-hide of the channel list back to a full ten
 * seconds.
 */
package com.lorretec.live.view.channellist;

class WheelScrollListener implements OnWheelScrollListener {
	final ChannelListView owner;

	WheelScrollListener(ChannelListView owner) {
		this.owner = owner;
	}

	@Override
	public void onScrolled(WheelView wheel, int oldItem, int newItem) {
		// 滚动滚轮时重置自动隐藏定时器
		owner.resetAutoHideTimer();
	}
}
