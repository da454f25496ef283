/*
 * Reacts to any change in the observed channel-and-group content by clearing the fragment's caches
 * at once (message 31) and, one second later, reloading the initial groups (message 21).
 */
package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;

public class ChannelGroupObserver extends ContentObserver {
    final ChannelListFragment fragment;

    public ChannelGroupObserver(ChannelListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
    @Override
    public void onChange(boolean selfChange) {
        AppLog.logDebug(ChannelListFragment.TAG , "ContentObserver channelAndGroup onChange");
        fragment.scheduleMessage(31, 0);
        fragment.scheduleMessage(21 , 1000);
    }
}
