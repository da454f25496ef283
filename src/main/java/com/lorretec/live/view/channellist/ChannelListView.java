/*
 * Drives the on-screen channel list: a wheel with the channels of one group, left and right tips
 * that switch groups, and a label with the group name. One instance, made by create(), registers
 * four content observers and owns a Handler; data loading and group switching run as numbered
 * messages on that Handler, while database reads run on short-lived threads that post their
 * results back. groupData, funlistIndex, lastGroupType, selectedChannelId, channels, channelIndex
 * and the two caches are shared with the handler, listener and loader classes. The view is
 * inflated on the first show, which also starts loading the last channel and group.
 */
package com.lorretec.live.view.channellist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.data.CategoryHolder;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelUrlItem;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.CursorUtils;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.view.ChannelBar;
import com.lorretec.live.view.LivePlayer;
import com.lorretec.live.view.Panel;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class ChannelListView implements Panel {
    final String logTag = ChannelListView.class.getSimpleName();
    Context context = null;
    private View rootView = null;
    WheelView wheelView = null;
    private Button leftTip = null;
    private Button rightTip = null;
    TextView funlistName = null;
    /**
     * Position in groupData.categoryIds of the group on screen; switchFunlist wraps it at both
     * ends.
     */
    int funlistIndex = 0;
    /**
     * Group id as a decimal string; it is the groupCache key and is parsed back with -50000 as the
     * fallback.
     */
    String lastGroupType = null;
    /**
     * Id of the channel last chosen, kept as a string; hasChannelSelected tests it for emptiness.
     */
    String selectedChannelId;
    /**
     * 当前选中频道索引
     */
    int channelIndex = 0;
    /**
     * 当前频道
     */
    private Channel currentChannel = null;
    private RelativeLayout parentLayout = null;
    /**
     * 当前频道组下的频道
     */
    SparseArray channels;
    /**
     * 空列表提醒控件
     */
    private TextView emptyText = null;
    /**
     * 滚轮的Adapter
     */
    private ChannelAdapter channelAdapter = null;
    /**
     * 频道组数据缓存，防止每次都查数据库
     */
    SparseArray channelCache = new SparseArray<Channel>();
    /**
     * Maps a group id string to that group's channels. The -50000 entry is channelCache itself, so
     * it grows as other groups load, and the -49999 entry is kept by toggleFavorite.
     */
    Map groupCache = new HashMap<String, SparseArray<Channel>>();
    /**
     * 频道组数据
     */
    CategoryHolder groupData;

    /**
     * Set by create() and cleared by release(); the handler drops messages while it is null.
     */
    static ChannelListView instance = null;
    /**
     * 消息处理对象
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ChannelListHandler(this);



    /**
     * 滚轮按键监听器
     */
    private View.OnKeyListener keyListener = new ChannelKeyListener(this);

    /**
     *
     * @param paramContext 上下文
     * @param parentLayout 父布局
     */
    private ChannelListView(final Context context,RelativeLayout parentLayout) {
        this.context = context;
        this.parentLayout = parentLayout;
        // Each observer gets a Handler bound to the constructing thread's looper, and all four
        // stay registered until release().
        channelObserver = new ChannelObserver(this,new Handler());
        groupObserver = new GroupObserver(this,new Handler());
        channelUrlObserver = new ChannelUrlObserver(this,new Handler());
        channelGroupObserver = new ChannelGroupObserver(this, new Handler());
        context.getContentResolver().registerContentObserver(DBProvider.CHANNEL_URI, true, channelObserver);
        context.getContentResolver().registerContentObserver(DBProvider.CATEGORY_URI, true, groupObserver);
        context.getContentResolver().registerContentObserver(DBProvider.CHANNEL_URL_URI, true, channelUrlObserver);
        context.getContentResolver().registerContentObserver(DBProvider.CHANNEL_GROUP_URI, true, channelGroupObserver);
        Log.d(logTag, "new ProgramListView");
    }

    /**
     * Null before create() and after release().
     */
    public static ChannelListView getInstance()
    {
        return instance;
    }

    /**
     * 设置菜单tip显示
     * @param action 动作
     * @param keyCode 键盘码
     */
    final void updateTipButton(final int action, final int keyCode) {
        AppLog.logDebug(logTag, "==>buttonClickEvent action:" + action + ", keyCode:" + keyCode);
        // 按键按下
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftTip.setBackgroundResource(R.drawable.channellist_ltip_click);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightTip.setBackgroundResource(R.drawable.channellist_rtip_click);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftTip.setBackgroundResource(R.drawable.channellist_ltip);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightTip.setBackgroundResource(R.drawable.channellist_rtip);
            }
        }
    }

    final void switchFunlist(final int keyCode) {
        if (null == groupData) {
            return;
        }
        int[] groupIds = groupData.categoryIds;
        SparseArray groups = groupData.categories;

        // The auto-hide timer restarts before the empty checks, so a switch attempt keeps the list
        // up even with no groups loaded.
        resetAutoHideTimer();
        if (groupIds == null || groupIds.length <= 0 || groups == null || groups.size() <= 0) {
            return;
        }

        // Example: with three groups and funlistIndex 0, LEFT wraps to 2 and RIGHT moves to 1.
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            funlistIndex--;
            if (funlistIndex < 0) {
                funlistIndex = groupIds.length - 1;
            }
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            funlistIndex++;
            if (funlistIndex >= groupIds.length) {
                funlistIndex = 0;
            }
        } else {
            return;
        }

        ChannelUrlItem group = (ChannelUrlItem) groups.get(groupIds[funlistIndex]);
        String groupName = "";
        if (null != group) {
            groupName = group.getChannelId();
            sendMessage(3, groupName, 0, 0, 0L);
        }
        lastSwitchTime = System.currentTimeMillis();
        // The old group's channels leave the wheel until message 9 delivers the new ones;
        // lastSwitchTime is the start point for the load-time log lines.
        showEmptyText(context.getString(R.string.channellist_storeChannel_empty));
        // Channel id 0 is passed, so unless a channel has id "0", findChannelIndex falls back to
        // the first position.
        sendMessage(8, null, groupIds[funlistIndex], 0, 0L);
        AppLog.logInfo(logTag, "907635 setFunlistClick() ===> get categoryId:" + groupIds[funlistIndex] + ", lastGroupType:" + lastGroupType);
        EventUtils.recordEvent(context, "event_switch_category", groupName);
    }

    /**
     * Category data is read on a new thread, and GroupDataLoader posts it back as message 7.
     */
    void loadGroups(int groupId, int channelId) {
        new Thread(new GroupDataLoader(this, groupId, channelId)).start();
    }


    /**
     * 发消息至消息队列消息
     * @param what 消息代码
     * @param delay 延时
     */
    void scheduleMessage(final int what, final long delay) {
        // Same replace-then-send rule as sendMessage, with no payload.
        if (handler == null)
            return;
        // 删除原有的消息
        handler.removeMessages(what);
        // 重新发送
        handler.sendEmptyMessageDelayed(what, delay);

    }


    /**
     * 发消息至消息队列消息
     * @param what 消息代码
     * @param delay 延时
     */
    final void sendMessage(final int what, final Object data, final int arg1, final int arg2,
                                  final long delay) {
        // Any queued message with the same code is dropped before the new one is queued, so only
        // the last request per code is pending: several 25 saves within their one-second delay end
        // in a single save of the last channel.
        if (handler == null)
            return;
        // 删除原有的消息
        handler.removeMessages(what);
        // 重新发送
        Message msg = handler.obtainMessage(what);
        msg.obj = data;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessageDelayed(msg, delay);

    }

    /**
     * Must run before getInstance() returns non-null; the handler acts on messages only while an
     * instance exists.
     */
    public static void create(final Context context,RelativeLayout parentLayout) {
        ChannelListView.instance = new ChannelListView(context,parentLayout);
    }




    /**
     * Handles message 33. Builds a SparseArray keyed by channel id, which keeps ids in ascending
     * order, so positions in the list follow id order.
     */
    final void onChannelsLoaded(Cursor cursor, int selGroupId, int selChannelId) {
        SparseArray channels = new SparseArray();
        if (null != cursor) {
            try {
                // Rewinds to before the first row so the while loop reads every row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
                    // Channels already built are reused from channelCache, so each id maps to one
                    // shared Channel object across groups.
                    Channel channel = (Channel) channelCache.get(channelId);
                    if (null == channel) {
                        channel = new Channel();
                        channel.setChannelId(String.valueOf(channelId));
                        channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                        channel.setOid("" + cursor.getInt(cursor.getColumnIndex("oid")));
                        channelCache.put(channelId, channel);
                        channels.put(channelId, channel);
                    } else {
                        channels.put(channelId, channel);
                    }
                }
                // The -50000 group is cached as channelCache itself rather than as this query's
                // result.
                if (selGroupId == -50000) {
                    groupCache.put(String.valueOf(selGroupId), channelCache);
                } else {
                    groupCache.put(String.valueOf(selGroupId), channels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        // A null cursor sends an empty list, which updateWheel shows as empty.
        sendMessage(9, channels, selGroupId, selChannelId, 0L);
    }


    /**
     * 加载滚轮数据
     * @param paramSparseArray 频道列表
     */
    void updateWheel(final SparseArray channelList, int selChannelId) {
        // Does nothing before the view is inflated.
        if ((null == emptyText) || (null == wheelView)) {
            return;
        }
        emptyText.setVisibility(View.GONE);
        if (null == channelList || channelList.size() <= 0) {
            emptyText.setText("暂无内容");
            emptyText.setVisibility(View.VISIBLE);
        }
        channelAdapter.setChannels(channelList);
        AppLog.logInfo(logTag, "====> ItemsCount:" + wheelView.getViewAdapter().getItemsCount());
        // The wheel wraps around only with five or more channels.
        if (null != channelList && channelList.size() >= 5) {
            wheelView.setCyclic(true);
        } else {
            wheelView.setCyclic(false);
        }
        // findChannelIndex returns 0 when the id is absent, so the wheel then starts on the first
        // channel.
        wheelView.setCurrentItem(findChannelIndex(String.valueOf(selChannelId)));
        // Focus is taken only while the list is visible, so a reload in the background does not
        // move focus.
        if ((null != rootView) && (View.VISIBLE == rootView.getVisibility()) && !wheelView.hasFocus()) {
            wheelView.requestFocus();
        }

        AppLog.logInfo(logTag, "907635 ==> loadWheelData() loding time :" + (System.currentTimeMillis() - lastSwitchTime));
    }

    /**
     * Time of the last group switch in milliseconds, read only by the load-time log lines.
     */
    long lastSwitchTime;
    void restoreLastGroup(String groupType, String channelId) {
        if (null == groupData) {
            return;
        }
        int[] groupIds = groupData.categoryIds;
        SparseArray groups = groupData.categories;
        if (groupIds == null || groupIds.length <= 0 || groups == null || groups.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(groupType)) {
            return;
        }

        // Moves funlistIndex to the group matching groupType; with no match funlistIndex keeps its
        // old value, and the matching group's name is then posted as message 3.
        for (int i = 0; i < groupIds.length; i++) {
            int groupId = EventUtils.parseIntOrDefault(groupType, -50000);
            if (groupId == groupIds[i]) {
                funlistIndex = i;
                break;
            }
        }

        AppLog.logDebug(logTag, "907635 ==> setFunlistIndex  curGroupId:" + groupType + ", funlistIndex:" + funlistIndex);

        ChannelUrlItem group = (ChannelUrlItem) groups.get(groupIds[funlistIndex]);
        if (null != group) {
            sendMessage(3, group.getChannelId(), 0, 0, 0L);
        }
    }

    /*
	 * 加载频道
	 */
    void loadChannelList(int selGroupId, int selChannelId) {
        String chn = String.valueOf(selGroupId);
        SparseArray<Channel> temps = (SparseArray<Channel>) groupCache.get(chn);
        AppLog.logInfo(logTag, "907635 ==> loadChannelList() loding selGroupId :" + selGroupId + ", selChannelId:" + selChannelId);
        // A cached group is used only when non-empty, so a group that loaded empty is queried
        // again through message 32.
        if (null != temps && temps.size() > 0) {
            sendMessage(9, temps, selGroupId, selChannelId, 0L);
        } else {
            sendMessage(32, null, selGroupId, selChannelId, 0L);
        }

    }

    /**
     * 播放频道，并延时保存最后选择的频道
     */
    void showChannel(Channel channel) {
        if (channel != null && LivePlayer.getInstance() != null) {
            LivePlayer.getInstance().setChannel(channel);
            // Saving waits one second after playback starts.
            sendMessage(25, channel.getChannelId(), 0, 0, 1000L);
        }
    }

    /**
     *
     * 显示空数据
     */
    final void showEmptyText(String msg) {
        if (null != emptyText) {
            emptyText.setText(msg);
            emptyText.setVisibility(View.VISIBLE);
            if ((null != channelAdapter) && (null != wheelView)) {
                channelAdapter.setChannels(null);
            }
        }
    }

    private ChannelObserver channelObserver;
    private GroupObserver groupObserver;
    private ChannelUrlObserver channelUrlObserver;
    private ChannelGroupObserver channelGroupObserver;

    /**
     *
     * 初始化组件
     */
    private void initView() {
        inflateView();
        setWheelListeners();
    }

    /**
     *
     * 初始化窗口
     */
    private void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.channellist, null);
        // The layout is shared with ChannelListFragment, which uses the ListView; this panel shows
        // the wheel in its place.
        rootView.findViewById(R.id.lv_list).setVisibility(View.GONE);
        wheelView = (WheelView) rootView.findViewById(R.id.wheel);
        wheelView.setVisibility(View.VISIBLE);
        channelAdapter = new ChannelAdapter(context, null);
        wheelView.setViewAdapter(channelAdapter);
        wheelView.setOnKeyListener(keyListener);
        leftTip = (Button) rootView.findViewById(R.id.ltip);
        rightTip = (Button) rootView.findViewById(R.id.rtip);
        funlistName = (TextView) rootView.findViewById(R.id.funlistname);

        leftTip.setOnClickListener(new TipLeftClickListener(this));

        rightTip.setOnClickListener(new TipRightClickListener(this));

        emptyText = (TextView) rootView.findViewById(R.id.nostorechannel);
        // The first inflation starts the start-up chain with message 21: last channel, then last
        // group, categories and channels.
        scheduleMessage(21, 0L);
    }

    final void refreshChannelList() {
        if (!TextUtils.isEmpty(lastGroupType)) {
            // Redraws the wheel from the cache for lastGroupType with selectedChannelId, or 1,
            // highlighted; a group missing from the cache reaches updateWheel as null and shows
            // the empty text.
            sendMessage(2, groupCache.get(lastGroupType),
                    EventUtils.parseIntOrDefault(lastGroupType, -50000),
                    EventUtils.parseIntOrDefault(selectedChannelId, 1), 0L);
        }
    }

    /**
     *
     * 重置自动隐藏定时器
     */
    final void resetAutoHideTimer() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            // Restarts the ten-second countdown to message 1, which hides the list.
            this.handler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    /**
     *
     * 设置滚轮的监听器
     */
    private void setWheelListeners() {
        wheelView.addStateListener(new EmptyWheelStateListener(this));
        wheelView.addScrollListener(new WheelScrollListener(this));
        wheelView.addSelectListener(new WheelSelectListener(this));
    }


    /**
     * 显示没有该频道号的Toast
     */
    final void showNoNumberToast() {
        EventUtils.showToastText(this.context, context.getString(R.string.txt_no_number));
    }

    final void loadLastChannelAsync() {
        new LastChannelLoader(this).start();
    }

    /**
     * Linear scan of the current group only; a hit also moves channelIndex to that position.
     */
    public Channel findChannelById(String channelId) {
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                if (((Channel) channels.valueAt(i)).getChannelId().equals(channelId)) {
                    channelIndex = i;
                    return (Channel) channels.valueAt(i);
                }
            }
        }
        return null;
    }

    public void showChannelList(Channel channel) {
        AppLog.logInfo(logTag, "showChannellist");
        this.currentChannel = channel;
        // showLogo，忽略
        if (LivePlayer.getInstance().isLogoShown()) {
            return;
        }
        // The view is built and attached once; later shows only make it visible.
        if (rootView == null) {
            initView();
            parentLayout.addView(rootView);
        }

        // 显示时隐藏TV tag
        ChannelBar.getInstance().hide();
        // 显示ChannelListView
        rootView.setVisibility(View.VISIBLE);
        // 获取滚轮的焦点
        wheelView.requestFocus();

        resetAutoHideTimer();
        EventUtils.recordEvent(context, "event_oklist", "event_oklist");
    }

    private void loadChannelByIdAsync(String id) {
        new Thread(new ChannelLoader(this, id)).start();
    }

    public void selectChannel(String id) {
        Channel channel = findChannelById(id);
        // A channel outside the current group is read from the database on a thread and arrives as
        // message 30 one second later.
        if (channel == null) {
            loadChannelByIdAsync(id);
        } else {
            selectedChannelId = channel.getChannelId();
            findChannelIndex(channel.getChannelId());
            sendMessage(24, channel, 0, 0, 0);
            refreshChannelList();
        }
    }


    @Override
    public boolean isShown() {
        // True only while the view is attached to a parent and View.isShown() holds.
        if ((rootView != null) && (rootView.getParent() != null) && rootView.isShown()) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        AppLog.logInfo(logTag, "907635 ChannelListControl show() mView:" + rootView);
        showChannelList(this.currentChannel);
    }

    public void switchGroupByName(String url) {
        // A non-empty argument is played directly as a URL; an empty one restarts the last-channel
        // load with message 21.
        if (!TextUtils.isEmpty(url)) {
            LivePlayer.getInstance().playDirectUrl(url);
        } else {
            scheduleMessage(21, 0L);
        }
    }

    public void toggleFavorite() {
        if (this.channels != null) {
            // channelIndex must point inside the current group; otherwise nothing changes.
            if (this.channels.size() > this.channelIndex) {
                Channel channel = (Channel) this.channels.valueAt(this.channelIndex);
                // Favourites live in the groupCache entry under "-49999"; the toggle changes only
                // this in-memory map.
                SparseArray<Channel> favoriteChannels = (SparseArray<Channel>) groupCache.get(String.valueOf(-49999));
                if (favoriteChannels == null) {
                    favoriteChannels = new SparseArray<Channel>();
                }
                // The key is the channel's id as an int, falling back to selectedChannelId and
                // then to 1.
                int channelId = EventUtils.parseIntOrDefault(channel.getChannelId(), EventUtils.parseIntOrDefault(selectedChannelId, 1));
                if (favoriteChannels.get(channelId) == null) {
                    favoriteChannels.put(channelId, channel);
                } else {
                    favoriteChannels.remove(channelId);
                }
                groupCache.put(String.valueOf(-49999), favoriteChannels);
            }
        }
    }

    @Override
    public void hide() {
        if ((null != rootView) && (View.VISIBLE == rootView.getVisibility())) {
            if ((null != wheelView) && wheelView.hasFocus()) {
                wheelView.clearFocus();
            }

            this.rootView.setVisibility(View.GONE);
            // Hiding resets the group label and wheel to the group and channel last chosen, so the
            // next show opens on them rather than on a group that was only browsed.
            restoreLastGroup(lastGroupType, selectedChannelId);
            sendMessage(8, null,
                    EventUtils.parseIntOrDefault(lastGroupType, -50000),
                    EventUtils.parseIntOrDefault(selectedChannelId, 1),
                    0L);
        }

        if (handler != null) {
            // Cancels any pending auto-hide, even when the view was already hidden.
            handler.removeMessages(1);
        }
    }

    /*
     * 保存最后一次选择的功能和频道
     */
    void saveLastGroupAndChannel(String groupType, String channelId) {
        AppLog.logInfo(logTag, "907635 saveLastGroupTypeAndChannel() ==> lastGroupType:" + groupType + ", lastChannelId:" + channelId);
        // The write runs on its own thread through LastSelectionSaver.
        new Thread(new LastSelectionSaver(this, groupType, channelId)).start();
    }

    final void loadLastGroupAsync(String channelId) {
        new LastGroupLoader(this, channelId).start();
    }

    final void loadChannelListAsync(int groupId, int channelId) {
        new Thread(new ChannelListLoader(this, groupId, channelId)).start();
    }

    public SparseArray getChannels() {
        return channels;
    }

    final int findChannelIndex(String channelId) {
        // Returns 0 for an empty id or no match, leaving channelIndex unchanged; a match also
        // stores the position in channelIndex.
        if ((this.channels != null) && !TextUtils.isEmpty(channelId)) {
            for (int i = 0; i < this.channels.size(); i++)
                if (channelId.equals(((Channel) this.channels.valueAt(i)).getChannelId())) {
                    this.channelIndex = i;
                    return i;
                }
        }
        return 0;
    }

    public void release() {
        if(null != channelObserver){
            context.getContentResolver().unregisterContentObserver(channelObserver);
        }
        if(null != groupObserver){
            context.getContentResolver().unregisterContentObserver(groupObserver);
        }
        if(null != channelUrlObserver){
            context.getContentResolver().unregisterContentObserver(channelUrlObserver);
        }
        if(null != channelGroupObserver){
            context.getContentResolver().unregisterContentObserver(channelGroupObserver);
        }
        if (null != handler) {
            // Drops every queued message; results that loader threads post later are ignored
            // because instance is null.
            handler.removeCallbacksAndMessages(null);
        }
        rootView = null;
        instance = null;
    }

    public boolean hasChannelSelected() {
        return !TextUtils.isEmpty(this.selectedChannelId);
    }


    public void nextChannel() {
        // Messages 27 and 28 step from channelIndex as it stands when they are handled.
        sendMessage(27, null, channelIndex, 0, 0L);
    }

    public void previousChannel() {
        sendMessage(28, null, channelIndex, 0, 0L);
    }

}
