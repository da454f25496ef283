/*
 * Runs on the worker thread started by ChannelBar.loadEpg: it fetches the channel's EPG text from
 * ChannelRepository and sends it back as message 2. An empty result sends nothing, so the views
 * stay as they were.
 */
package com.lorretec.live.view;

import android.text.TextUtils;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;

class EpgLoadTask implements Runnable {
	final ChannelBar owner;
	final Channel channel;

	EpgLoadTask(ChannelBar bar, Channel channel) {
		owner = bar;
		this.channel = channel;
	}

	@Override
	public void run() {
		String epg = ChannelRepository.getEpgInfo(channel, owner.context);

		if (!TextUtils.isEmpty(epg)) {
			owner.sendMessage(2, epg, 0, 0, 0);
		}
	}
}
