/*
 * Queries the channels of one group on a background thread and hands the open cursor back as
 * message 33, where onChannelsLoaded reads and closes it.
 */
package com.lorretec.live.view.channellist;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorretec.live.data.ChannelRepository;
import com.lorretec.live.data.IpProvinceHolder;
import com.lorretec.live.util.AppLog;

class ChannelListLoader implements Runnable {
  final ChannelListView owner;

  final int groupId;

  final int channelId;

  ChannelListLoader(ChannelListView owner, int groupId, int channelId) {
      this.owner = owner;
      this.groupId = groupId;
      this.channelId = channelId;
  }

  @Override
  public void run() {
      Cursor cursor = null;
      // Group -49998 lists the channels for the province from IpProvinceHolder; with no province
      // the cursor stays null and an empty list is shown. Group -50000 lists every channel, and
      // any other id queries that group.
      if (this.groupId == -49998) {
          String prov = IpProvinceHolder.getProvince();
          if (!TextUtils.isEmpty(prov)) {
              cursor = ChannelRepository.getLocalChannels(prov, owner.context);
          }
      } else if (groupId == -50000){
          cursor = ChannelRepository.getAllChannels(owner.context);
      } else {
          cursor = ChannelRepository.getChannelGroups(String.valueOf(this.groupId), owner.context);
      }
      AppLog.logInfo(this.owner.logTag, "907635 ==> loadChannelListFromDao() loding time :" + (System.currentTimeMillis() - this.owner.lastSwitchTime));
      this.owner.sendMessage(33, cursor, this.groupId, this.channelId, 0L);
  }
}
