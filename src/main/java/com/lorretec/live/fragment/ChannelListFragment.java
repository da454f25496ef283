/*
 * Shows the channel list panel: a funlist header of categories that the left and right keys step
 * through, and a ListView of channels for the selected category. Loading is split between new
 * threads started by the *Async methods and messageHandler on the fragment's thread.
 * sendLoadMessage removes any pending message with the same id before posting, so only the latest
 * request of each kind survives. Built lists are kept in cacheMap under the group id as a string,
 * and Channel objects are shared through channelCache by id. lastGroupType and lastChannelId hold
 * the saved selection that restores and reloads read, and observers are registered in onStart and
 * removed in onStop.
 */
package com.lorretec.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelUrlItem;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.ConfigCache;
import com.lorretec.live.util.CursorUtils;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.view.channellist.ChannelAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ChannelListFragment extends Fragment {

	static final String TAG = ChannelListFragment.class.getSimpleName();

	private View rootView = null;
	private LinearLayout funlistLayout = null;
	ListView channelListView = null;
	private Button leftTipButton = null;
	private Button rightTipButton = null;
	TextView funlistNameText = null;
	private ImageView adImage = null;

	CategoryHolder funlistData; // funlist数据
	/**
	 * Position in funlistData.categoryIds; switchFunlist wraps it at both ends.
	 */
	int funlistIndex = 0; // funlist选中索引
	String lastGroupType = null; // 页签ID
	String lastChannelId = null; // 二级标签ID
	/**
	 * Set by findGroupIndex and findGroup; notifyNextGroup, notifyPrevGroup and toggleFavorite
	 * read it.
	 */
	int groupIndex = 0; // 左边标签选中索引,相对于左边的标签列表

	private Channel pendingChannel = null;
	private TextView noContentText = null;
	private ChannelAdapter channelAdapter = null;

	long loadStartTime; // 测试加载时间

	/**
	 * Holds each Channel built by loadChannels under its integer id, so the same object is reused
	 * by every group that lists it.
	 */
	SparseArray channelCache = new SparseArray(); // 用来保存频道缓存

	/**
	 * Built channel lists keyed by String.valueOf(groupId); loadChannelList serves from here and
	 * only fetches again on a miss or an empty entry.
	 */
	Map cacheMap = new HashMap();
	/**
	 * Read by position with valueAt; groupIndex is a position in this array.
	 */
	SparseArray groupList = null;

	/**
	 * Lets selectChannel sync funlistIndex from the saved selection only on its first call.
	 */
	private boolean firstLoad = true;
	boolean wrapToLast = false;
	boolean wrapToFirst = false;

	private ChannelListObserver channelObserver;
	private GroupObserver groupObserver;
	private ChannelUrlObserver programObserver;
	private ChannelGroupObserver favoriteObserver;
	
	public ChannelListFragment() {
		super();
	}

	private View.OnKeyListener funlistKeyListener = new KeyEventListener(this);

	//用来切换左右标签
	void switchFunlist(int keycode) {
		if (funlistData == null) {
			return;
		}

		int[] categoryIds = funlistData.categoryIds;
		SparseArray categories = funlistData.categories;

		// Each key press pushes the ten-second auto-hide timer back.
		scheduleFunlistHide();
		
		// With three categories, LEFT from index 0 goes to 2 and RIGHT from 2 goes to 0; any other
		// key returns without loading anything.
		if ((categoryIds != null) && (categoryIds.length > 0) && (categories != null) && (categories.size() > 0)) {
			switch (keycode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				funlistIndex--;
				if (funlistIndex < 0) {
					funlistIndex = categoryIds.length - 1;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				funlistIndex++;
				if (funlistIndex >= categoryIds.length) {
					funlistIndex = 0;
				}
				break;
			default:
				return;
			}
			// When the new category is the saved group, a reload with the saved channel is posted
			// now; the post below uses the same message id, so it replaces this one if the handler
			// has not run it yet.
			if (EventUtils.parseIntOrDefault(lastGroupType, -50000) == categoryIds[funlistIndex]) {
				sendLoadMessage(MSG_LOAD_CHANNEL_LIST, null, EventUtils.parseIntOrDefault(lastGroupType, -50000),
						EventUtils.parseIntOrDefault(lastChannelId, 1), 0);
			}
			AppLog.logDebug("Decodeurl", "setFunlistClick-->" + funlistIndex);
			ChannelUrlItem pu = (ChannelUrlItem) categories.get(categoryIds[funlistIndex]);

			String selGroupId = "";
			if (pu != null) {
				selGroupId = pu.getChannelId();
				sendLoadMessage(MSG_SHOW_FUNLIST_NAME, selGroupId, 0, 0, 0);
			}

			loadStartTime = System.currentTimeMillis();

			// Empties the adapter before the new list arrives; the message text stays hidden until
			// loadWheelData finds the list empty.
			showNoContent(getActivity().getString(R.string.channellist_storeChannel_empty));
			
			// Returning to the saved category keeps lastChannelId (1 if it does not parse); any
			// other category loads with channel 0.
			if (EventUtils.parseIntOrDefault(lastGroupType, -50000) == categoryIds[funlistIndex]) {
				sendLoadMessage(MSG_LOAD_CHANNEL_LIST, null, EventUtils.parseIntOrDefault(lastGroupType, -50000),
						EventUtils.parseIntOrDefault(lastChannelId, 1), 0);
			} else {
				sendLoadMessage(MSG_LOAD_CHANNEL_LIST, null, categoryIds[funlistIndex], 0, 0);
			}
			AppLog.logInfo(TAG,
					"907635 setFunlistClick() ===> get categoryId:" + categoryIds[funlistIndex] + ", lastGroupType:" + lastGroupType);
			EventUtils.recordEvent(getActivity(), "event_switch_category", selGroupId);
		}
	}

	/**
	 * Highlights the arrow button on key down and restores its normal background on key up; other
	 * keys and actions change nothing.
	 */
	void updateTipButtons(int action, int keycode) {
		AppLog.logDebug(TAG, "==>buttonClickEvent action:" + action + ", keyCode:" + keycode);
		if (action == KeyEvent.ACTION_DOWN) { // 高亮
			if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.leftTipButton.setBackgroundResource(R.drawable.channellist_ltip_click);
			} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				this.rightTipButton.setBackgroundResource(R.drawable.channellist_rtip_click);
			}
		} else if (action == KeyEvent.ACTION_UP) { // 取消高亮
			if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.leftTipButton.setBackgroundResource(R.drawable.channellist_ltip);
			} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				this.rightTipButton.setBackgroundResource(R.drawable.channellist_rtip);
			}
		}
	}

	/**
	 * Because sendLoadMessage and scheduleMessage first remove pending messages with the same id,
	 * posting one of these ids replaces an earlier one that has not been handled.
	 */
	private static final int MSG_HIDE_FUNLIST = 1;
	private static final int MSG_LOAD_WHEELLIST = 2;
	private static final int MSG_SHOW_FUNLIST_NAME = 3;
	private static final int MSG_LOAD_CHANNEL_LIST = 8;
	private static final int MSG_SET_GROUP_LIST = 9;

	private static final int MSG_RESTORE_SELECTION = 21;

	private static final int MSG_PLAY_CHANNEL = 24;

	private static final int MSG_SAVE_SELECTION = 25;

	private static final int MSG_NOTIFY_NEXT_GROUP = 27;

	private static final int MSG_NOTIFY_PREV_GROUP = 28;

	private static final int MSG_LOAD_GROUP_CHANNELS = 32;
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new FragmentMessageHandler(this);

	/**
	 * Passes obj, arg1 and arg2 to the handler after delay milliseconds; does nothing when
	 * messageHandler is null.
	 */
	final void sendLoadMessage(int msgId, Object obj, int arg1, int arg2, long delay) {
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(msgId);
			Message msg = this.messageHandler.obtainMessage(msgId);
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			this.messageHandler.sendMessageDelayed(msg, delay);
		}
	}

	void scheduleMessage(int msgId, long delay) {
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(msgId);
			this.messageHandler.sendEmptyMessageDelayed(msgId, delay);
		}
	}

	/**
	 * Builds the channel list for one group from the cursor, reusing cached Channel objects by id.
	 * The cursor is always closed. A null cursor still posts MSG_SET_GROUP_LIST, with an empty
	 * list.
	 */
	final void loadChannels(Cursor cursor, int groupId, int channelId) {
		SparseArray selChannels = new SparseArray();
		if (cursor != null) {
			try {
				// Rewinds first, so a cursor the caller has already moved is still read from its
				// first row.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("channelId"));
					// A cached Channel is reused as it is, so the name and oid in later rows never
					// update it.
					Channel channel = (Channel) this.channelCache.get(id);
					if (channel == null) {
						channel = new Channel();
						channel.setChannelId(String.valueOf(id));
						channel.setName(cursor.getString(cursor.getColumnIndex("name")));
						channel.setOid("" + cursor.getInt(cursor.getColumnIndex("oid")));
						this.channelCache.put(id, channel);
						selChannels.put(id, channel);
					} else {
						selChannels.put(id, channel);
					}
				}
				// Group -50000 is cached as the whole channelCache, which is every channel loaded
				// so far for any group, not only the rows of this cursor.
				if (groupId == -50000) {
					this.cacheMap.put(String.valueOf(groupId), this.channelCache);
				} else {
					this.cacheMap.put(String.valueOf(groupId), selChannels);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				CursorUtils.closeCursor(cursor);
			}
		}
		// An exception part way through still posts the rows read so far, but that partial list is
		// not stored in cacheMap.
		sendLoadMessage(MSG_SET_GROUP_LIST, selChannels, groupId, channelId, 0);
	}

	/**
	 * Keeps a single ChannelAdapter and swaps its data, then reattaches it so the list redraws;
	 * the selection is the position of groupId in groupList, or 0 when it is not found.
	 */
	void loadWheelData(SparseArray channels, int groupId) {
		if (channels != null && channels.size() > 0) {
			this.noContentText.setVisibility(View.GONE);
			if (this.channelAdapter == null) {
				this.channelAdapter = new ChannelAdapter(getActivity(), channels);
			} else {
				this.channelAdapter.setChannels(channels);
			}
			this.channelListView.setAdapter(this.channelAdapter);
			this.channelListView.setSelection(findGroupIndex(String.valueOf(groupId)));
			AppLog.logInfo(TAG, "907635 ==> loadWheelData() loding time :" + (System.currentTimeMillis() - this.loadStartTime));
		} else {
			// An empty or null list shows the hint and leaves the adapter as it is.
			this.noContentText.setText("暂无内容");
			this.noContentText.setVisibility(View.VISIBLE);
		}
	}

	static void logDebug(Object obj) {
		AppLog.logDebug(TAG, String.valueOf(obj));
	}

	void saveLastGroupTypeAndChannel(String type, String channel) {
		AppLog.logInfo(TAG, "907635 saveLastGroupTypeAndChannel() ==> lastGroupType:" + type + ", lastChannelId:" + channel);
		// Each call saves on its own new thread, so rapid calls can finish in any order.
		new Thread(new LastSelectionSaver(this, type, channel)).
				start();
	}

	/**
	 * Looks up a fragment by its tag in FragmentNavigator.fragmentTags; returns null when detached
	 * or when the lookup throws, for example for an index outside the tag array.
	 */
	Fragment getFragmentByIndex(int index) {
		Fragment f = null;
		try {
			if (getActivity() != null) {
				f = getActivity().getSupportFragmentManager().findFragmentByTag(FragmentNavigator.fragmentTags[index]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}

	void loadGroupChannelsAsync(int curGroupId, int lastSelChannelId) {
		new Thread(new GroupDataLoader(this, curGroupId, lastSelChannelId)).
				start();
	}

	/**
	 * Hands the channel to the live view, then posts MSG_SAVE_SELECTION with its id one second
	 * later; playing another channel within that second replaces the pending save.
	 */
	void playChannel(Channel channel) {
		if (channel != null) {
			LiveViewFragment f = getLiveViewFragment();
			if (f != null) {
				f.setChannel(channel);
				sendLoadMessage(MSG_SAVE_SELECTION, channel.getChannelId(), 0, 0, 1000L);
			}
		}
	}

	/**
	 * Finds the position of groupId in categoryIds and shows that category's name. If no id
	 * matches, funlistIndex keeps its old value and the old category's name is shown; a groupId
	 * that does not parse is compared as -50000.
	 */
	void setFunlistIndex(String groupId, String lastSelChannelId) {
		if (funlistData == null) {
			return;
		}
		int[] categoryIds = funlistData.categoryIds;
		SparseArray categories = funlistData.categories;
		if (((categoryIds != null) && (categoryIds.length > 0) && (categories != null) && (categories.size() > 0)) && (!TextUtils.isEmpty(groupId))) {
			for (int i = 0; i < categoryIds.length; i++) {
				if (EventUtils.parseIntOrDefault(groupId, -50000) == categoryIds[i]) {
					this.funlistIndex = i;
					break;
				}
			}
			AppLog.logDebug("Decodeurl", "setFunlistIndex-->" + this.funlistIndex);
			AppLog.logDebug(TAG, "907635 ==> setFunlistIndex  curGroupId:" + groupId + ", funlistIndex:" + this.funlistIndex);
			ChannelUrlItem pu = (ChannelUrlItem) categories.get(categoryIds[this.funlistIndex]);
			if (pu != null) {
				String selGroupId = pu.getChannelId();
				sendLoadMessage(MSG_SHOW_FUNLIST_NAME, selGroupId, 0, 0, 0);
			}
		}
	}

	/**
	 * A cache hit posts the stored list straight to MSG_SET_GROUP_LIST; a miss or an empty list
	 * posts MSG_LOAD_GROUP_CHANNELS so the group is fetched.
	 */
	final void loadChannelList(int groupId, int lastSelChannelId) {
		String key = String.valueOf(groupId);
		SparseArray channels = (SparseArray) this.cacheMap.get(key);
		AppLog.logInfo(TAG, "907635 ==> loadChannelList() loding selGroupId :" + groupId + ", selChannelId:" + lastSelChannelId);
		if ((channels == null) || (channels.size() <= 0)) {
			sendLoadMessage(MSG_LOAD_GROUP_CHANNELS, null, groupId, lastSelChannelId, 0);
		} else {
			sendLoadMessage(MSG_SET_GROUP_LIST, channels, groupId, lastSelChannelId, 0);
		}
	}

	final void loadChannelListAsync(int curGroupId, int lastSelChannelId) {
		new Thread(new ChannelListLoader(this, curGroupId, lastSelChannelId)).
				start();
	}

	final void showNoContent(String msg) {
		if (this.noContentText != null) {
			this.noContentText.setText(msg);
			// The text is set but kept hidden. loadWheelData shows it only when the loaded list
			// is empty.
			this.noContentText.setVisibility(View.GONE);
			if ((this.channelAdapter != null) && (this.channelListView != null)) {
				this.channelAdapter.setChannels(null);
				this.channelListView.setAdapter(this.channelAdapter);
			}
		}
	}

	final void loadGroupListAsync(String selGroupId) {
		new GroupTypeLoader(this, selGroupId).start();
	}

	/**
	 * A match also sets groupIndex; with no match, a null groupList or an empty id it returns 0
	 * and leaves groupIndex unchanged.
	 */
	final int findGroupIndex(String groupId) {
		if ((this.groupList != null) && (!TextUtils.isEmpty(groupId))) {
			for (int i = 0; i < this.groupList.size(); i++) {
				if (groupId.equals(((Channel) this.groupList.valueAt(i)).getChannelId())) {
					this.groupIndex = i;
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Frees the background bitmap when the fragment is destroyed.
	 */
	private void recycleBackground() {
		if (this.funlistLayout != null) {
			Drawable d = this.funlistLayout.getBackground();
			if (d != null) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bm = bd.getBitmap();
				bm.recycle();
			}
		}
	}

	final void notifyGroupChanged(String groupName) {
		LiveViewFragment f = getLiveViewFragment();
		if (f != null) {
			f.showNoDigitHint(groupName);
		}
	}

	private void loadBackgroundBitmap() {
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, so nothing is allocated yet.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.channellist_bg, options);

		float scaleY = options.outHeight * 1.0F / dm.heightPixels;
		float scaleX = options.outWidth * 1.0F / dm.widthPixels;
		// The sample size is the larger of the height and width ratios to the screen, rounded up:
		// a 1920x1080 image on a 1280x720 screen gives 1.5 and 1.5, so inSampleSize is 2.
		options.inSampleSize = (int) Math.ceil(Float.compare(scaleY, scaleX) >= 0 ? scaleY : scaleX);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;

		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.channellist_bg, options);
			this.funlistLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}

	private void loadGroupByIdAsync(String groupId) {
		new Thread(new ChannelByIdLoader(this, groupId)).
				start();
	}

	final void loadInitialGroups() {
		new LastChannelLoader(this).start();
	}

	/**
	 * Posts the cached list for the saved group, which is null if nothing is cached, with the
	 * saved group and channel; does nothing when no group is saved.
	 */
	final void restoreSelection() {
		if (!TextUtils.isEmpty(this.lastGroupType)) {
			sendLoadMessage(MSG_LOAD_WHEELLIST, cacheMap.get(lastGroupType), EventUtils.parseIntOrDefault(this.lastGroupType, -50000),
					EventUtils.parseIntOrDefault(this.lastChannelId, 1), 0);
		}
	}

	final void refreshLiveView() {
		LiveViewFragment f = getLiveViewFragment();
		if (f != null) {
			f.showNoNumberHint();
		}
	}

	/**
	 * MSG_HIDE_FUNLIST fires ten seconds after the latest call, because each call cancels the
	 * pending one.
	 */
	final void scheduleFunlistHide() {
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(MSG_HIDE_FUNLIST);
			this.messageHandler.sendEmptyMessageDelayed(MSG_HIDE_FUNLIST, 10000L);
		}
	}

	private LiveViewFragment getLiveViewFragment() {
		return (LiveViewFragment) getFragmentManager().findFragmentByTag("liveViewFragment");
	}

	/**
	 * True only when the live view fragment exists and reports that its init logo is shown.
	 */
	private boolean isLiveViewActive() {
		boolean flag = true;
		LiveViewFragment f = getLiveViewFragment();
		if ((f == null) || (!f.isInitLogoShown())) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Runs when the panel is hidden. It drops list focus, hides fragment 1, syncs the funlist with
	 * the saved selection, reloads its channels and cancels the auto-hide timer.
	 */
	final void refreshChannelView() {
		if ((this.channelListView != null) && (this.channelListView.hasFocus())) {
			this.channelListView.clearFocus();
		}
		FragmentNavigator.getInstance().hideFragment(1);
		setFunlistIndex(this.lastGroupType, this.lastChannelId);
		sendLoadMessage(MSG_LOAD_CHANNEL_LIST, null, EventUtils.parseIntOrDefault(this.lastGroupType, -50000), EventUtils.parseIntOrDefault(this.lastChannelId, 1), 0);
		if (this.messageHandler != null) {
			this.messageHandler.removeMessages(MSG_HIDE_FUNLIST);
		}
	}

	private void loadAdImage() {
		if (this.adImage != null) {
			// The configured url is shown with the logo_shine drawable while loading and when the
			// url is empty, and the image is cached in memory.
			String adurl = ConfigCache.getConfig(getActivity(), ConfigCache.listKey);
			DisplayImageOptions options = new DisplayImageOptions.Builder().
					showImageOnLoading(R.drawable.logo_shine).
					showImageForEmptyUri(R.drawable.logo_shine).
					cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(adurl, this.adImage, options);
		}
	}

	public SparseArray getGroupList() {
		return groupList;
	}

	public void selectChannel(Channel ch) {
		loadAdImage();

		// Kept so that onHiddenChanged can pass the same channel again each time the panel becomes
		// visible.
		this.pendingChannel = ch;
		channelListView.requestFocus();
		// Only when the live view is not showing its init logo: hides fragment 0, syncs
		// funlistIndex once and starts the auto-hide timer.
		if (!isLiveViewActive()) {
			FragmentNavigator.getInstance().hideFragment(0);
			if (firstLoad) {
				setFunlistIndex(lastGroupType, lastChannelId);
				firstLoad = false;
			}
			scheduleFunlistHide();
			EventUtils.recordEvent(getActivity(), "event_oklist", "event_oklist");
		}
	}

	/**
	 * A non-empty url is played directly; an empty or null one restores the saved selection
	 * instead.
	 */
	public void showProgram(String url) {
		if (!TextUtils.isEmpty(url)) {
			LiveViewFragment f = getLiveViewFragment();
			if (f != null) {
				f.playDirectUrl(url);
			}
		} else {
			scheduleMessage(MSG_RESTORE_SELECTION, 0L);
		}
	}

	public void notifyNextGroup() {
		// Sends the current groupIndex as arg1, the position the handler steps from.
		sendLoadMessage(MSG_NOTIFY_NEXT_GROUP, null, groupIndex, 0, 0);
	}

	public void notifyPrevGroup() {
		sendLoadMessage(MSG_NOTIFY_PREV_GROUP, null, groupIndex, 0, 0);
	}

	/**
	 * Matches by channel id and records the position in groupIndex; a null groupId never matches.
	 */
	public Channel findGroup(String groupId) {
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				if (((Channel) groupList.valueAt(i)).getChannelId().equals(groupId)) {
					groupIndex = i;
					return (Channel) groupList.valueAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * A group that is not in groupList is loaded by id on a new thread. A known one is announced,
	 * becomes lastChannelId, is played through MSG_PLAY_CHANNEL and the list is restored, and then
	 * number input on the live view is turned off.
	 */
	public void selectGroup(String groupId) {
		Channel group = findGroup(groupId);
		if (group == null){
			loadGroupByIdAsync(groupId);
		}else{
			notifyGroupChanged(group.getName());
			lastChannelId = group.getChannelId();
			findGroupIndex(group.getChannelId());
			sendLoadMessage(MSG_PLAY_CHANNEL, group, 0, 0, 0);
			restoreSelection();
			LiveViewFragment f = getLiveViewFragment();
			if (f != null) {
				f.setNumberInput(false);
			}
		}
	}

	public boolean isChannelSelected() {
		return !TextUtils.isEmpty(this.lastChannelId);
	}

	/**
	 * Adds the channel at groupIndex to the list cached under key -49999, or removes it if it is
	 * already there. When its id does not parse, lastChannelId is used instead, and then 1.
	 */
	public void toggleFavorite() {
		if ((groupList != null) && (groupList.size() > groupIndex)) {
			Channel group = (Channel) groupList.valueAt(groupIndex);
			SparseArray list = (SparseArray) this.cacheMap.get(String.valueOf(-49999));
			if (list == null) {
				list = new SparseArray();
			}
			int id = EventUtils.parseIntOrDefault(group.getChannelId(), EventUtils.parseIntOrDefault(this.lastChannelId, 1));
			if (list.get(id) == null) {
				list.put(id, group);
			} else {
				list.remove(id);
			}
			this.cacheMap.put(String.valueOf(-49999), list);
		}
	}
	
	/**
	 * Each observer gets its own Handler bound to the current thread. onStart registers them and
	 * onStop unregisters them, so they hear changes again after the fragment starts again.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.channelObserver = new ChannelListObserver(this, new Handler());
		this.groupObserver = new GroupObserver(this, new Handler());
		this.programObserver = new ChannelUrlObserver(this, new Handler());
		this.favoriteObserver = new ChannelGroupObserver(this, new Handler());

		AppLog.logDebug(TAG, "new ProgramListView");
	}

	public void onStart() {
		super.onStart();
		getActivity().getContentResolver().registerContentObserver(DBProvider.CHANNEL_URI, true, this.channelObserver);
		getActivity().getContentResolver().registerContentObserver(DBProvider.CATEGORY_URI, true, this.groupObserver);
		getActivity().getContentResolver().registerContentObserver(DBProvider.CHANNEL_URL_URI, true, this.programObserver);
		getActivity().getContentResolver().registerContentObserver(DBProvider.CHANNEL_GROUP_URI, true, this.favoriteObserver);
	}

	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		logDebug("--FragmentChannels--onCreateView--" + container);
		View footerView = null;

		this.rootView = inflater.inflate(R.layout.channellist,null);
		this.funlistLayout = ((LinearLayout)this.rootView.findViewById(R.id.funlist));

		loadBackgroundBitmap();

		footerView = inflater.inflate(R.layout.footerview, null);
		this.channelListView = ((ListView)this.rootView.findViewById(R.id.lv_list));
		this.channelListView.setOnKeyListener(funlistKeyListener);

		// The footer has not been laid out yet, so getHeight returns 0 here and the top padding is
		// 0.
		footerView.setPadding(0, -footerView.getHeight(), 0, 0);
		this.channelListView.addFooterView(footerView);
		this.channelListView.setOnItemClickListener(new ChannelItemClickListener(this));
		this.channelListView.setOnScrollListener(new ScrollLogListener(this));

		this.leftTipButton = ((Button)this.rootView.findViewById(R.id.ltip));
		this.rightTipButton = ((Button)this.rootView.findViewById(R.id.rtip));
		this.funlistNameText = ((TextView)this.rootView.findViewById(R.id.funlistname));
		this.adImage = ((ImageView)this.rootView.findViewById(R.id.list_ad));

		this.leftTipButton.setOnClickListener(new FunlistClickListener(this));
		this.rightTipButton.setOnClickListener(new RlistClickListener(this));

		this.noContentText = ((TextView)this.rootView.findViewById(R.id.nostorechannel));

		// Restores the saved selection as soon as the view exists.
		scheduleMessage(MSG_RESTORE_SELECTION, 0);

		return this.rootView;
	}

	public void onDestroy() {
		AppLog.logVerbose(TAG, "===========>onDestroy()");
		super.onDestroy();
		recycleBackground();
		this.rootView = null;
	}

	/**
	 * Showing the panel selects the stored channel again; hiding it resets the view unless the
	 * activity is finishing.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			selectChannel(this.pendingChannel);
		} else if ((getActivity() != null) && (!getActivity().isFinishing())) {
			refreshChannelView();
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
		AppLog.logDebug(TAG, "===========>onStop()");
		if (this.channelObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(this.channelObserver);
		}
		if (this.groupObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(this.groupObserver);
		}
		if (this.programObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(this.programObserver);
		}

		if (this.favoriteObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(this.favoriteObserver);
		}
		if (this.messageHandler != null) {
			// Drops every pending hide, load and save so none runs after stop; onStart registers
			// the observers again but does not post these messages again.
			this.messageHandler.removeCallbacksAndMessages(null);
		}
	}

}
