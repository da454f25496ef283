/*
 * When the observed channel-source content changes, shows a toast with the change_source string
 * and posts message 34, which asks the fragment at index 5 to schedule a channel refresh. Unlike
 * the channel and group observers, it runs whether or not a channel is selected.
 */
package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

public class ChannelUrlObserver extends ContentObserver {
    final ChannelListFragment fragment;

    public ChannelUrlObserver(ChannelListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppLog.logDebug(ChannelListFragment.TAG, "ContentObserver channelUrl onChange");
        EventUtils.showToastText(fragment.getActivity(), fragment.getActivity().getString(R.string.change_source));
        fragment.scheduleMessage(34, 0);
    }
}
