/*
 * Shared constants: the downloaded file's name, the download status codes GameApkDownload reports
 * to its listener, and a package name.
 */
package com.galtedex.GamePackageOperation;

public class Constants {
	public static final String GAME_APK_NAME = "game.apk";
	

	public class DownloadStatus {
		// 下载游戏包的状态：未完成(初始状态),完成，停止，出错
		public static final int UNCOMPLETE_STATUS = 0;
		public static final int COMPLETE_STATUS = 1;
		public static final int CANCEL_STATUS = 2;
		public static final int ERROR_STATUS = 3;

	}
	//入口包名
	public static final String GAME_PACKAGE_NAME = "com.lorretec.appstore";

}
