package com.lorretec.live.view;

import android.text.TextUtils;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;

/**
 * Worker-thread EPG fetch; an empty result sends nothing, so the bar keeps its old programme text.
 */
class EpgLoadTask implements Runnable {
	final ChannelBar owner;
	final Channel channel;

	EpgLoadTask(ChannelBar bar, Channel channel) {
		owner = bar;
		this.channel = channel;
	}

	@Override
	public void run() {
		String curBean = ChannelRepository.getEpgInfo(channel, owner.context);

		if (!TextUtils.isEmpty(curBean)) {
			owner.sendMessage(2, curBean, 0, 0, 0);
		}
	}
}
