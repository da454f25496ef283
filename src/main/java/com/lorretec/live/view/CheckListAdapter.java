/*
 * Shows one checkable row per entry in the owning panel's sourceItems, labelled with the source
 * name. A row is checked when its source's flags match the shared AppPrefs.mode bitmask. Rows are
 * recycled through a ListViewHolder kept in each view's tag.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorretec.live.R;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.SourceInfo;

/** 自定义适配器 */
class CheckListAdapter extends BaseAdapter {
	final DebugConfigView owner;
	private Context context = null;

	public CheckListAdapter(DebugConfigView owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Row count follows sourceItems, which show reloads before notifying this adapter.
		return owner.sourceItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is stored as the tag for later binds.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mylist_item_checked, null);
			holder = new ListViewHolder(this);
			holder.label = (CheckedTextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		SourceInfo info = (SourceInfo) owner.sourceItems.get(position);
		holder.label.setText(info.getName());

		// Checked state is kept by the ListView, not the row view, so it is set again on every
		// bind from AppPrefs.mode, the bitmask ListItemClickListener edits on taps.
		final boolean selected = ((SourceInfo) owner.sourceItems.get(position))
				.hasFlags(AppPrefs.mode);
		owner.listView.setItemChecked(position, selected);

		return convertView;
	}
}
