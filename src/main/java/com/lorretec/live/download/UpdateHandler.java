/*
 * Applies worker-thread updates on the thread whose Looper it was created on: code 6 updates
 * progress text, codes 1 and 5 close a progress dialog, code 7 stores the finished UpdateInfo and
 * code 8 shows a toast.
 */
package com.lorretec.live.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final UpdateManager manager;
	UpdateHandler(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case 6:
			// sendProgress puts the total in arg1 and the bytes so far in arg2, so they are
			// swapped back into this method's argument order here.
			UpdateManager.updateProgressMessage((ProgressDialog) msg.obj, msg.arg2, msg.arg1);
			break;		
		case 5:
			UpdateManager.dismissDialog((ProgressDialog) msg.obj);
			break;
		case 7:
			//保存下载完成的文件信息
			manager.updateInfo = (UpdateInfo) msg.obj;
			break;	
		case 8:
			//弹出toast
			manager.showToast(String.valueOf(msg.obj));
			break;
		case 1:
			//下载结束，取消进度条
			UpdateManager.dismissDialog((ProgressDialog) msg.obj);
			break;
		default:
			break;
		}
	}

}
