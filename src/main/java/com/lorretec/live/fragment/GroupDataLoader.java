/*
 * Loads the channel categories into a new CategoryHolder off the UI thread and posts it as message
 * 7 with the requested group and channel ids, where the handler picks that group's item and falls
 * back to -50000.
 */
package com.lorretec.live.fragment;

import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.ChannelCategoryRepository;
import com.lorretec.live.util.AppLog;

class GroupDataLoader implements Runnable {
    final ChannelListFragment fragment;
    final int groupId;
    final int channelId;
    GroupDataLoader(ChannelListFragment fragment, int groupId, int channelId) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        CategoryHolder holder = new CategoryHolder();
        ChannelCategoryRepository.loadCategories(fragment.getActivity(), holder);
        fragment.sendLoadMessage(7, holder, groupId, channelId, 0);
        AppLog.logDebug("Decodeurl", "selGroupId-->" + groupId + " selChannelId-->" + channelId);
    }
}
