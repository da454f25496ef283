/*
 * A singleton settings panel shown over the player for the current channel. Its source button
 * cycles through the channel's play sources with left and right, its favourite button toggles the
 * channel's stored flag, and a text line names the source flags of the current entry. create()
 * must run before getInstance() returns anything but null, and the view itself is inflated lazily
 * on the first show(Channel). currentIndex is reread from LivePlayer before each switch, and the
 * new index goes back through changeUrl. One Handler hides the panel 5 seconds after the last
 * activity and clears the partial key sequence that opens the debug view.
 */
package com.lorretec.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.appliction.OttApplication;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.ChannelCategoryRepository;
import com.lorretec.live.data.PlayStats;
import com.lorretec.live.data.SourceInfo;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.view.channellist.ChannelListView;

import java.util.ArrayList;
import java.util.List;

public class ProgramListView implements View.OnClickListener, Panel {
    final String logTag = ProgramListView.class.getSimpleName();
    /**
     * Stays null until create() runs, so getInstance() callers see null before that.
     */
    private static ProgramListView instance = null;
    private Context context = null;
    private RelativeLayout parentLayout = null;
    private View rootView = null;// 页面view 视图
    Button sourceButton = null;// 资源Url
    ImageButton storeButton = null;
    private TextView versionText = null;

    /**
     * Zero-based position in programGroup's channel list; the button title shows it plus one.
     */
    private int currentIndex = 0;// 当前正在播放的ChannelList 的 index

    /**
     * The channel whose sources are shown; its channel list holds one PlayStats entry per source.
     * StoreFocusListener reads its stored flag, so it must be set before the favourite button can
     * take focus.
     */
    Channel programGroup = null;

    private ImageView leftTip = null;// 左提示
    private ImageView rightTip = null;// 右提示

    private TextView sourceText = null;// 信号源提示

    private LinearLayout settingLayout = null;// 设置 管理页面
    /**
     * Filled with SourceInfo entries, each giving a bit flag and a name, which refreshSourceText
     * matches against an entry's source mask.
     */
    List sourceFlags = new ArrayList();
    private Bitmap background = null;

    /**
     * Number of leading entries of keyCodeSequence matched so far; a mismatch, a completed
     * sequence or message 11 after 2 idle seconds sets it back to 0.
     */
    int keyCounter = 0;
    /**
     * Right three times, then left three times, pressed while the favourite button has focus,
     * opens the debug view.
     */
    int[] keyCodeSequence = new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_LEFT};// 隐藏功能
    // 键值序列

    public static ProgramListView getInstance() {
        return instance;
    }

    /**
     * 格式化频道标题显示。
     * 
     * @param index 频道索引
     * @param total 频道总数
     * @param quality 频道质量标签
     * @return 格式化后的标题
     */
    private static String formatChannelTitle(int index, int total, String quality) {
        // For index 2, total 3 and quality "Q" this gives "(Q) 源2  [ 3 ]"; with an empty or null
        // quality the bracketed prefix is left out.
        return (TextUtils.isEmpty(quality) ? "" : "(" + quality + ") ") + "源" + index + "  [ " + total + " ]";
    }

    /**
     * 根据 PlayStats 判断分辨率，返回 HDTV/SDTV 标签。
     * 
     * @param stat 播放统计信息
     * @return 分辨率标签
     */
    private String getResolutionLabel(PlayStats stat) {
        // Returning an empty label, rather than null, makes formatChannelTitle leave the quality
        // prefix out.
        if (stat == null) {
            return "";
        }
        int width = stat.getWidthPixel();
        int height = stat.getHeightPixel();
        if (width <= 0 || height <= 0) {
            return "";
        }
        // Both sides must reach 1280x720: 1920x1080 gets the HD label, while 1280x700 gets the SD
        // label.
        return (width >= 1280 && height >= 720) ?
                context.getResources().getString(R.string.channellist_HDTV) :
                context.getResources().getString(R.string.channellist_SDTV);
    }

    /**
     * 根据索引构建标题文本
     * 
     * @param stats PlayStats 列表
     * @param index 要读取的 PlayStats 的索引
     * @return 格式化后的标题
     */
    private String getTitleForIndex(List stats, int index) {
        // Callers pass a zero-based index plus one, so index is normally 1-based here; the quality
        // is read from the entry of the shown source.
        int safeIndex = Math.max(0, index);
        int statIndex = Math.max(0, index - 1);
        // quality is null when the list has no entry at statIndex, for example an empty list, and
        // the title then has no prefix.
        String quality = stats.size() > statIndex ? getResolutionLabel((PlayStats)stats.get(statIndex)) : null;
        // Zero or a negative index is shown as 1, so index -3 → safeIndex 0 → "源1"; the total is
        // always the list size.
        int displayIndex = safeIndex == 0 ? safeIndex + 1 : safeIndex;
        return formatChannelTitle(displayIndex, stats.size(), quality);
    }

    private View.OnKeyListener keyListener = new ProgramListKeyListener(this);

    View.OnFocusChangeListener focusListener = new StoreFocusListener(this);

    /**
     * Carries both the 5-second hide (message 1) and the key-sequence reset (message 11).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new ProgramListHandler(this);

    /**
     * 更新点击提示的图标背景
     * 
     * @param action 按键动作
     * @param code 按键码
     */
    void updateTipBackground(int action, int code) {
        AppLog.logDebug(logTag, "==>buttonClickEvent action:" + action + ", keyCode:" + code);
        // Down shows the pressed image on the matching arrow and up restores the normal one; other
        // actions and codes change nothing.
        if (action == KeyEvent.ACTION_DOWN) {
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftTip.setBackgroundResource(R.drawable.channellist_ltip_click);
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightTip.setBackgroundResource(R.drawable.channellist_rtip_click);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftTip.setBackgroundResource(R.drawable.channellist_ltip);
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightTip.setBackgroundResource(R.drawable.channellist_rtip);
            }
        }
    }

    /**
     * Only stores the context and parent; nothing is inflated until the first show(Channel).
     */
    private ProgramListView(Context context, RelativeLayout parentLayout) {
        this.context = context;
        this.parentLayout = parentLayout;
        Log.d(logTag, "new ProgramListView");
    }

    /**
     * Each call makes a new instance, which getInstance() returns from then on.
     */
    public static void create(Context context, RelativeLayout parentLayout) {
        instance = new ProgramListView(context, parentLayout);
    }

    private String buildTitle(Channel channel) {
        // This overwrites the index that syncIndexFromManager set just before in show(), so the
        // title follows the channel's sort index.
        currentIndex = channel.getSortIndex();
        return getTitleForIndex(channel.getChannelList(), currentIndex + 1);
    }

    /**
     * 检测按键序列是否匹配，触发隐藏配置页面等操作
     */
    void checkKeySequence(int keyCode) {
        // keyCounter indexes the next expected code. Right, right, left fails at the third key
        // because that position expects right, and the counter drops to 0 without counting that
        // left as a new start.
        if (keyCode == keyCodeSequence[keyCounter]) {
            keyCounter++;
            if (keyCounter >= keyCodeSequence.length) {
                // On the sixth match the panel hides and the debug view opens, then the counter
                // restarts for the next attempt.
                hide();
                DebugConfigView.getInstance().show();
                keyCounter = 0;
            }
        } else {
            keyCounter = 0;
        }
    }

    /**
     * 切换源（左/右）并触发播放切换
     */
    final void switchChannel(int keyCode) {
        // With one source or none nothing happens. Otherwise the index is first reread from
        // LivePlayer, so a switch made elsewhere is the base for this step.
        if (programGroup.getChannelList().size() > 1) {
            syncIndexFromManager();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                currentIndex--;
                // Left from the first source wraps to the last; with 3 sources, index 0 becomes 2.
                if (currentIndex < 0) {
                    currentIndex = programGroup.getChannelList().size() - 1;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                currentIndex++;
                // Right from the last source wraps to the first; with 3 sources, index 2 becomes
                // 0.
                if (currentIndex >= programGroup.getChannelList().size()) {
                    currentIndex = 0;
                }
            }
            // The title and the source line are updated before LivePlayer is told to change URL
            // with the zero-based index.
            sourceButton.setText(getTitleForIndex(programGroup.getChannelList(), currentIndex + 1));
            refreshSourceText();
            // 切换播放内容
            LivePlayer.getInstance().changeUrl(currentIndex);
        }
    }

    /**
     * 创建并初始化界面视图与资源
     */
    private void createView() {
        // The source flags are loaded only here, when the view is built, so refreshSourceText can
        // match against them from the first show on.
        loadSourceFlags();// 加载 信号源信息资源

        // Inflated without a parent; it is attached to parentLayout at the end of this method.
        rootView = LayoutInflater.from(context).inflate(R.layout.settting, null);

        sourceButton = (Button)rootView.findViewById(R.id.src_url);
        storeButton = (ImageButton)rootView.findViewById(R.id.store_channel);
        sourceButton.setOnKeyListener(keyListener);
        storeButton.setOnKeyListener(keyListener);

        versionText = (TextView)rootView.findViewById(R.id.version);
        settingLayout = (LinearLayout)rootView.findViewById(R.id.setting_view);

        leftTip = (ImageView)rootView.findViewById(R.id.lstip);// tip
        rightTip = (ImageView)rootView.findViewById(R.id.rstip);// tip
        sourceText = (TextView)rootView.findViewById(R.id.txt_from_src);// 来自信号
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_bg);
        // The decoded bitmap is kept in the background field and wrapped as the setting layout's
        // background.
        settingLayout.setBackgroundDrawable(new BitmapDrawable(background));

        leftTip.setOnClickListener(this);
        rightTip.setOnClickListener(this);

        PackageInfo packageInfo = OttApplication.packageInfo;
        // The version line is filled only when the application has package info.
        if (null != packageInfo) {
            versionText.setText("版本号：" + packageInfo.versionName);
        }

        storeButton.setOnFocusChangeListener(focusListener);
        storeButton.setOnClickListener(this);
        // 添加到父布局
        if (rootView.getParent() == null) {
            // Once added, the view stays attached, and hide() only switches its visibility.
            parentLayout.addView(rootView);// 动态设置视图
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载源标记信息
     */
    private void loadSourceFlags() {
        SourceSettings.loadSources(sourceFlags, context);
    }

    /**
     * 重置隐藏定时器（延用消息队列）
     */
    final void resetHideTimer() {
        // Removing pending message 1 first makes each call move the hide to 5 seconds from now
        // instead of queueing several hides.
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    /**
     * 刷新源提示文本
     */
    private void refreshSourceText() {
        // The source line shows only while AppPrefs.loggingEnabled is set; otherwise it is hidden
        // and nothing else runs.
        if (!AppPrefs.loggingEnabled) {
            sourceText.setVisibility(View.INVISIBLE);// 隐藏
            return;
        }

        // With no channel or no sources, the text is left as it was.
        if (programGroup != null && programGroup.getChannelList().size() > 0) {
            if (currentIndex < programGroup.getChannelList().size()) {
                // getFromSrc gives a bit mask, and every SourceInfo whose flag bits are all set in
                // it adds its name. A flag of 0 always matches. With flags 1, 2, 4 named A, B, C,
                // mask 5 gives "A , C".
                int fromSrc = ((PlayStats)programGroup.getChannelList().get(currentIndex)).getFromSrc();
                String fromSrcStr = "";
                for (int i = 0; i < sourceFlags.size(); i++) {
                    int sourceFlag = ((SourceInfo)sourceFlags.get(i)).getFromSrc();
                    boolean hasSource = (fromSrc & sourceFlag) == sourceFlag;
                    if (hasSource) {
                        fromSrcStr = fromSrcStr + ((SourceInfo)sourceFlags.get(i)).getName();
                        if (i < sourceFlags.size() - 1) {
                            fromSrcStr = fromSrcStr + " , ";
                        }
                    }
                }
                fromSrcStr = fromSrcStr.trim();
                // A separator is left at the end when the last matching flag is not the last in
                // the list. With mask 3, the loop gives "A , B , ", trim gives "A , B ,", and
                // cutting two characters gives "A , B".
                if (fromSrcStr.endsWith(",")) {
                    fromSrcStr = fromSrcStr.substring(0, fromSrcStr.length() - 2);
                }
                // 设置资源源提示
                sourceText.setText(context.getResources()
                        .getString(R.string.str_from_src, fromSrcStr));
                sourceText.setVisibility(View.VISIBLE);
            } else {
                // An index past the end of the list leaves the source line unchanged.
                return;
            }
        }
    }

    /**
     * 同步 LivePlayer 当前 index
     */
    private void syncIndexFromManager() {
        currentIndex = LivePlayer.getInstance().getCurrentIndex();
    }

    /**
     * 选中索引并更新按钮文本与源提示
     * 
     * @param index 要选中的索引
     */
    public void selectIndex(int index) {
        // Does nothing while the panel is hidden or not yet built; show(Channel) recomputes the
        // index itself.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            sourceButton.setText(getTitleForIndex(programGroup.getChannelList(), index + 1));
            currentIndex = index;
            refreshSourceText();
        }
    }

    /**
     * 显示界面并更新显示内容
     * 
     * @param channel Channel
     */
    public void show(Channel channel) {
        // A null argument falls back to LivePlayer's current channel; either way programGroup is
        // replaced before any check.
        if (channel == null) {
            channel = LivePlayer.getInstance().getChannel();
            this.programGroup = channel;
        } else {
            this.programGroup = channel;
        }

        AppLog.logDebug(logTag, "-showView-" + this.programGroup);

        // Nothing is shown without a channel or while LivePlayer reports the logo as shown, though
        // programGroup has already been updated.
        if (programGroup == null || LivePlayer.getInstance().isLogoShown()) {
            return;
        }

        if (rootView == null) {
            createView();
        }

        syncIndexFromManager();// 同步当前播放索引

        sourceButton.setText(buildTitle(programGroup));// 资源
        refreshSourceText();// 信号源信息提示

        // The stored flag on the Channel is refreshed from the repository on each show, so onClick
        // and StoreFocusListener read the saved state.
        if (ChannelCategoryRepository.isChannelStored(context, programGroup.getChannelId())) {// 收藏按钮
            storeButton.setImageResource(R.drawable.store_select);// 收藏图标
            programGroup.setStored(true);
        } else {
            storeButton.setImageResource(R.drawable.store);
            programGroup.setStored(false);
        }

        rootView.setVisibility(View.VISIBLE);

        resetHideTimer();

        // Focus starts on the source button, so left and right switch sources right away.
        sourceButton.requestFocus();

        EventUtils.recordEvent(context, "event_menu", "event_menu");
    }

    /**
     * 页面是否正在显示
     */
    @Override
    public boolean isShown() {
        Log.d(logTag, "-isShow-" + rootView);
        // View.isShown is also false when the view or any ancestor is not visible.
        return rootView != null && rootView.isShown();
    }

    @Override
    public void show() {
        // Reopens for the last programGroup. If that is null, show(Channel) uses LivePlayer's
        // channel instead.
        if (rootView == null || !rootView.isShown()) {
            show(programGroup);
        }
    }

    /**
     * 隐藏页面
     */
    @Override
    public void hide() {
        // Removing message 1 stops a pending timer from hiding again later; message 11 is left to
        // clear the key sequence.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (sourceButton != null) {
            if (sourceButton.hasFocus()) {
                sourceButton.clearFocus();
            }
        }
        if (storeButton != null) {// 收藏按钮
            if (storeButton.hasFocus()) {
                storeButton.clearFocus();
            }
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * 处理按钮点击事件
     */
    @Override
    public void onClick(View v) {

        // A click toggles the stored flag, saves it with AppPrefs.level and refreshes the
        // favourite list. Only adding a favourite is recorded as an event.
        if (v.getId() == storeButton.getId()) {// 点击收藏按钮

            resetHideTimer();// 重置延迟隐藏
            if (programGroup.isStored()) {
                // The button still has focus after the click, so unstoring shows the focus image
                // rather than the plain one.
                storeButton.setImageResource(R.drawable.store_focus);
                // 取消收藏
                programGroup.setStored(false);
                ChannelCategoryRepository.setChannelStored(context, programGroup.getChannelId(), false,
                        AppPrefs.level);
            } else {// 设置收藏
                storeButton.setImageResource(R.drawable.store_select);
                programGroup.setStored(true);
                // 保存收藏标记
                ChannelCategoryRepository.setChannelStored(context, programGroup.getChannelId(), true,
                        AppPrefs.level);
                // 点击收藏按钮记录事件
                EventUtils.recordEvent(context, "event_fun_channel", programGroup.getName());
            }
            // 更新收藏列表数据
            ChannelListView.getInstance().toggleFavorite();

        } else if (v.getId() == leftTip.getId()) {
            // Clicking an arrow tip acts like releasing the left or right key, including the
            // restart of the hide timer.
            resetHideTimer();
            switchChannel(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (v.getId() == rightTip.getId()) {
            resetHideTimer();
            switchChannel(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

}
