/*
 * Writes the controller's collected play statistics through ChannelUrlDao in one batch, then
 * empties the list so those entries are not written again.
 */
package com.lorretec.live.view;

import com.lorretec.live.data.ChannelUrlDao;

/** 数据清理线程 */
class ClearListTask implements Runnable {

	final LivePlayer controller;

	ClearListTask(LivePlayer controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		ChannelUrlDao.batchUpdateStats(controller.context,
				controller.playStats);
		controller.playStats.clear();
	}
}
