/*
 * Looks up one channel by its id off the UI thread and hands the result to the fragment as message
 * 30, whose handler plays it or, when the lookup returned null, refreshes the live view instead.
 */
package com.lorretec.live.fragment;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;

class ChannelByIdLoader implements Runnable {
    final ChannelListFragment fragment;
    final String channelId;
    ChannelByIdLoader(ChannelListFragment fragment, String channelId) {
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        Channel channelBean = ChannelRepository.getChannelById(channelId, fragment.getActivity());
        fragment.sendLoadMessage(30, channelBean, 0, 0, 0);
    }
}
