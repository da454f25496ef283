/*
 * Runs the channel list's message protocol: each message code is one step, and steps chain by
 * posting the next code through ChannelListView.sendMessage. At start-up the chain is 21, 22, 23,
 * 6, 7 and 8, then 9 straight from the cache or 32, 33 and 9 after a database query. Message 9
 * feeds the wheel through 2, and 24 plays a channel and schedules the save as 25. Codes 27, 28 and
 * 29 step through the current group, and 30 shows a channel looked up by id.
 */
package com.lorretec.live.view.channellist;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorretec.live.R;
import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelUrlItem;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.view.LivePlayer;

class ChannelListHandler extends Handler {
	final ChannelListView owner;

	ChannelListHandler(ChannelListView owner) {
		this.owner = owner;
	}


	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// After release() clears the instance, messages still queued are ignored.
		if (ChannelListView.instance == null) {
			return;
		}
		switch (msg.what) {
			case 1:
				//隐藏窗口
				this.owner.hide();
				break;

			case 2:
				owner.updateWheel((SparseArray<Channel>) msg.obj, msg.arg2);
				break;

			case 3:
				if(null != owner.funlistName){
					owner.funlistName.setText((String)msg.obj);
				}
				break;

			case 6:
				owner.loadGroups(msg.arg1, msg.arg2);
				break;

			case 7:
				// The group to show is arg1; if the loaded categories have no entry for it, the
				// -50000 entry is used and lastGroupType follows that fallback.
				owner.groupData = (CategoryHolder)msg.obj;
                int groupId = msg.arg1;
                ChannelUrlItem group = (ChannelUrlItem)owner.groupData.categories.get(groupId);
                if (null == group) {
                    group = (ChannelUrlItem)owner.groupData.categories.get(-50000);
                    groupId = -50000;
                }
                owner.lastGroupType = String.valueOf(groupId);
				//显示分组名字
				String groupName = group.getChannelId();
				if (!TextUtils.isEmpty(groupName)) {
					owner.sendMessage(3, groupName, 0, 0, 0L);
				}

				// arg2 carries the wanted channel id on to loadChannelList.
				owner.sendMessage(8, null, groupId, msg.arg2, 0L);

				break;

			case 8:
				owner.loadChannelList(msg.arg1, msg.arg2);
				break;

			case 9:
				//设置channels
				owner.channels = (SparseArray<Channel>)msg.obj;

				SparseArray<Channel> channels = (SparseArray<Channel>)msg.obj;
				owner.sendMessage(2, channels, msg.arg1, msg.arg2, 0L);

				// Sets channelIndex to the position of channel arg2 when it is in the new list.
				owner.findChannelIndex(String.valueOf(msg.arg2));
				// On the player's first load the group's first channel is played, which is the
				// lowest id because SparseArray keeps its keys sorted.
				if (LivePlayer.getInstance().isFirstLoad()) {
					if (null != channels && channels.size() > 0) {
						owner.sendMessage(24, channels.valueAt(0), 0, 0, 0);
					}
				}
				break;

			case 21:
				owner.loadLastChannelAsync();
				break;

			case 22:
				owner.selectedChannelId = (String) msg.obj;
				owner.loadLastGroupAsync(owner.selectedChannelId);
				break;

			case 23:
				owner.selectedChannelId = String.valueOf(msg.arg2);
				owner.sendMessage(6,null, msg.arg1, msg.arg2, 0L);
				break;
				//设置频道
			case 24:
				owner.showChannel((Channel)msg.obj);
				break;
			case 25:
				owner.saveLastGroupAndChannel(owner.lastGroupType,(String)msg.obj);
				break;

			case 27:// 设置下一个频道
				// Wraps to the start; an empty list leaves channelIndex at 0, which message 29 skips.
				int index = owner.channelIndex + 1;
				if (index >= owner.channels.size()) {
					index = 0;
				}
				owner.channelIndex = index;
				owner.sendMessage(29, null, owner.channelIndex, 0, 0);
				break;
			case 28:// 设置上一个频道
				// Example: channelIndex 0 in a group of four channels becomes 3.
				index = owner.channelIndex - 1;
				if (index < 0) {
					index = owner.channels.size() - 1;
				}
				owner.channelIndex = index;
				owner.sendMessage(29, null, owner.channelIndex, 0, 0);
				break;
			case 29:// 设置频道共用代码
				// An empty group has no channel to move to.
				if (owner.channels.size() <= 0) {
					break;
				}
				// arg1 is wrapped again, so an index from a list that has since shrunk still lands
				// inside the current one.
				owner.channelIndex = msg.arg1;
				if (owner.channelIndex >= owner.channels.size()) {
					owner.channelIndex = 0;
				}
				if (owner.channelIndex < 0) {
					owner.channelIndex = owner.channels.size() - 1;
				}
				owner.selectedChannelId = ((Channel) owner.channels.valueAt(owner.channelIndex)).getChannelId();
				owner.sendMessage(24, owner.channels.valueAt(owner.channelIndex), 0, 0, 0);
				owner.refreshChannelList();
				break;

			case 30:
				Channel channel = (Channel)msg.obj;
				if (null != channel) {
					// A channel found by id is shown in the -50000 group: the group label is
					// restored, the channel is played and that group's list is reloaded with it
					// selected.
					owner.lastGroupType = String.valueOf(-50000);
					owner.selectedChannelId = channel.getChannelId();
					owner.restoreLastGroup(owner.lastGroupType, owner.selectedChannelId);

					owner.sendMessage(24, channel, 0, 0, 0L);
					owner.sendMessage(8, null,
							EventUtils.parseIntOrDefault(owner.lastGroupType, -50000),
							EventUtils.parseIntOrDefault(owner.selectedChannelId, 1),
							0L);
				} else {
					owner.showNoNumberToast();
				}
				break;

			case 31:
				// Both caches are emptied, so the next loadChannelList has to query the database
				// again.
				owner.groupCache.clear();
				owner.channelCache.clear();
				owner.lastGroupType = String.valueOf(-50000);
				owner.showEmptyText(owner.context.getString(R.string.channellist_storeChannel_empty));
				break;
			case 32:
				owner.loadChannelListAsync(msg.arg1, msg.arg2);
				break;
			case 33:
				owner.onChannelsLoaded((Cursor)msg.obj, msg.arg1, msg.arg2);
				break;
			case 34:
				LivePlayer.getInstance().retryPlay();
				break;
			default:
				break;
		}


	}

}
