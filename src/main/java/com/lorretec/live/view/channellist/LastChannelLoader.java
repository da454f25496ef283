/*
 * Reads the saved lastChannelId on its own thread; if there is one, the channel is played through
 * message 24. Message 22 always follows, with the id possibly null, to go on to loading the saved
 * group.
 */
package com.lorretec.live.view.channellist;

import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelRepository;
import com.lorretec.live.data.SettingStore;

class LastChannelLoader extends Thread {
  final ChannelListView owner;
  
  LastChannelLoader(ChannelListView owner) {
    this.owner = owner;
  }
  
  @Override
  public void run() {
    String channelId = SettingStore.getValue(this.owner.context, "lastChannelId");
    if (null != channelId) {
      Channel channel = ChannelRepository.getChannelById(channelId, this.owner.context);
      this.owner.sendMessage(24, channel, 0, 0, 0L);
    } 
    this.owner.sendMessage(22, channelId, 0, 0, 0L);
  }
}
