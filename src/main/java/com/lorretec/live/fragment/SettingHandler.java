/*
 * Handles the menu's two timers. Message 1, sent by resetTimeout five seconds after the last
 * interaction, hides fragment 2, and message 11 clears the key-sequence progress.
 */
package com.lorretec.live.fragment;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {
    final SettingFragment sgf;

    SettingHandler(SettingFragment settingFragment) {
        sgf = settingFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (FragmentNavigator.getInstance() != null) {
                FragmentNavigator.getInstance().hideFragment(2);
            }
            break;
        case 11:
            sgf.sequenceIndex = 0;
            break;
        default:
            break;
        }
    }
}
