/*
 * Plays the stream of a clicked child row in DebugMediaActivity's channel list. It reads the row's
 * url and _id columns from the adapter's child cursor and passes the URL to playUrl. The URL view
 * then shows "_id : url", and returning true marks the click as handled.
 */
package com.lorretec.live.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

class MediaChildClickListener implements ExpandableListView.OnChildClickListener {
	final DebugMediaActivity activity;

	MediaChildClickListener(DebugMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		String url;
		String title;
		Cursor c;

		c = activity.adapter.getChild(groupPosition, childPosition);
		url = c.getString(c.getColumnIndex("url"));
		title = c.getString(c.getColumnIndex("_id"));
		activity.playUrl(url);
		activity.getUrlView().setText(title + " : " + url);
		return true;
	}
}
