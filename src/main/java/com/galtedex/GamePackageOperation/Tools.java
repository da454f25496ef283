/*
 * Intent helpers for installing the downloaded APK and launching an installed app.
 */
package com.galtedex.GamePackageOperation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class Tools {

	public static void InstallDownloadApk(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(GameApkDownload
					.getDownloadApkPath(), Constants.GAME_APK_NAME)),
					"application/vnd.android.package-archive");
			ctx.startActivity(intent);
		}
	}
	
	public static void startGameApk(Context context, String packageName) {
		if (!TextUtils.isEmpty(packageName) && context != null) {
			Intent localIntent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null when the package has no launchable activity
			// or is not installed, and then nothing happens.
			if (localIntent != null) {
				context.startActivity(localIntent);
			}
		}
	}
	
}
