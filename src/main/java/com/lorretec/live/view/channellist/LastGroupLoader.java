/*
 * Reads the saved lastGroupType on its own thread and posts message 23 with the group and channel
 * ids as ints, which starts loading the category data.
 */
package com.lorretec.live.view.channellist;

import android.text.TextUtils;

import com.lorretec.live.data.SettingStore;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

class LastGroupLoader extends Thread {
  final ChannelListView owner;
  
  final String channelId;
  
  LastGroupLoader(ChannelListView owner, String channelId) {
    this.owner = owner;
    this.channelId = channelId;
  }
  
  @Override
  public void run() {
    String groupType = SettingStore.getValue(this.owner.context, "lastGroupType");
    AppLog.logInfo(this.owner.logTag, "907635 loadChannels()  ==> get lastGroupType:" + groupType + "( is null: " + (null == groupType) + "), lastChannelId:" + this.channelId + "( is null:" + (null == this.channelId) + ")");
    // An empty or absent saved group falls back to -50000 and an empty channel id to "1", so a
    // first run still has a group and a channel to select.
    if (TextUtils.isEmpty(groupType))
      groupType = String.valueOf(-50000); 
    String channelId = this.channelId;
    if (TextUtils.isEmpty(channelId))
      channelId = "1"; 
    this.owner.sendMessage(23, null,
                            EventUtils.parseIntOrDefault(groupType, -50000),
                            EventUtils.parseIntOrDefault(channelId, 1), 0L);
  }
}
