/*
 * Handles D-pad left and right on the channel wheel: a press shows the pressed arrow tip, and the
 * release restores the tip and moves to the neighbouring channel group through
 * ChannelListView.switchFunlist. Any other key or action returns false, so the wheel's own key
 * handling still runs.
 */
package com.lorretec.live.view.channellist;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

class ChannelKeyListener implements View.OnKeyListener {
	final ChannelListView owner;
    ChannelKeyListener(ChannelListView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        AppLog.logDebug(owner.logTag, "keyListener keyCode:" + keyCode + ", action:" + event.getAction());
        // Starts as handled; each branch that does not act on the key clears it.
        boolean ishandled = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	owner.updateTipButton(event.getAction(), event.getKeyCode());
                break;
            default:
                ishandled = false;
                break;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP)
        {
            switch (event.getKeyCode())
            {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	owner.updateTipButton(event.getAction(), event.getKeyCode());
            	// The group switch happens only on key-up, so a held key that repeats ACTION_DOWN
            	// changes the group once.
            	owner.switchFunlist(event.getKeyCode());
                break;
            default:
                ishandled = false;
                break;
            }
        }
        else
        {
            ishandled = false;
        }
        return ishandled;
    }
}
