/*
 * Passes every seek bar change, whether from dragging or from setProgress in code, to setVolume,
 * reading the value from the bar itself. Touch start is only logged, and touch end does nothing.
 */
package com.lorretec.live.fragment;

import android.util.Log;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener{
	final VolumeBarFragment fragment;

	VolumeSeekListener(VolumeBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		fragment.setVolume(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(VolumeBarFragment.TAG, "onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
