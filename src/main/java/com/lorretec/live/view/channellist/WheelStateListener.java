package com.lorretec.live.view.channellist;

/**
 * 滚轮状态监听器: told when the wheel starts and finishes a move. Both do nothing unless overridden.
 */
interface WheelStateListener {
	default void onScrollingStarted(WheelView wheel) {
	}

	default void onScrollingFinished(WheelView wheel) {
	}
}
