/*
 * Runs the channel bar's messages on the handler's thread and ignores all of them once the
 * activity is finishing. Message 1 starts a guide load for the channel it carries, 2 parses the
 * guide text it carries, and 3 asks FragmentNavigator to hide fragment index 0.
 */
package com.lorretec.live.fragment;

import android.os.Handler;
import android.os.Message;

import com.lorretec.live.data.Channel;

class ChannelBarHandler extends Handler{
	
	final ChannelBarFragment channelBarFragment;

	ChannelBarHandler(ChannelBarFragment channelBarFragment) {
		this.channelBarFragment = channelBarFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(!channelBarFragment.getActivity().isFinishing()) {
			switch (msg.what) {
			case 1:
				//加载epg
				channelBarFragment.loadEpg((Channel)msg.obj);
				break;
			case 2:
				//解析epg
				channelBarFragment.parseEpg((String)msg.obj);
				break;
			case 3:
				//自动隐藏
				final FragmentNavigator navigator = FragmentNavigator.getInstance();
				navigator.hideFragment(0);
				break;
			default:
				break;
			}
		}
	}
}
