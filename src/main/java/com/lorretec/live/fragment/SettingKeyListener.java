/*
 * Key listener shared by the source and favourite buttons. On key down, left and right arm a
 * two-second sequence reset, then either show the pressed arrow on the source button or advance
 * the key sequence on the favourite button. On key up they restore the arrow and switch source,
 * but only for the source button, and they restart the hide timer. Up and down only restart the
 * timer and return false, so focus still moves.
 */
package com.lorretec.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class SettingKeyListener implements View.OnKeyListener {
    final SettingFragment sgf;

    SettingKeyListener(SettingFragment settingFragment) {
        sgf = settingFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        AppLog.logDebug(SettingFragment.TAG, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (sgf.handler != null) {
                    sgf.handler.removeMessages(11);
                    // Removing before sending keeps one pending reset, so two seconds without
                    // arrow presses restarts the sequence.
                    sgf.handler.sendEmptyMessageDelayed(11, 2000);
                }
                if (sgf.sourceUrlButton.hasFocus()) {
                    sgf.onButtonClickEvent(event.getAction(), event.getKeyCode());
                } else if (sgf.storeButton.hasFocus()) {
                    sgf.checkKeySequence(event.getKeyCode());
                }
                return true;
            default:
                break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {//抬手才能设置新源
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                sgf.resetTimeout();
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (sgf.sourceUrlButton.hasFocus()) {
                    sgf.onButtonClickEvent(event.getAction(), event.getKeyCode());
                    sgf.switchSource(event.getKeyCode());
                }
                sgf.resetTimeout();
                return true;
            default:
                break;
            }
        }
        return false;
    }
}
