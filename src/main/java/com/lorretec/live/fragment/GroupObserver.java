/*
 * On a change to the observed group content, and only while a channel is selected, clears the
 * caches now and then posts message 23 (delay argument 1000) to reload the saved group and
 * channel. Saved ids that cannot be parsed fall back to group -50000 and channel 1.
 */
package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

public class GroupObserver extends ContentObserver {
    final ChannelListFragment fragment;

    public GroupObserver(ChannelListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppLog.logDebug(ChannelListFragment.TAG ,"ContentObserver groups onChange");
        if (fragment.isChannelSelected()) {
            fragment.scheduleMessage(31, 0);
            fragment.sendLoadMessage(23, null, EventUtils.parseIntOrDefault(fragment.lastGroupType, -50000),
                    EventUtils.parseIntOrDefault(fragment.lastChannelId, 1), 1000);
        }
    }
}
