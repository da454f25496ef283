/*
 * On its own thread reads the saved last channel id, plays that channel at once through message 24
 * when one was saved, and always posts message 22 with the id, possibly null, so the handler loads
 * the group list for it.
 */
package com.lorretec.live.fragment;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;
import com.lorretec.live.data.SettingStore;
import com.lorretec.live.util.AppLog;

class LastChannelLoader extends Thread {
    final ChannelListFragment fragment;

    LastChannelLoader(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String lastChannelId = SettingStore.getValue(fragment.getActivity(),
                "lastChannelId");
        AppLog.logDebug(ChannelListFragment.TAG, "====> loadLastChannel to play channelId:" + lastChannelId);

        if (lastChannelId != null) {
            Channel channel = ChannelRepository.getChannelById(lastChannelId, fragment.getActivity());
            fragment.sendLoadMessage(24, channel, 0, 0, 0);
        }

        fragment.sendLoadMessage(22, lastChannelId, 0, 0, 0);
    }
}
