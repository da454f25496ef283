/*
 * Writes the last group type and channel id to the setting store off the UI thread. Each value is
 * written only when non-empty, so an empty or null argument leaves the earlier saved value in
 * place.
 */
package com.lorretec.live.fragment;

import android.text.TextUtils;

import com.lorretec.live.data.SettingStore;

class LastSelectionSaver implements Runnable {
    final ChannelListFragment fragment;
    final String groupType;
    final String channelId;
    LastSelectionSaver(ChannelListFragment fragment, String groupType, String channelId) {
        this.fragment = fragment;
        this.groupType = groupType;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(groupType)) {
            SettingStore.putValue(fragment.getActivity(),
                    "lastGroupType", groupType);
        }
        if (!TextUtils.isEmpty(channelId)) {
            SettingStore.putValue(fragment.getActivity(),
                    "lastChannelId", channelId);
        }
    }
}
