/*
 * Handles a tap in the channel list only while that list is visible. It records the tapped
 * position and the category id at funlistIndex. When the position lies within groupList, it
 * remembers that channel's id and sends message 24 carrying the channel through sendLoadMessage.
 * The channel view is redrawn either way.
 */
package com.lorretec.live.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.lorretec.live.data.Channel;
import com.lorretec.live.util.AppLog;

class ChannelItemClickListener implements android.widget.AdapterView.OnItemClickListener{
	
	final ChannelListFragment owner;

	ChannelItemClickListener(ChannelListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.logInfo(ChannelListFragment.TAG, "-------OnItemClickListener");
		if (owner.channelListView.getVisibility() == View.VISIBLE) {
			owner.groupIndex = position;
			owner.lastGroupType = String.valueOf(owner.funlistData.categoryIds[owner.funlistIndex]);
			if(owner.groupList != null && owner.groupList.size() > position) {
				owner.lastChannelId = ((Channel) owner.groupList.valueAt(position)).getChannelId();
				owner.sendLoadMessage(24, owner.groupList.valueAt(position), 0, 0, 0);
			}
			
			owner.refreshChannelView();
		}
	}
}
