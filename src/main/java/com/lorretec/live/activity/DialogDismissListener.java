/*
 * Dialog button listener that, for whichever button is pressed, dismisses the dialog and then
 * finishes the FragmentLiveActivity.
 */
package com.lorretec.live.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final FragmentLiveActivity activity;

	DialogDismissListener(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
