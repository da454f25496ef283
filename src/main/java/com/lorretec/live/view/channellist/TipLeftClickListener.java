package com.lorretec.live.view.channellist;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

/**
 * A click on the left tip switches to the previous group, as a left key release does.
 */
class TipLeftClickListener implements View.OnClickListener {
	final ChannelListView owner;

	TipLeftClickListener(ChannelListView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AppLog.logDebug(owner.logTag, "==> LButtonListener switchFunlist()");
		owner.switchFunlist(KeyEvent.KEYCODE_DPAD_LEFT);
	}
}
