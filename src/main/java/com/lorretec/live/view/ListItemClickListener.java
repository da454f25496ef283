/*
 * Keeps the shared AppPrefs.mode bitmask in step with the source list. In multiple-choice mode the
 * ListView has already toggled the row when this runs, so its checked state decides whether that
 * row's fromSrc bits are set or cleared.
 */
package com.lorretec.live.view;

import android.view.View;
import android.widget.AdapterView;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.SourceInfo;

/** 列表单项事件监听器 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	final DebugConfigView owner;

	ListItemClickListener(DebugConfigView owner) {
		this.owner = owner;
	}

	void addFlag(int f) {
		AppPrefs.mode |= f;
	}

	void removeFlag(int f) {
		// AND-NOT clears only the given bits; for example, mode 6 with flag 2 becomes 4.
		AppPrefs.mode &= ~f;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (owner.listView.isItemChecked(position)) {
			addFlag(((SourceInfo) owner.sourceItems.get(position)).getFromSrc());
		} else {
			removeFlag(((SourceInfo) owner.sourceItems.get(position))
					.getFromSrc());
		}
	}

}
