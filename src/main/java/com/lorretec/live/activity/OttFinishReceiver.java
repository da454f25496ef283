/*
 * Ties a FinishReceiver to one OttLiveActivity; any intent reaching onFinish finishes that
 * activity, and OttLiveActivity unregisters the receiver in onDestroy.
 */
package com.lorretec.live.activity;

import android.content.Context;
import android.content.Intent;

import com.lorretec.live.receiver.FinishReceiver;

/**
 * 通过广播关闭该 Activity
 *
 */
class OttFinishReceiver extends FinishReceiver {
	final OttLiveActivity activity;

	OttFinishReceiver(OttLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onFinish(Context context, Intent intent) {
		activity.finish();
	}
}
