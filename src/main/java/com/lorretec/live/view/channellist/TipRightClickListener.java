package com.lorretec.live.view.channellist;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.util.AppLog;

/**
 * A click on the right tip switches to the next group, as a right key release does.
 */
class TipRightClickListener implements View.OnClickListener {
	final ChannelListView owner;

	TipRightClickListener(ChannelListView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AppLog.logDebug(owner.logTag, "==> RButtonListener switchFunlist()");
		owner.switchFunlist(KeyEvent.KEYCODE_DPAD_RIGHT);
	}
}
