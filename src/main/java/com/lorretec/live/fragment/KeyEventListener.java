/*
 * Handles keys on the channel list: every key restarts the funlist hide timer, left and right
 * switch the funlist on release, and up and down wrap the list selection at its ends. The wrap is
 * split across press and release: the press notes in wrapToLast or wrapToFirst that the selection
 * sits at an edge, and the release moves the selection and clears the flag.
 */
package com.lorretec.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class KeyEventListener implements View.OnKeyListener {
    final ChannelListFragment fragment;

    KeyEventListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        AppLog.logDebug(ChannelListFragment.TAG, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        // Runs for every key event, releases and unhandled keys included, before any branch.
        fragment.scheduleFunlistHide();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // A press only updates the tip buttons; the funlist switches on release, and
                    // returning true consumes the key.
                    fragment.updateTipButtons(event.getAction(), event.getKeyCode());
                    return true;
                // remember reaching a list edge so the key release wraps the selection around
                case KeyEvent.KEYCODE_DPAD_UP:
                    int currentPoint = fragment.channelListView.getSelectedItemPosition();
                    if (currentPoint == 0) {
                        fragment.wrapToLast = true;
                        return false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    currentPoint = fragment.channelListView.getSelectedItemPosition();
                    // The last position is compared against groupList's size; with 8 channels,
                    // position 7 sets the flag.
                    if (currentPoint == fragment.groupList.size() - 1) {
                        fragment.wrapToFirst = true;
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    fragment.updateTipButtons(event.getAction(),event.getKeyCode());
                    fragment.switchFunlist(event.getKeyCode());
                    return true;
                // Up and down releases are always consumed, whether or not a wrap was pending.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (fragment.wrapToLast) {
                        fragment.channelListView.setSelection(fragment.groupList.size() - 1);
                        fragment.wrapToLast = false;
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (fragment.wrapToFirst) {
                        fragment.channelListView.setSelection(0);
                        fragment.wrapToFirst = false;
                    }
                    return true;
                default:
                    break;
            }
        }

        return false;
    }
}
