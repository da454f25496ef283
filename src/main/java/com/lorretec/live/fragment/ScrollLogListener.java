/*
 * Logs scroll-state changes and scroll callbacks under the Decodeurl tag and changes nothing; the
 * state log carries the AbsListView scroll-state value, while onScroll logs no positions.
 */
package com.lorretec.live.fragment;

import android.widget.AbsListView;

import com.lorretec.live.util.AppLog;

class ScrollLogListener implements AbsListView.OnScrollListener {
    final ChannelListFragment fragment;

    ScrollLogListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        AppLog.logDebug("Decodeurl", "onScrollStateChanged-->" + scrollState);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppLog.logDebug("Decodeurl", "onScroll-->");
    }
}
