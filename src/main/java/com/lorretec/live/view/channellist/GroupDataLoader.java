/*
 * Reads the channel categories into a new CategoryHolder on a background thread and posts it as
 * message 7, passing the requested group and channel ids through unchanged in arg1 and arg2.
 */
package com.lorretec.live.view.channellist;

import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.ChannelCategoryRepository;

class GroupDataLoader implements Runnable {
	final ChannelListView owner;

	final int groupId;

	final int channelId;
	GroupDataLoader(ChannelListView owner, int groupId, int channelId) {
		this.owner = owner;
		this.groupId = groupId;
		this.channelId = channelId;
	}
	
	@Override
	public void run() {
		CategoryHolder holder = new CategoryHolder();
		ChannelCategoryRepository.loadCategories(owner.context, holder);
		owner.sendMessage(7, holder, groupId, channelId, 0L);
	}

}
