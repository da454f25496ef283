/*
 * Handles D-pad keys for the program list's two buttons. On key down, left and right restart a
 * 2-second timer that clears the hidden key sequence. They then either light an arrow tip, when
 * the source button has focus, or feed the hidden sequence, when the favourite button has focus.
 * On key up, left and right on the source button restore the tip and switch source. Left, right,
 * up and down all restart the 5-second auto-hide timer.
 */
package com.lorretec.live.view;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class ProgramListKeyListener implements View.OnKeyListener {
    final ProgramListView programListView;

    ProgramListKeyListener(ProgramListView listView) {
        programListView = listView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean rtn = false;
        AppLog.logDebug(programListView.logTag, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rtn = true;
                    if (programListView.handler != null) {
                        // Removing any pending message 11 before posting a new one restarts the
                        // timer on each press, so the sequence is cleared only after 2 seconds
                        // with no left or right press.
                        programListView.handler.removeMessages(11);
                        programListView.handler.sendEmptyMessageDelayed(11, 2000L);
                    }
                    if (programListView.sourceButton.hasFocus()) {
                        programListView.updateTipBackground(event.getAction(), event.getKeyCode());
                    } else if (programListView.storeButton.hasFocus()) {
                        programListView.checkKeySequence(event.getKeyCode());
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rtn = true;
                    if (programListView.sourceButton.hasFocus()) {
                        programListView.updateTipBackground(event.getAction(), event.getKeyCode());
                        // Switching happens on release, after the tip image has been restored, so
                        // holding the key switches once.
                        programListView.switchChannel(event.getKeyCode());
                    }
                    programListView.resetHideTimer();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    programListView.resetHideTimer();
                    break;
            }
        }
        // Only left and right are consumed; up, down and every other key return false, so their
        // normal handling still runs.
        return rtn;
    }
}
