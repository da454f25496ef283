/*
 * Loads the stored URLs for one channel key through ChannelUrlDao and passes the list to the
 * controller under code 33, the code PlaybackHandler handles by setting a channel list.
 */
package com.lorretec.live.view;

import com.lorretec.live.data.ChannelUrlDao;

import java.util.List;

/** 数据读取线程 */
class LoadListTask implements Runnable {

	final LivePlayer controller;
	final String url;

	LoadListTask(LivePlayer controller, String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public void run() {
		final List urls = ChannelUrlDao.getUrlsByChannel(controller.context, url);
		controller.sendDelayedMessage(33, urls, 0, 0, 0);
	}
}
