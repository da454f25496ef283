/*
 * Closes the UpdateManager's update dialog on a cancel click; nothing is downloaded or installed.
 */
package com.lorretec.live.download;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final UpdateManager manager;
	CancelClickListener(UpdateManager manager){
		this.manager = manager;
	}
	@Override
	public void onClick(View v) {
		manager.dialog.dismiss();
	}
}
