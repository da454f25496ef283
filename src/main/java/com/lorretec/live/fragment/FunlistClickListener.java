/*
 * Treats a click on its view as a left D-pad press, so a click goes through the same switchFunlist
 * path as the key listener's left-key release.
 */
package com.lorretec.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class FunlistClickListener implements View.OnClickListener {
    final ChannelListFragment fragment;

    FunlistClickListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.logDebug(ChannelListFragment.TAG, "==> LButtonListener setFunlistClick()");
        fragment.switchFunlist(KeyEvent.KEYCODE_DPAD_LEFT);
    }
}
