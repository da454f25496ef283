/*
 * On a change to the observed channel content, and only while the fragment reports a channel
 * selected, clears the caches now (message 31) and reloads the initial groups after one second
 * (message 21).
 */
package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.util.AppLog;

public class ChannelListObserver extends ContentObserver {
    final ChannelListFragment fragment;

    public ChannelListObserver(ChannelListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppLog.logDebug(ChannelListFragment.TAG , "ContentObserver channel onChange");
        if (fragment.isChannelSelected()) {
            fragment.scheduleMessage(31, 0);
            fragment.scheduleMessage(21, 1000);
        }
    }
}
