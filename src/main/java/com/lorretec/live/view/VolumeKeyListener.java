/*
 * Handles volume and mute keys while the volume bar's root view has focus. Up and down show the
 * bar and hide the channel bar when the container from getView() reports GONE. When it reports
 * VISIBLE they post message 1 or 2 to the bar's handler. Mute keys show the bar and click its
 * sound button.
 */
package com.lorretec.live.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class VolumeKeyListener implements View.OnKeyListener {
    final VolumeBarView volumeBarView;

    VolumeKeyListener(VolumeBarView barView) {
        volumeBarView = barView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        AppLog.logDebug(VolumeBarView.logTag, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        boolean rtn = false;
        // Only the up event acts, so each press acts once: the activity's dispatcher takes the down
        // event of the volume keys to show the bar.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    rtn = true;
                    // getView() builds the view when needed, so the visibility check never sees
                    // null.
                    View volumeView_up = VolumeBarView.getInstance().getView();
                    if (volumeView_up.getVisibility() == View.GONE) {
                        VolumeBarView.getInstance().show();
                        ChannelBar.getInstance().hide();
                    } else if (volumeView_up.getVisibility() == View.VISIBLE) {
                        VolumeBarView.getInstance().sendMessage(1);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    rtn = true;
                    View volumeView_down = VolumeBarView.getInstance().getView();
                    if (volumeView_down.getVisibility() == View.GONE) {
                        VolumeBarView.getInstance().show();
                        ChannelBar.getInstance().hide();
                    } else if (volumeView_down.getVisibility() == View.VISIBLE) {
                        VolumeBarView.getInstance().sendMessage(2);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                    rtn = true;
                    VolumeBarView.getInstance().show();
                    // callOnClick exists from ICE_CREAM_SANDWICH_MR1 on; older devices use
                    // performClick, which also plays the click sound and accessibility event.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        VolumeBarView.getInstance().getSoundButton().callOnClick();
                    } else {
                        VolumeBarView.getInstance().getSoundButton().performClick();
                    }
                    break;
            }
        }
        // Down events and keys other than volume and mute return false.
        return rtn;
    }
}
