/*
 * On a confirm click, closes the update dialog and passes the update JSON captured at construction
 * to installOrDownload, which either checks an APK already on disk or starts a download.
 */
package com.lorretec.live.download;

import android.view.View;

import org.json.JSONObject;

class ConfirmClickListener implements View.OnClickListener {
	final UpdateManager manager;
	final JSONObject updateObject;
	
	ConfirmClickListener(UpdateManager manager, JSONObject result) {
		this.manager = manager;
		this.updateObject = result;
	}

	@Override
	public void onClick(View v) {
		manager.dialog.dismiss();
		//安装或下载
		manager.installOrDownload(updateObject);
	}		
}
