/*
 * Dispatches clicks by comparing the clicked view with the fragment's buttons. Plus and minus
 * restart the hide timer before stepping the volume. The sound button sets its icon, then mutes
 * when the seek bar is above 0 and unmutes when it is at 0. Any other view is only logged.
 */
package com.lorretec.live.fragment;

import android.util.Log;
import android.view.View;

import com.lorretec.live.R;

class VolumeClickListener implements View.OnClickListener{
	
	final VolumeBarFragment fragment;

	VolumeClickListener(VolumeBarFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (v == fragment.volumePlusBtn) {
			Log.i(VolumeBarFragment.TAG, "v == volumePlusBtn");
			fragment.resetHideTimer();
			fragment.volumeUp();
		} else if (v == fragment.volumeDecreaseBtn) {
			Log.i(VolumeBarFragment.TAG, "v == volumeDecressBtn");
			fragment.resetHideTimer();
			fragment.volumeDown();
		} else if (v == fragment.soundButton) {
			if (fragment.volumeSeekBar != null) {
				if (fragment.volumeSeekBar.getProgress() > 0) {
					fragment.soundButton.setBackgroundResource(R.drawable.nosound);
					fragment.mute();
				} else if (fragment.volumeSeekBar.getProgress() == 0) {
					fragment.soundButton.setBackgroundResource(R.drawable.sound);
					fragment.unmute();
				}
			}
		} else {
			Log.i(VolumeBarFragment.TAG, "v == null");
		}
	}
}
