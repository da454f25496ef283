/*
 * Reads the saved group type on its own thread and combines it with the given channel id to start
 * the group load as message 23. Both values get defaults so the chain always has ids to work with:
 * an empty saved group becomes -50000 and an empty channel id becomes 1.
 */
package com.lorretec.live.fragment;

import android.text.TextUtils;

import com.lorretec.live.data.SettingStore;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

class GroupTypeLoader extends Thread {
    final ChannelListFragment fragment;
    final String channelId;
    GroupTypeLoader(ChannelListFragment fragment, String channelId) {
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        AppLog.logDebug("Decodeurl", "groupType===");
        // A fragment detached before the thread runs has no activity, and then nothing is read or
        // posted.
        if (fragment.getActivity() != null) {
            String lastGroupType = SettingStore.getValue(fragment.getActivity(),
                    "lastGroupType");
            AppLog.logInfo(ChannelListFragment.TAG, "907635 loadChannels()  ==> get lastGroupType:" + lastGroupType
                    + "( is null: " + (lastGroupType == null) + "), lastChannelId:"+ channelId
                    + "( is null:" + (channelId == null) + ")");
            if (TextUtils.isEmpty(lastGroupType)) {
                lastGroupType = String.valueOf(-50000);
            }
            String lastChannelId = channelId;
            if (TextUtils.isEmpty(lastChannelId)) {
                lastChannelId = "1";
            }
            fragment.sendLoadMessage(23, null,
                    EventUtils.parseIntOrDefault(lastGroupType, -50000),
                    EventUtils.parseIntOrDefault(lastChannelId, 1), 0);
        }
    }
}
