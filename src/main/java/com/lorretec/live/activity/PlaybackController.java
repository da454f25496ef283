/*
 * Callbacks that PlayerGestureListener sends to whatever controls playback: taps, horizontal
 * scroll adjustments and synthetic key events.
 */
package com.lorretec.live.activity;

import android.view.KeyEvent;

public interface PlaybackController {
	public void onTap();
	public void onFirstTap();
	public void onScrollAdjust(float value, int direction);
	public void onKeyEvent(KeyEvent event);
}
