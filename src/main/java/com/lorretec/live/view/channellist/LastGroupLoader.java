package com.lorretec.live.view.channellist;

import android.text.TextUtils;

import com.lorretec.live.data.SettingStore;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

class LastGroupLoader extends Thread {
  final ChannelListView owner;
  
  final String groupType;
  
  LastGroupLoader(ChannelListView owner, String paramString) {
    this.owner = owner;
    this.groupType = paramString;
  }
  
  @Override
  public void run() {
    String str1 = SettingStore.getValue(this.owner.context, "lastGroupType");
    AppLog.logInfo(this.owner.logTag, "907635 loadChannels()  ==> get lastGroupType:" + str1 + "( is null: " + (null == str1) + "), lastChannelId:" + this.groupType + "( is null:" + (null == this.groupType) + ")");
    // With no saved group it falls back to -50000 and channel "1".
    if (TextUtils.isEmpty(str1))
      str1 = String.valueOf(-50000); 
    String str2 = this.groupType;
    String str3 = str2;
    if (TextUtils.isEmpty(str2))
      str3 = "1"; 
    this.owner.sendMessage(23, null,
                            EventUtils.parseIntOrDefault(str1, -50000),
                            EventUtils.parseIntOrDefault(str3, 1), 0L);
  }
}
