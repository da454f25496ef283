/*
 * Listens for package-added broadcasts; when the added package equals GAME_PACKAGE_NAME and the
 * downloaded APK still exists, it deletes that file and shows a toast.
 */
package com.galtedex.GamePackageOperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class UnInstallGameDownloadBroadcastReceiver extends BroadcastReceiver {

	private static final String INSTALL_APK_ACTION = "android.intent.action.PACKAGE_ADDED";

	private static final String TAG = "UnInstallGameDownloadBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, "receiver------------------>" + action);
		if (INSTALL_APK_ACTION.equals(action)) {
			// The broadcast data is a package: URI whose scheme-specific part is the package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			File apkFile = new File(GameApkDownload.getDownloadApkPath(),
					Constants.GAME_APK_NAME);
			if (Constants.GAME_PACKAGE_NAME.equals(packageName) && apkFile.exists()) {
				Log.v(TAG, "delete apk name=" + packageName);
				// The result of delete is ignored, and the toast is shown either way.
				apkFile.delete();
				Toast.makeText(context, "安装完成，请进入游戏", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
