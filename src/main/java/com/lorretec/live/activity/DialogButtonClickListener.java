/*
 * Handles the two buttons of the activity's loading dialog. Both buttons dismiss the dialog;
 * button1 then starts playback and button2 closes the activity.
 */
package com.lorretec.live.activity;

import android.view.View;

import com.lorretec.live.R;

class DialogButtonClickListener implements View.OnClickListener {
	final FragmentLiveActivity activity;

	DialogButtonClickListener(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			activity.loadingDialog.dismiss();
			activity.startPlayback();
		}
		if (v.getId() == R.id.button2) {
			activity.loadingDialog.dismiss();
			activity.finish();
		}
	}
}
