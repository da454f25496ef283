/*
 * Handles the activity's 5-second timeout message, whatever its content. It starts the launcher
 * activity by intent action in a new task and finishes the activity.
 */
package com.galtedex.GamePackageOperation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

//当5秒后没有获得焦点，直接跳转到大屏
class LauncherHandler extends Handler {
	final AdsGameActivity activity;

	LauncherHandler(AdsGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent i = new Intent("com.galtedex.otttogeter.launcher");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		activity.finish();
	}

}
