package com.lorretec.live.view.channellist;

/**
 * 滚轮选择监听器: told when an item of the wheel is chosen (OK key or a tap on the item).
 */
interface OnWheelSelectListener {
	void onSelected(WheelView wheel, int index);
}
