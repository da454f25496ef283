package com.lorretec.live.view.channellist;

/**
 * 滚轮滚动监听器: told of every step of the wheel from one item to another.
 */
interface OnWheelScrollListener {
	void onScrolled(WheelView wheel, int oldItem, int newItem);
}
