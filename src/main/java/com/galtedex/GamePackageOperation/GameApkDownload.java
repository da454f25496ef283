/*
 * Downloads a URL on a new thread into game.apk at the external storage root, replacing any
 * existing file. A second thread reports the static progress and status fields to the listener
 * every 60 ms until the download thread clears isThrowMsg in its finally block. The listener then
 * gets one last report. State lives in static fields shared by all calls, and
 * cancelDownloadPackage ends the read loop at its next check.
 */
package com.galtedex.GamePackageOperation;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//该类主要用于封装下载特定url的相关信息
public class GameApkDownload {

	protected static final String TAG = "GameApkDownload";

	// 当前已下载的字节数
	static int count = 0;
	// 当前下载游戏包的进度
	static int progress = 0;

	// 是否继续向外界抛出下载进度和状态
	static boolean isThrowMsg = true;
	// 是否取消下载
	static boolean isCanceled = false;

	// 游戏包下载的实时情况，下载的进展与状态
	static int downloadStatus = Constants.DownloadStatus.UNCOMPLETE_STATUS;

	// 向外界传递当前下载信息的时间间隔 60 ms
	static int THROWS_INTERVAL_TIME = 60;
	// 保证子线程完成消息的传递，避免造成丢包的现象
	static int WATI_CHILD_DIE_TIME = 200;
	// 存放路径主要在根目录下
	private static String SDCardDirectory = Environment
			.getExternalStorageDirectory().getPath();

	// 取消下载某个特定的游戏包
	public static void cancelDownloadPackage() {
		// The read loop tests this after each written chunk, then sets CANCEL_STATUS.
		isCanceled = true;
	}

	// 向外界抛出下载的状态和下载的进展程度。 [0,100]
	public static void downloadGameApk(final String packagePath,
			final IGameApkDownLoadListener listener) {

		new Thread() {
			public void run() {

				try {
					// 重置下载的状态
					isCanceled = false;
					// Static fields keep values from an earlier download, so they are reset first.
					downloadStatus = Constants.DownloadStatus.UNCOMPLETE_STATUS;

					// url相当于写在浏览器上则url
					URL url = new URL(packagePath);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 连接服务器
					conn.connect();
					// 获取文件的大小，未知时返回-1
					int length = conn.getContentLength();
					Log.v(TAG, "--------------->length:" + length);

					// 创建输入流来获取服务器端的数据
					InputStream is = conn.getInputStream();
					// 创建文件
					File file = new File(getDownloadApkPath(),
							Constants.GAME_APK_NAME);
					// 如果存在则删除
					if (file.exists()) {
						file.delete();
					}
					// 构造输出流以便写入相关的数据
					FileOutputStream fos = new FileOutputStream(file);

					count = 0;
					// 创建缓冲区
					byte buf[] = new byte[1024 / 2];
					// 开启线程用于向外界抛出下载的进度（0-100）和状态
					isThrowMsg = true;
					// Polls the static fields rather than getting callbacks from the read loop, so
					// the listener sees at most one update per interval.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (isThrowMsg) {
								if (listener != null) {
									// 向外界抛出当前的状态
									listener.getDownloadProgress(progress);
									listener.getGradeStatus(downloadStatus);
								}
								try {
									// 当前线程休眠
									Thread.sleep(THROWS_INTERVAL_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();

								}
							}

						}

					}).start();
					do {
						// 该方法是阻塞的
						int numRead = is.read(buf);
						// read returns -1 at end of stream; that is taken as a finished download.
						if (numRead <= 0) {
							try {
								// 微休眠
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							//表示游戏包已经下载完成
							downloadStatus =  Constants.DownloadStatus.COMPLETE_STATUS;
							// Leaves before write, so a -1 count is never passed to fos.write.
							break;

						} else {
							count += numRead;
							// Float division keeps fractions: 256000 of 1024000 bytes gives 0.25 *
							// 100 = 25.
							progress = (int) (((float) count / length) * 100);
						}
						// 存储于文件中
						fos.write(buf, 0, numRead);
					} while (!isCanceled);
					//当前用户取消
					if (isCanceled) {
						// A download stopped by cancel ends with CANCEL_STATUS, not
						// COMPLETE_STATUS.
						downloadStatus = Constants.DownloadStatus.CANCEL_STATUS;
					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.v(TAG, "--------------------.error1");
					// 发生异常
					downloadStatus = Constants.DownloadStatus.ERROR_STATUS;
				} catch (IOException e) {
					e.printStackTrace();
					Log.v(TAG, "--------------------.error2");
					// 发生异常
					downloadStatus = Constants.DownloadStatus.ERROR_STATUS;
				} finally {
					// 停止抛出进度的线程
					isThrowMsg = false;
					// The 200 ms wait exceeds the 60 ms poll interval, so the poller can see the
					// cleared flag and stop before the final report.
					try {
						// 休眠
						Thread.sleep(WATI_CHILD_DIE_TIME);

					} catch (InterruptedException e) {
						e.printStackTrace();
						downloadStatus = Constants.DownloadStatus.ERROR_STATUS;
					}
					
					// Final report after polling stops, so the listener gets the end state on
					// success, cancel or error.
					if (listener != null) {
						// 向外界抛出当前的状态
						listener.getDownloadProgress(progress);
						listener.getGradeStatus(downloadStatus);
					}
				}

			}

		}.start();

	}

	//获取本地缓存路径
	public static String getDownloadApkPath() {
		 Log.v(TAG, "-----------download path->>"
		 + SDCardDirectory);
		// The path is read once, when the class loads.
		return SDCardDirectory;
	}

}
