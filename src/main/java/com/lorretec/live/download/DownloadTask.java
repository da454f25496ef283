/*
 * Receives the result of the file check started by startDownloadTask and hands it back to
 * UpdateManager. The first UpdateInfo is stored, then checked against the update JSON's md5 to
 * decide between installing and downloading again.
 */
package com.lorretec.live.download;

import org.json.JSONObject;

class DownloadTask extends FileMd5Task {

	final UpdateManager manager;

	final JSONObject updateObject;

	DownloadTask(UpdateManager manager, JSONObject result) {
		this.manager = manager;
		this.updateObject = result;
	}

	protected void handleResult(UpdateInfo[] updateInfo) {
		super.onPostExecute(updateInfo);
		// A null or empty result clears downloadTask, so a later confirm can start a fresh check.
		if (updateInfo == null || updateInfo.length <= 0) {
			manager.downloadTask = null;
			return;
		}
		manager.updateInfo = updateInfo[0];
		manager.checkExistingFileOrDownload(updateObject, manager.updateInfo);
	}

	@Override
	protected void onPostExecute(UpdateInfo[] result) {
		handleResult(result);
	}
}
