/*
 * Runs each step of the fragment's load chains on the handler's thread, keyed by message number,
 * so background loaders hand their results back here and each step posts the next.
 * GroupDataLoader's categories arrive as 7, which posts 8 to load the list, and
 * ChannelListLoader's cursor comes back as 33. Channel stepping uses 27 and 28 to move groupIndex
 * with wrap-around and 29 to play the channel at that index. The fragment fields lastChannelId,
 * lastGroupType, groupList and groupIndex are shared state written here and read by the loaders,
 * observers and key listener.
 */
package com.lorretec.live.fragment;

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

//fragment message handler
class FragmentMessageHandler extends Handler {
    final ChannelListFragment fragment;
    FragmentMessageHandler(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped once the activity is finishing or the fragment has left it, so no
        // step of a load chain runs against a dying UI.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            switch (msg.what) {
                case 21:
                    fragment.loadInitialGroups();
                    break;
                case 8:
                    fragment.loadChannelList(msg.arg1, msg.arg2);
                    break;
                case 33:
                    fragment.loadChannels((Cursor) msg.obj, msg.arg1, msg.arg2);
                    break;
                case 6:
                    fragment.loadGroupChannelsAsync(msg.arg1, msg.arg2);
                    break;
                case 32:
                    fragment.loadChannelListAsync(msg.arg1, msg.arg2);
                    break;
                case 23:
                    // Records the channel id, then hands the group (arg1) and channel (arg2) on to
                    // message 6 for the asynchronous group load.
                    fragment.lastChannelId = String.valueOf(msg.arg2);
                    fragment.sendLoadMessage(6, null, msg.arg1, msg.arg2, 0);
                    break;
                case 9:
                    // Stores the loaded channel list as groupList, posts it as message 2 for the
                    // wheel with the channel id in arg2, and then locates that channel's index in
                    // it.
                    fragment.groupList = (SparseArray<Channel>) msg.obj;
                    SparseArray<Channel> groupList = (SparseArray<Channel>) msg.obj;
                    fragment.sendLoadMessage(2, groupList, msg.arg1, msg.arg2, 0);
                    fragment.findGroupIndex(String.valueOf(msg.arg2));
                    // On the live view's first start, plays the list's first channel; the null and
                    // size checks keep an empty list from reaching valueAt(0).
                    if (((LiveViewFragment) fragment.getFragmentByIndex(5)).isFirstStart() && groupList != null && groupList.size() > 0) {
                        fragment.sendLoadMessage(24, groupList.valueAt(0), 0, 0, 0);
                    }
                    break;
                case 22:
                    // msg.obj carries the saved channel id from LastChannelLoader, possibly null;
                    // it becomes lastChannelId before the group list is loaded for it.
                    fragment.lastChannelId = (String) msg.obj;
                    fragment.loadGroupListAsync(fragment.lastChannelId);
                    break;
                case 2:
                    fragment.loadWheelData((SparseArray<Channel>) msg.obj, msg.arg2);
                    break;
                case 7:
                    // lastGroupType is set from the requested group before the lookup, so it keeps
                    // the requested id even when the fallback below switches the load to -50000.
                    fragment.funlistData = (CategoryHolder) msg.obj;
                    int channelGroupId = msg.arg1;
                    fragment.lastGroupType = String.valueOf(channelGroupId);
                    ChannelUrlItem channelUrlItem = (ChannelUrlItem) fragment.funlistData.categories.get(channelGroupId);
                    // A group missing from the categories falls back to the -50000 entry; for
                    // example a requested group 7 with no entry loads -50000's channels, still
                    // passing the same channel id in arg2.
                    if (channelUrlItem == null) {
                        channelUrlItem = (ChannelUrlItem) fragment.funlistData.categories.get(-50000);
                        channelGroupId = -50000;
                    }
                    // The item's getChannelId value is shown as the funlist name through message
                    // 3, and only when it is non-empty.
                    String serverCid = channelUrlItem.getChannelId();
                    if (!TextUtils.isEmpty(serverCid)) {
                        fragment.sendLoadMessage(3, serverCid, 0, 0, 0);
                    }
                    fragment.sendLoadMessage(8, null, channelGroupId, msg.arg2, 0);
                    break;
                case 3:
                    // funlistNameText is checked because it can be null when this message arrives.
                    if (fragment.funlistNameText != null) {
                        fragment.funlistNameText.setText((String) msg.obj);
                    }
                    break;
                case 25:
                    // Saves the current lastGroupType together with the channel id carried in
                    // msg.obj.
                    fragment.saveLastGroupTypeAndChannel(fragment.lastGroupType, (String) msg.obj);
                    break;
                case 24:
                    Channel channel = (Channel) msg.obj;
                    fragment.playChannel(channel);
                    break;
                //tv next
                case 27:
                    // Next: steps groupIndex forward and wraps past the end to 0; with 5 channels,
                    // index 4 becomes 0, and message 29 then plays that channel.
                    int tempIndex = fragment.groupIndex + 1;
                    if (tempIndex >= fragment.groupList.size()) {
                        tempIndex = 0;
                    }
                    fragment.groupIndex = tempIndex;
                    fragment.sendLoadMessage(29, null, fragment.groupIndex, 0, 0);
                    break;
                // tv prevoius
                case 28:
                    // Previous: steps back and wraps below 0 to the last index; with 5 channels,
                    // index 0 becomes 4.
                    tempIndex = fragment.groupIndex - 1;
                    if (tempIndex < 0) {
                        tempIndex = fragment.groupList.size() - 1;
                    }
                    fragment.groupIndex = tempIndex;
                    fragment.sendLoadMessage(29, null, fragment.groupIndex, 0, 0);
                    break;
                case 29:
                    // An empty list has no channel to move to.
                    if (fragment.groupList.size() <= 0) {
                        break;
                    }
                    // arg1 wraps rather than saturates: with 5 channels an index of 5 or 9 becomes
                    // 0 and -1 becomes 4, so direct senders of 29 get the same wrap as 27 and 28.
                    fragment.groupIndex = msg.arg1;
                    // make sure: 0 <= groupIndex < groupList.size()
                    if (fragment.groupIndex >= fragment.groupList.size()) {
                        fragment.groupIndex = 0;
                    }
                    if (fragment.groupIndex < 0) {
                        fragment.groupIndex = fragment.groupList.size() - 1;
                    }
                    // lastChannelId is updated before playback is posted, so the shared state
                    // already names the channel about to play.
                    fragment.lastChannelId = ((Channel) fragment.groupList.valueAt(fragment.groupIndex)).getChannelId();
                    fragment.sendLoadMessage(24, fragment.groupList.valueAt(fragment.groupIndex), 0, 0, 0);
                    fragment.restoreSelection();
                    break;
                case 30:
                    // msg.obj is ChannelByIdLoader's lookup result; when it is null nothing plays
                    // and only the live view is refreshed.
                    channel = (Channel) msg.obj;
                    if (channel != null) {
                        fragment.notifyGroupChanged(channel.getName());
                        // A channel picked directly always belongs to the -50000 group, which the
                        // tabs switch to; message 25 saves both once the channel plays.
                        fragment.lastGroupType = String.valueOf(-50000);
                        fragment.lastChannelId = channel.getChannelId();
                        fragment.setFunlistIndex(fragment.lastGroupType, fragment.lastChannelId);
                        fragment.sendLoadMessage(24, channel, 0, 0, 0);
                        // The channel list is then reloaded for the -50000 group around this
                        // channel's id, with 1 as the parse default for the id.
                        fragment.sendLoadMessage(8, null,
                                EventUtils.parseIntOrDefault(fragment.lastGroupType, -50000),
                                EventUtils.parseIntOrDefault(fragment.lastChannelId, 1), 0);
                    } else {
                        fragment.refreshLiveView();
                    }
                    ((LiveViewFragment) fragment.getFragmentByIndex(5)).setNumberInput(false);
                    break;
                case 31:
                    // Sent by the observers ahead of their delayed reload: both caches are emptied
                    // and the empty-list text is shown.
                    fragment.cacheMap.clear();
                    fragment.channelCache.clear();
                    fragment.showNoContent(fragment.getActivity().getString(R.string.channellist_storeChannel_empty));
                    break;
                case 34:
                    ((LiveViewFragment) fragment.getFragmentByIndex(5)).scheduleChannelRefresh();
                    break;
                case 1:
                    fragment.refreshChannelView();
                    break;
                default:
                    break;
            }
        }
    }
}
