/*
 * Decides whether to launch an already installed companion app or to fetch, download, verify and
 * install it. excuteGameApkOperate checks the package manager; when the app is missing it shows a
 * progress dialog, asks GameApkRequestData for a download URL and passes that URL to
 * GameApkDownload. The download callbacks post messages to a handler on the main looper, which
 * updates the dialog on progress and, on completion, resets the download flag, closes the dialog
 * and starts the installer only for a complete download whose MD5 matches the server's value. The
 * Context is kept in a static field that both the singleton and the handler read.
 */
package com.galtedex.GamePackageOperation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.lorretec.live.R;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * getInstance()
 * 获得GameApkOperation对象,上下文不变时实例唯一
 * excuteGameApkOperate()
 * 已安装应用市场则直接启动,否则下载并安装
 */
public class GameApkOperation {
	
	private static final String TAG = "GameApkOperation";
	
	/**
	 * Replaced whenever getInstance receives a different Context object, so state from the old
	 * instance is not carried over.
	 */
	private static GameApkOperation instance = null;

	private static final int MSG_MODIFY_PROGRESS = 1;
	private static final int MSG_DOWNLOAD_COMPLET = 2;

	private static final String APK_NAME = "com.lorretec.appstore";

	/**
	 * Created when a download starts and set back to null on completion, so each new download gets
	 * a fresh dialog.
	 */
	DownloadDialog mDialog = null;
	static Context mContext = null;

	/**
	 * Stops a second request from starting while one is in progress; only the completion message
	 * clears it.
	 */
	boolean isStartDownload = false;
	
	/**
	 * Each instance gets its own handler, so messages from download threads reach the dialog on
	 * the UI thread.
	 */
	Handler myHandler = new MyHandler(this);
	

	private GameApkOperation() {
	}
	
	
	/**
	 * @param ctx 上下文
	 * @return GameApkOperation对象,上下文不变时为唯一对象
	 */
	public static synchronized GameApkOperation getInstance(Context ctx) {
		
		// Contexts are compared by reference, so a different Context object drops the old instance
		// along with its dialog and download flag.
		if (null == instance || ctx != mContext) {
			mContext = ctx;
			instance = new GameApkOperation();
		}
		
		return instance;
	}
	
	
	/**
	 * 
	 * @return 是否安装Android应用市场
	 */
	private boolean isInstalled() {

		boolean isInstalled = false;

		if (mContext != null) {
			android.content.pm.PackageInfo packageInfo = null;
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// exception is swallowed, packageInfo stays null and the result is false.
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(
						APK_NAME, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}

			if (packageInfo != null) {
				isInstalled = true;
			}
		}
		Log.v(TAG, "----------isInstalled --->>" + isInstalled);
		return isInstalled;
	}

	
	/**
	 * 已安装应用市场则启动,否则下载并安装
	 */
	public void excuteGameApkOperate() {
		
		if (mContext != null) {
			Log.i(TAG, "[excuteUpgrade]--->ctx != null");
			if (isInstalled()) {
				Log.v(TAG, "--------already installed, start to lauch app");
				Tools.startGameApk(mContext, APK_NAME);
			} else {
				Log.v(TAG, "---------download app and lauch app");
				// Repeated calls during a download only log and return.
				if (isStartDownload) {
					Log.v(TAG, "-------------->>has already start download");
				} else {
					isStartDownload = true;
					if (mDialog == null) {
						mDialog = new DownloadDialog(mContext,
								R.style.loading_dialog);

						// Returning true consumes the back key so the dialog cannot be closed
						// mid-download; every other key falls through to default handling.
						mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// 弹出框期间屏蔽返回键
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									return true;
								} else {
									return false;
								}
							}
						});
						mDialog.show();
					}
					GameApkRequestData.getInstance(mContext)
							.excuteRequestGradeData(new IGameApkListener() {

								@Override
								public void getGameApkUrl(String url) {
									Log.v(TAG, "---------->>url-->>" + url);
									// A null or empty URL, which is also what a failed request
									// reports, skips the download and posts completion at once,
									// closing the dialog and allowing a retry.
									if (!TextUtils.isEmpty(url)) {
										GameApkDownload.downloadGameApk(url,
												new IGameApkDownLoadListener() {
													@Override
													public void getDownloadProgress(
															int progress) {
														Log.v(TAG,
																"--------->>progress-->>"
																		+ progress);
														// The progress is boxed into obj as an Integer,
														// which the handler casts back.
														Message obtainMessage = myHandler
																.obtainMessage();
														obtainMessage.obj = progress;
														obtainMessage.what = MSG_MODIFY_PROGRESS;
														obtainMessage
																.sendToTarget();
													}

													@Override
													public void getGradeStatus(
															int status) {
														// Intermediate statuses are ignored; any other
														// status is forwarded in arg1 and treated as the end
														// of the download.
														if (status != Constants.DownloadStatus.UNCOMPLETE_STATUS) {
															myHandler.obtainMessage(
																	MSG_DOWNLOAD_COMPLET, status, 0)
																	.sendToTarget();
														}
													}
												});
									} else {
										myHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLET);
									}
								}
							});
				}
			}
		}

	}

	
	/**
	 * Starts the command as a separate process without waiting for it or reading its output;
	 * Runtime.exec splits the string on whitespace, null or empty input does nothing, and an
	 * IOException is only logged.
	 */
	public static void execShell(String shell) {
		
		Log.v(TAG, "---------execShell command ------" + shell);

		if (!TextUtils.isEmpty(shell)) {
			try {
				Runtime.getRuntime().exec(shell);
			} catch (IOException e) {
				Log.d(TAG, "---------- the shell[" + shell + "] is error.. ");
				e.printStackTrace();
			}
		}
	}

	static class MyHandler extends Handler {
		
		/**
		 * Weak so that queued messages do not keep the operation alive; once it is collected,
		 * messages are dropped by the null check below.
		 */
		private WeakReference operationRef;
		
		public MyHandler(GameApkOperation operation) {
			super(Looper.getMainLooper());
			this.operationRef = new WeakReference(
					operation);
		}

		@Override
		public void handleMessage(Message msg) {

			GameApkOperation operation = (GameApkOperation) operationRef
					.get();

			if (operation != null) {
				switch (msg.what) {
				case MSG_MODIFY_PROGRESS:
					// If the dialog is not showing, a progress message re-shows it and that
					// progress value is not applied.
					if (!operation.mDialog.isShowing()) {
						Log.v(TAG, "------------>> modify_progress");
						operation.mDialog.show();
					} else {
						operation.mDialog.setProgress((Integer) msg.obj);
					}
					break;

				case MSG_DOWNLOAD_COMPLET:
					// Cleared before any status check, so a new attempt is possible whether the
					// download succeeded or not.
					operation.isStartDownload = false;
					if (operation.mDialog != null) {
						operation.mDialog.dismiss();
						operation.mDialog = null;
					}

					// 下载失败、取消、无地址或md5不符时只关闭对话框,允许再次下载
					if (GameApkOperation.mContext != null
							&& msg.arg1 == Constants.DownloadStatus.COMPLETE_STATUS
							&& GameApkRequestData.updateMd5 != null
							&& GameApkRequestData.updateMd5.equalsIgnoreCase(IoUtils.md5Hex(new File(
									GameApkDownload.getDownloadApkPath(), Constants.GAME_APK_NAME)))) {
						// Reached only for COMPLETE_STATUS when the downloaded file's MD5 hex
						// equals updateMd5 ignoring case; a null updateMd5 blocks installation.
						Tools.InstallDownloadApk(GameApkOperation.mContext);
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
