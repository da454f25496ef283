package com.lorretec.live.view.channellist;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretec.live.data.Channel;

/**
 * 频道列表的Adapter: one row per channel of a group, in the order of the SparseArray (by channel
 * number), showing the number and the name. Serves both the wheel of ChannelListView and the
 * ListView of ChannelListFragment.
 */
public class ChannelAdapter extends BaseAdapter implements WheelViewAdapter {
	private final Context context;
	private SparseArray<Channel> channels;

	public ChannelAdapter(Context context, SparseArray<Channel> channels) {
		this.context = context;
		this.channels = channels;
	}

	/**
	 * null empties the list.
	 */
	public void setChannels(SparseArray<Channel> channels) {
		this.channels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getItemsCount() {
		return getCount();
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return channels.keyAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setTextColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			row.setSingleLine(true);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		Channel channel = (Channel) getItem(position);
		row.setText(channel.getChannelId() + "  " + channel.getName());
		return row;
	}
}
