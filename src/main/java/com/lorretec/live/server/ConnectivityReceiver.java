package com.lorretec.live.server;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorretec.live.receiver.NetworkStateReceiver;

/**
 * 服务的网络状态监听器：网络断开时提示用户接入网络。
 */
class ConnectivityReceiver extends NetworkStateReceiver {
	final MyServer server;

	ConnectivityReceiver(MyServer server) {
		this.server = server;
	}

	@Override
	protected void onNoneActiveNetwork(Context ctx, ConnectivityManager manager) {
		super.onNoneActiveNetwork(ctx, manager);
		server.showMessage("检测到网络未连接或有异常，请接入一个有效网络。");
	}
}
