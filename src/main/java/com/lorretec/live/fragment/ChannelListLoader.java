/*
 * Runs a channel query for one group off the UI thread and posts the resulting cursor to the
 * fragment as message 33, with the group and channel ids as its arguments. The group id picks the
 * query: -49998 selects local channels by the current province, -50000 selects all channels, and
 * any other id selects that group's channels.
 */
package com.lorretec.live.fragment;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorretec.live.data.ChannelRepository;
import com.lorretec.live.data.IpProvinceHolder;
import com.lorretec.live.util.AppLog;

class ChannelListLoader implements Runnable {
    final ChannelListFragment fragment;
    final int groupId;
    final int channelId;
    ChannelListLoader(ChannelListFragment fragment, int groupId, int channelId) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        String selGroupId = String.valueOf(groupId);

        Cursor cursor = null;
        if(groupId == -49998) {
            String prosAll = IpProvinceHolder.getProvince();
            // With no province known the cursor stays null, and message 33 is still posted
            // carrying that null.
            if (!TextUtils.isEmpty(prosAll)) {
                cursor = ChannelRepository.getLocalChannels(prosAll, fragment.getActivity());
            }
        } else if (groupId == -50000) {
            cursor = ChannelRepository.getAllChannels(fragment.getActivity());
        } else {
            cursor = ChannelRepository.getChannelGroups(selGroupId, fragment.getActivity());
        }

        AppLog.logInfo(ChannelListFragment.TAG, "907635 ==> loadChannelListFromDao() loding time :" + (System.currentTimeMillis() - fragment.loadStartTime));
        fragment.sendLoadMessage(33, cursor, groupId, channelId, 0);

    }
}
