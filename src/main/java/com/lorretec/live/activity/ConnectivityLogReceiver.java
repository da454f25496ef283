/*
 * Reacts to NetworkStateReceiver events on behalf of FragmentLiveActivity. An update URL is passed
 * to UpdateManager, and a broadcast message is shown in the activity's live fragment only when
 * logging is enabled in AppPrefs.
 */
package com.lorretec.live.activity;

import android.content.Context;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.download.UpdateManager;
import com.lorretec.live.receiver.NetworkStateReceiver;

/**
 * 网络状态监听器
 *
 */
class ConnectivityLogReceiver extends NetworkStateReceiver {
	final FragmentLiveActivity activity;

	ConnectivityLogReceiver(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onApkUpdate(Context context, String apkUrl) {
		// 处理接收到的更新通知
		new UpdateManager(context).handleUpdateResponse(context, apkUrl);
	}

	@Override
	protected void onMessage(String info) {
		if (AppPrefs.loggingEnabled) {
			// Any exception, including one caused by a null liveFragment, is printed and dropped.
			try {
				activity.liveFragment.showBroadcastInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
