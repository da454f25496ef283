/*
 * Runs VolumeBarView actions posted as messages on the looper of the creating thread. Code 1
 * raises and code 2 lowers the volume, each restarting the hide timer; code 3 hides the bar, and
 * other codes are ignored.
 */
package com.lorretec.live.view;

import android.os.Handler;
import android.os.Message;

class VolumeHandler extends Handler {
    final VolumeBarView volumeView;

    VolumeHandler(VolumeBarView view) {
        super();
        volumeView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //+ 
            case 1:
                volumeView.volumeUp();
                volumeView.resetHideTimer();
                break;
            //-
            case 2:
                volumeView.volumeDown();
                volumeView.resetHideTimer();
                break;
            //hide progressbar
            case 3:
                volumeView.hide();
                break;
            default:
                break;
        }
    }
}
