/*
 * Treats a click on its view as a right D-pad press, sending switchFunlist the same key code the
 * key listener uses on a right-key release.
 */
package com.lorretec.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class RlistClickListener implements View.OnClickListener {
    final ChannelListFragment fragment;

    RlistClickListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.logDebug(ChannelListFragment.TAG, "==> RlistListener setFunlistClick()");
        fragment.switchFunlist(KeyEvent.KEYCODE_DPAD_RIGHT);
    }
}
