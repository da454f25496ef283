/*
 * Handles clicks on VolumeBarView's plus, minus and sound buttons. Plus and minus restart the hide
 * timer and step the volume. The sound button toggles on the seek bar's progress: above 0 it shows
 * the no-sound image and mutes, and at 0 it shows the sound image and unmutes. Clicks on any other
 * view are only logged.
 */
package com.lorretec.live.view;

import android.util.Log;
import android.view.View;

import com.lorretec.live.R;

class VolumeClickListener implements View.OnClickListener {
    final VolumeBarView volumeView;

    VolumeClickListener(VolumeBarView view) {
        volumeView = view;
    }

    @Override
    public void onClick(View v) {
        if (v == volumeView.volumePlusButton) {
            Log.i(VolumeBarView.logTag, "v == volumePlusBtn");
            volumeView.resetHideTimer();
            volumeView.volumeUp();

        } else if (v == volumeView.volumeMinusButton) {
            Log.i(VolumeBarView.logTag, "v == volumeDecressBtn");
            volumeView.resetHideTimer();
            volumeView.volumeDown();
        } else if (v == volumeView.soundButton) {

            // Without a seek bar the sound button does nothing, since mute state is read from its
            // progress.
            if (volumeView.volumeSeekBar != null) {
                if (volumeView.volumeSeekBar.getProgress() > 0) {
                    volumeView.soundButton.setBackgroundResource(R.drawable.nosound);
                    volumeView.mute();
                } else if (volumeView.volumeSeekBar.getProgress() == 0) {

                    volumeView.soundButton.setBackgroundResource(R.drawable.sound);
                    volumeView.unmute();
                }
            }
        } else {
            Log.i(VolumeBarView.logTag, "v == null");
        }

    }
}
