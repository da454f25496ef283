package com.lorretec.live.view.channellist;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的Adapter: the rows of a WheelView; a data change is told to the registered observers.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getView(int index, View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);
}
