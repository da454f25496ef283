/*
 * Reads one channel by id off the main thread and posts it as message 30 after one second; a null
 * result makes the handler show the no-number toast.
 */
package com.lorretec.live.view.channellist;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;

class ChannelLoader implements Runnable {
    final ChannelListView owner;

    final String channelId;

    ChannelLoader(ChannelListView owner, String channelId) {
        this.owner = owner;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        Channel channel = ChannelRepository.getChannelById(this.channelId, owner.context);
        this.owner.sendMessage(30, channel, 0, 0, 1000L);
    }
}
