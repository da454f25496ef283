/*
 * Fetches one channel's guide text from ChannelRepository on a background thread and hands
 * non-empty text to the channel bar as message 2 for parsing. An empty result posts nothing, so
 * the bar keeps its programme fields.
 */
package com.lorretec.live.fragment;

import android.text.TextUtils;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;

class EpgFetchTask implements Runnable{
	
	final ChannelBarFragment fragment;
	final Channel program;

	EpgFetchTask(ChannelBarFragment fragment, Channel program) {
		this.fragment = fragment;
		this.program = program;
	}

	@Override
	public void run() {
		String data = ChannelRepository.getEpgInfo(program, fragment.getActivity());
		if(!TextUtils.isEmpty(data)) {
			fragment.postDelayedMessage(2, data, 0, 0, 0);
		}
	}
}
