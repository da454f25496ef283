/*
 * Two-level cursor adapter for DebugMediaActivity. Each group row is a channel from the cursor
 * passed in, and its children are that channel's URLs, queried through ChannelUrlDao when the
 * children are requested. Group and child rows are single TextViews from the platform's simple
 * list layouts: newGroupView and newChildView create them, the bind methods fill them, and every
 * callback logs its call.
 */
package com.lorretec.live.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.lorretec.live.data.ChannelUrlDao;

class MediaCursorTreeAdapter extends CursorTreeAdapter {
	final DebugMediaActivity activity;

	MediaCursorTreeAdapter(DebugMediaActivity activity, Cursor cursor,
			Context context) {
		super(cursor, context);
		this.activity = activity;
	}

	private TextView createGroupTextView(ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		return (TextView) inflater.inflate(
				android.R.layout.simple_expandable_list_item_1, parent, false);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		BaseVideoActivity.logDebug("bindChildView");
		String url = cursor.getString(cursor.getColumnIndex("url"));
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		// The child text looks like "( 0 / 12 ) " followed by the URL, where 0 is the row's
		// position in the channel's URL cursor and 12 is its _id.
		String text = String.format("( %d / %s ) %s", cursor.getPosition(), id,
				url);
		((TextView) view).setText(text);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		BaseVideoActivity.logDebug("bindGroupView");
		// The group text is the cursor position in parentheses, followed by the channel name.
		String name = cursor.getString(cursor.getColumnIndex("name"));
		((TextView) view).setText("  (" + cursor.getPosition() + ") " + name);
	}

	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {
		BaseVideoActivity.logDebug("getChildrenCursor");
		// The group cursor needs a channelId column, whose value selects the URL rows returned as
		// this group's children.
		String id = cursor.getString(cursor.getColumnIndex("channelId"));

		BaseVideoActivity.logDebug("getChildrenCursor  channelId:" + id);

		return ChannelUrlDao.queryChannelUrls(activity.getApplicationContext(), id);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		BaseVideoActivity.logDebug("newChildView");
		return activity.getLayoutInflater().inflate(
				android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		BaseVideoActivity.logDebug("newGroupView");
		return createGroupTextView(parent);
	}
}
