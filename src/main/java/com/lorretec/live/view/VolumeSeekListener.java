/*
 * Passes every progress change to VolumeBarView.setVolume, whether it came from the user or from
 * code, so setting the bar's progress also sets the volume; the start and stop of a touch only
 * log.
 */
package com.lorretec.live.view;

import android.util.Log;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeBarView volumeView;

    VolumeSeekListener(VolumeBarView view) {
        volumeView = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        volumeView.setVolume(seekBar.getProgress());

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(VolumeBarView.logTag, "onStartTrackingTouch");

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
