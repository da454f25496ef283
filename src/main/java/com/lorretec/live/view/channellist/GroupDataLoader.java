package com.lorretec.live.view.channellist;

import android.util.SparseArray;

import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.ChannelCategoryRepository;

class GroupDataLoader implements Runnable {
	final ChannelListView owner;

	final int groupId;

	final int channelId;
	GroupDataLoader(ChannelListView paramChannelListView, int paramInt1, int paramInt2) {
		this.owner = paramChannelListView;
		this.groupId = paramInt1;
		this.channelId = paramInt2;
	}
	
	@Override
	public void run() {
		// This object is created and thrown away at once, so it has no effect.
		new SparseArray<>();
		CategoryHolder holder = new CategoryHolder();
		ChannelCategoryRepository.loadCategories(owner.context, holder);
		// Group data is built off the main thread and handed over in message 7 for the handler to
		// use.
		owner.sendMessage(7, holder, groupId, channelId, 0L);
	}

}
