/*
 * Handles keys for the two-button exit panel. On key down, left moves focus from exitButton to
 * cancelButton and right moves it back, while up and down are consumed so focus cannot leave the
 * pair. Key-up events for the four direction keys are consumed as well, and every other key
 * returns false for default handling.
 */
package com.lorretec.live.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class PanelKeyListener implements View.OnKeyListener {
    final ExitAppFragment panel;

    PanelKeyListener(ExitAppFragment panel) {
        this.panel = panel;
    }

    /**
     * Left acts only when exitButton has focus and right only when cancelButton has; otherwise the
     * press is still consumed and focus stays where it is.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        AppLog.logDebug(ExitAppFragment.TAG, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.panel.exitButton.hasFocus()) {
                        this.panel.exitButton.clearFocus();
                        this.panel.cancelButton.requestFocus();
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.panel.cancelButton.hasFocus()) {
                        this.panel.cancelButton.clearFocus();
                        this.panel.exitButton.requestFocus();
                    }
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }
}
