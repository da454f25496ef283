package com.lorretec.live.view.channellist;

/**
 * 滚轮状态监听器: registered with the wheel, which sends it no events.
 */
interface WheelStateListener {
}
