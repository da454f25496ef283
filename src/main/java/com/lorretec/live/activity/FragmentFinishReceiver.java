/*
 * Ties a FinishReceiver to one FragmentLiveActivity; whatever intent reaches onFinish, that
 * activity is finished.
 */
package com.lorretec.live.activity;

import android.content.Context;
import android.content.Intent;

import com.lorretec.live.receiver.FinishReceiver;

/**
 * 通过广播关闭该 Activity
 *
 */
class FragmentFinishReceiver extends FinishReceiver {
	final FragmentLiveActivity activity;

	FragmentFinishReceiver(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onFinish(Context context, Intent intent) {
		activity.finish();
	}
}
