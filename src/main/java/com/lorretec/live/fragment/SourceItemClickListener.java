/*
 * Turns a tap on a row of the multi-choice source list into a bit change in AppPrefs.mode. The
 * row's from_src value is ORed in when the row becomes checked and masked out when it becomes
 * unchecked.
 */
package com.lorretec.live.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.SourceInfo;

class SourceItemClickListener implements AdapterView.OnItemClickListener {
    final ConfigFragment owner;

    SourceItemClickListener(ConfigFragment configfragment) {
        super();
        owner = configfragment;
    }

    void addSourceFlag(int mode) {
        AppPrefs.mode |= mode;
    }

    void removeSourceFlag(int mode) {
        // For example, clearing 4 from a mode of 5 leaves 1, and clearing it again changes
        // nothing.
        AppPrefs.mode &= ~mode;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        if (owner.sourceList.isItemChecked(position))
            addSourceFlag(((SourceInfo) owner.sources.get(position)).getFromSrc());
        else
            removeSourceFlag(((SourceInfo) owner.sources.get(position)).getFromSrc());
    }
}
