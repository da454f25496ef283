package com.lorretec.live.fragment;

import android.widget.CheckedTextView;

/**
 * Caches the row's text view so recycled rows skip findViewById.
 */
class ChannelViewHolder {
    final ChannelListAdapter adapter;
    public CheckedTextView checkedText;

    ChannelViewHolder(ChannelListAdapter adapter1) {
        super();
        adapter = adapter1;
    }
}
