/*
 * Caches a list row's CheckedTextView so that rebinding a recycled row skips findViewById.
 */
package com.lorretec.live.fragment;

import android.widget.CheckedTextView;

class SourceViewHolder {
    final SourceListAdapter adapter;
    public CheckedTextView checkedText;

    SourceViewHolder(SourceListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
