/*
 * Downloads the APK off the UI thread and, on success, reports back through the manager's handler
 * before launching the installer. Dialog and UpdateInfo changes go through handler messages so
 * they run on the handler's thread rather than this one.
 */
package com.lorretec.live.download;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;

class DownloadThread extends Thread{
	final UpdateManager manager;
    final ProgressDialog progressDialog;
    final File file;
    final String url;
    final String md5;
	DownloadThread(UpdateManager manager,String url,File file,String md5,final ProgressDialog progressDialog){
		this.manager = manager;
		this.url = url;
		this.file = file;
		this.md5 = md5;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public void run() {
		try {
			UpdateInfo info = manager.downloadApkFile(url, file, md5, progressDialog);
			 // A null result means nothing usable was downloaded, so no install is attempted.
			 if(info!=null){
				 if(progressDialog!=null){
					 //取消进度条
					 Message.obtain(manager.handler, 1, progressDialog).sendToTarget();
				 }
				 //保存updateinfo 
				 Message.obtain(manager.handler, 7, info).sendToTarget();
				 
				 UpdateManager.logDebug("download_success");
				 UpdateManager.installApk(manager.context,file);
			 }
		} catch (Exception e) {
			e.printStackTrace();
			//发生异常的提示
			manager.postToast("下载新版本出错："+e.getMessage());
			// Removes the target APK path so that installOrDownload does not treat a broken file
			// as already downloaded.
			file.delete();
		}
	}
}
