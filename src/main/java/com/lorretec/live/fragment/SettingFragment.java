/*
 * Source and favourite menu over the live view. It shows the current channel's source label, such
 * as "源2  [ 3 ]", the origins of that source, a favourite toggle and the app version. It hides
 * itself five seconds after the last interaction through SettingHandler message 1. Left and right
 * on the source button step through the channel's sources with wrap-around and have
 * LiveViewFragment play the chosen one. On the favourite button they instead feed a six-key
 * sequence that swaps fragment 2 for fragment 4. channelIndex is zero-based, while labels use
 * one-based numbers.
 */
package com.lorretec.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 选台菜单界面
 * 
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    final static String TAG = SettingFragment.class.getSimpleName();

    /**
     * 设置界面，根布局视图
     */
    private View rootView = null;

    /**
     * 当前频道的播放源选择按钮
     */
    Button sourceUrlButton = null;

    /**
     * 收藏按钮
     */
    ImageButton storeButton = null;

    /**
     * 应用版本信息
     */
    private TextView versionView = null;

    /**
     * 选中的频道源索引
     */
    private int channelIndex = 0;

    /**
     * 当前频道及播放源
     */
    Channel currentChannel = null;

    /**
     * 左箭头图标
     */
    private ImageView leftTip = null;

    /**
     * 右箭头图标
     */
    private ImageView rightTip = null;

    /**
     * 当前频道播放源的来源
     */
    private TextView fromSourceView = null;

    /**
     * 标记当前频道已经被收藏还是没有被收藏的文字
     */
    TextView storeTextView = null;

    /**
     * 选台菜单界面
     */
    private LinearLayout settingLayout = null;

    /**
     * 来源列表
     */
    List flagList = new ArrayList();

    /**
     * 背景图
     */
    private Bitmap background = null;

    /**
     * 按键序列中当前已匹配到的位置
     */
    int sequenceIndex = 0;

    /**
     * 按键序列常量数组（向右右右，向左左左）
     */
    int[] keySequence = { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT };

    /**
     * 格式化源标签
     *
     * @param index 源索引
     * @param count 源总数
     * @param definition 清晰度
     * @return 格式：(清晰度) 源1  [ 13 ]
     */
    private static String formatSourceLabel(int index, int count, String definition) {
        // Example: index 2, count 5 and an empty definition give "源2  [ 5 ]"; a non-empty
        // definition d is prefixed as "(d) ".
        return (TextUtils.isEmpty(definition) ? "" : ("(" + definition + ") ")) + "源" + index + "  [ " + count + " ]";
    }

    /**
     * Classifies a source by its reported size. Both sides at least 1280 by 720 give the HD
     * string, any other positive size gives the SD string, and null or a non-positive width or
     * height gives "". For example, 1920x1080 is HD and 1280x600 is SD. Needs context, so it only
     * works after onAttach.
     */
    private String getDefinition(PlayStats playStats) {
        if (playStats != null) {
            int widthPixel = playStats.getWidthPixel();
            int heightPixel = playStats.getHeightPixel();
            if (widthPixel > 0 && heightPixel > 0) {
                return (widthPixel >= 1280 && heightPixel >= 720) ? context
                        .getResources().getString(R.string.channellist_HDTV) : context.getResources().getString(
                        R.string.channellist_SDTV);
            }
        }
        return "";
    }

    /**
     * 获取指定源的标签文字
     *
     * @param playStatList 所有源
     * @param index 源索引
     * @return 指定源的标签
     */
    private String getSourceLabel(List playStatList, int index) {
        // index is one-based; 0 and negative values are treated as source 1.
        if (index < 0) {
            index = 0;
        }
        String definition = null;
        // The definition comes from the numbered source (one-based index minus one); past the end
        // no label is added.
        if (playStatList.size() > (index == 0 ? 0 : index - 1)) {
            definition = getDefinition((PlayStats) playStatList.get(index == 0 ? 0 : index - 1));//根据宽高获取分辨率标清或高清
        }
        // The printed number is the same one-based index, with 0 shown as 1. Example: index 3 of 5
        // sources reads the definition of element 2 and prints "源3  [ 5 ]". An empty list gives
        // "源1  [ 0 ]" with no definition.
        return formatSourceLabel((index == 0 ? index + 1 : index), playStatList.size(), definition);//源当前个数和分辨率显示出来
    }

    /**
     * 处理左右键事件，改变左右箭头图标
     */
    void onButtonClickEvent(int action, int keyCode) {
        // Only the arrow images change: key down shows the pressed drawable and key up restores
        // the normal one. Other actions and keys are ignored, and no source is switched here.
        AppLog.logDebug(TAG, "==>buttonClickEvent action:" + action + ", keyCode:" + keyCode);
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

    /**
     * 获取频道当前源的标签
     *
     * @param chn 频道信息
     * @return 选台菜单中源按钮的标题
     */
    private String getSourceText(Channel chn) {
        // Side effect: channelIndex is overwritten with the channel's sort index.
        channelIndex = chn.getSortIndex();
        return getSourceLabel(chn.getChannelList(), channelIndex + 1);//channelIndex+1 数字从1开始 所以加1
    }

    /**
     * 填充来源列表
     */
    private void loadSources() {
        // Fills flagList, which updateFromSource reads; onCreateView calls this before any
        // showView.
        SourceSettings.loadSources(flagList, context);
    }

    /**
     * 检查按键序列，完整输入后切换界面
     */
    final void checkKeySequence(int keyCode) {
        // Advances one key at a time, and any mismatch restarts from 0 without counting the wrong
        // key as a new start. For example, a fourth RIGHT is compared with LEFT and resets to 0.
        // Six matches hide fragment 2, show fragment 4 and reset the position. SettingHandler
        // message 11 also resets it two seconds after the last arrow press.
        if (keyCode == keySequence[sequenceIndex]) {
            sequenceIndex++;
            if (sequenceIndex >= keySequence.length) {
                FragmentNavigator.getInstance().hideFragment(2);
                FragmentNavigator.getInstance().showFragment(4);
                sequenceIndex = 0;
            }
        } else {
            sequenceIndex = 0;
        }
    }

    /**
     * Two-pass decode. The bounds-only pass gives the image size, and inSampleSize is the larger
     * image-to-screen ratio rounded up. Example: 3840x2160 on a 1920x1080 screen gives 2, while a
     * smaller image rounds up to 1, meaning no subsampling. Must run after settingLayout and
     * context are set. If memory runs out, the layout keeps no background instead of crashing.
     */
    private void loadBackground() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_bg, options);
        float scaleHeight = options.outHeight * 1f / displayMetrics.heightPixels;
        float scaleWidth = options.outWidth * 1f / displayMetrics.widthPixels;
        options.inSampleSize = (int) Math.ceil(Float.compare(scaleHeight, scaleWidth) >= 0 ? scaleHeight : scaleWidth);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_bg, options);
            settingLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收选台菜单界面背景图
     */
    private void recycleBackground() {
        // Assumes the background is a BitmapDrawable, as loadBackground sets it. Once recycled,
        // the bitmap's pixels are gone, so the layout must not be drawn afterwards.
        if (settingLayout != null) {
            Drawable background = settingLayout.getBackground();
            if (background != null) {
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                bitmap.recycle();
            }
        }
    }

    /**
     * 5秒后发送隐藏选台菜单的消息
     */
    final void resetTimeout() {
        // Removing the pending message 1 first restarts the countdown instead of adding a second
        // one. The menu therefore hides 5000 ms after the most recent interaction.
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * 更新当前频道播放源的来源
     */
    private void updateFromSource() {
        // The origin line is shown only when AppPrefs.loggingEnabled is set. With no channel, no
        // sources or channelIndex past the end, the view keeps its previous text and visibility.
        if (!AppPrefs.loggingEnabled) {
            fromSourceView.setVisibility(View.INVISIBLE);
        } else if (currentChannel != null && currentChannel.getChannelList().size() > 0
                && channelIndex < currentChannel.getChannelList().size()) {
            int fromSrc = ((PlayStats) currentChannel.getChannelList().get(channelIndex)).getFromSrc();
            String resultFrom = "";
            for (int i = 0; i < this.flagList.size(); i++) {
                // A flag counts only when all of its bits are present in fromSrc. For example,
                // fromSrc 5 matches flags 1 and 4 but not 2 or 6. A flag of 0 always matches.
                boolean selected = (fromSrc & ((SourceInfo) this.flagList.get(i)).getFromSrc()) == ((SourceInfo) this.flagList
                        .get(i)).getFromSrc();
                if (selected) {
                    resultFrom = resultFrom + ((SourceInfo) this.flagList.get(i)).getName();
                    // The separator follows every match except one on the last list entry. A
                    // trailing " , " therefore remains when the last entry does not match, e.g.
                    // only A of A and B gives "A , ".
                    if (i < (this.flagList.size() - 1)) {
                        resultFrom = resultFrom + " , ";
                    }
                }
            }
            resultFrom = resultFrom.trim();
            if (resultFrom.endsWith(",")) {
                // Drops the comma and the space before it, e.g. the trimmed "A ," becomes "A".
                resultFrom = resultFrom.substring(0, (resultFrom.length() - 2));
            }
            fromSourceView.setText(context.getResources().getString(R.string.str_from_src, resultFrom));
            fromSourceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将liveGroupFragment的索引值同步到当前选中的值
     */
    private void syncIndexFromLive() {
        // LiveViewFragment's current index replaces the local one; if that fragment is not found,
        // channelIndex is left unchanged.
        LiveViewFragment lvf = findLiveFragment();
        if (lvf != null) {
            channelIndex = lvf.getCurrentIndex();
        }
    }

    /**
     * 获取电视直播界面
     * 
     * @return 电视直播界面
     */
    private LiveViewFragment findLiveFragment() {
        // Lookup by tag returns null when no fragment with that tag is attached, so callers check
        // for null.
        return (LiveViewFragment) getFragmentManager().findFragmentByTag("liveViewFragment");
    }

    /**
     * 获取电视直播列表界面
     * 
     * @return 电视直播列表界面
     */
    private ChannelListFragment findChannelsFragment() {
        return (ChannelListFragment) getFragmentManager().findFragmentByTag("channelsFragment");
    }

    /**
     * 显示视图
     */
    public void showView() {
        LiveViewFragment lvf = findLiveFragment();
        if (currentChannel == null && lvf != null) {
            Log.i("Decodeurl", "showview---liveviewfragment----" + lvf);
            // getChannel is called for its effect, and its result is not stored here, so
            // currentChannel can still be null below.
            lvf.getChannel();
        }

        AppLog.logDebug(TAG, "-showView-" + currentChannel);
        // The menu is filled and shown only when a channel is set and the start logo is not
        // showing. Otherwise the call does nothing, not even restarting the hide timer.
        if (currentChannel != null && (lvf == null || !lvf.isInitLogoShown())) {
            syncIndexFromLive();
            sourceUrlButton.setText(getSourceText(currentChannel));
            updateFromSource();
            
            // Favourite state is reread from the repository on every show and copied onto the
            // channel, so the button, the label and Channel.isStored agree with storage.
            if(ChannelCategoryRepository.isChannelStored(context, currentChannel.getChannelId()))
            {
            	storeButton.setImageResource(R.drawable.store_select);
            	currentChannel.setStored(true);
            	storeTextView.setText(R.string.txt_no_store);
            }
            else
            {
            	storeButton.setImageResource(R.drawable.store);
            	currentChannel.setStored(false);
            	storeTextView.setText(R.string.txt_store);
            }
            rootView.setVisibility(View.VISIBLE);
            // Showing restarts the hide timer and focuses the source button, so arrow keys switch
            // sources at once.
            resetTimeout();
            sourceUrlButton.requestFocus();
            EventUtils.recordEvent(context, "event_menu", "event_menu");
        }
    }

    /**
     * 设置指定源的标签
     * 
     * @param index 源索引
     */
    public void setSourceIndex(int index) {
        // Updates only while the menu is visible and assumes currentChannel is then set. index is
        // zero-based and shown one-based, e.g. 0 shows 源1.
        if (isVisible()) {
            sourceUrlButton.setText(getSourceLabel(currentChannel.getChannelList(), index + 1));//index+1 数字从1开始 所以加1
            channelIndex = index;
            updateFromSource();
        }
    }

    /**
     * 设置当前选中的频道及频道源信息
     * 
     * @param chnl 频道及频道源信息
     */
    public void setChannel(Channel chnl) {
        currentChannel = chnl;
    }

    /**
     * 切换频道源，根据新源更新选台界面中左右箭头之间的频道源标签，以及频道来源信息
     * 
     * @param switchKey 左右键
     */
    public void switchSource(int switchKey) {
        // Needs at least two sources; with one or none, nothing happens. The index wraps: LEFT at
        // 0 goes to size-1, and RIGHT at size-1 goes to 0, e.g. 2 becomes 0 with 3 sources. Any
        // other key keeps the index but still relabels and replays it.
        if (currentChannel != null && currentChannel.getChannelList().size() > 1) {
            // Stepping starts from LiveViewFragment's current index, not from the last local
            // value.
            syncIndexFromLive();
            //左右键上下一个源
            if (switchKey == KeyEvent.KEYCODE_DPAD_LEFT) {
                channelIndex--;
                if (channelIndex < 0) {
                    channelIndex = currentChannel.getChannelList().size() - 1;
                }
            }
            if (switchKey == KeyEvent.KEYCODE_DPAD_RIGHT) {
                channelIndex++;
                if (channelIndex >= currentChannel.getChannelList().size()) {
                    channelIndex = 0;
                }
            }
            sourceUrlButton.setText(getSourceLabel(currentChannel.getChannelList(), channelIndex + 1));//index+1 数字从1开始 所以加1
            updateFromSource();
            LiveViewFragment lvf = findLiveFragment();
            //播放新的源
            if (lvf != null) {
                // The new zero-based index is passed to changeUrl.
                lvf.changeUrl(channelIndex);
            }
        }
    }

    /**
     * Carries message 1, which hides fragment 2, and message 11, which resets sequenceIndex.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new SettingHandler(this);

    /**
     * Activity上下文
     */
    private Context context = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is needed by getDefinition, loadSources, loadBackground and the repository
        // calls, so those must run after attach.
        context = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the hide timer.
        resetTimeout();
        if (v.getId() == storeButton.getId())
        {
            if (currentChannel != null) {
            	// The button, the Channel flag and the repository are updated together, with
            	// AppPrefs.level passed to storage. Only adding records an event with the channel
            	// name. The colours match StoreFocusListener's focused state: red when stored,
            	// blue when not.
            	if(currentChannel.isStored())
            	{
            		storeButton.setImageResource(R.drawable.store_focus);
            		currentChannel.setStored(false); 
            		ChannelCategoryRepository.setChannelStored(context, currentChannel.getChannelId(), false, AppPrefs.level);
            		storeTextView.setText(R.string.txt_store);
            		storeTextView.setTextColor(Color.rgb(100, 149, 237));//BLUE
            	}
            	else
            	{
            		storeButton.setImageResource(R.drawable.store_select);
            		currentChannel.setStored(true);
            		ChannelCategoryRepository.setChannelStored(context, currentChannel.getChannelId(), true, AppPrefs.level);
            		EventUtils.recordEvent(context, "event_fun_channel", currentChannel.getName());
            		storeTextView.setText(R.string.txt_no_store);
            		storeTextView.setTextColor(Color.RED);
            	}
                
                // The channel list fragment, if present, is told through toggleFavorite.
                ChannelListFragment clf = findChannelsFragment();
                if (clf != null) {
                    clf.toggleFavorite();
                }
            }
        } else if (v.getId() == leftTip.getId()) {
            // Clicking the arrow images switches sources the same way as the arrow keys.
            switchSource(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (v.getId() == rightTip.getId()) {
            switchSource(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadSources();
        // Inflated with a null parent, so layout_ attributes on the root are ignored.
        rootView = inflater.inflate(R.layout.settting, null);
        //当前频道的源按钮
        sourceUrlButton = (Button) rootView.findViewById(R.id.src_url);
        //中间的收藏图片按钮
        storeButton = (ImageButton) rootView.findViewById(R.id.store_channel);
        //下面的收藏文字提示
        storeTextView = (TextView) rootView.findViewById(R.id.txt_store);
        
        // Both buttons share one key listener, which drives the arrow images, source switching and
        // the key sequence.
        sourceUrlButton.setOnKeyListener(keyListener);
        storeButton.setOnKeyListener(keyListener);
        versionView = (TextView) rootView.findViewById(R.id.version);
        settingLayout = (LinearLayout) rootView.findViewById(R.id.setting_view);
        leftTip = (ImageView) rootView.findViewById(R.id.lstip);
        rightTip = (ImageView) rootView.findViewById(R.id.rstip);
        fromSourceView = (TextView) rootView.findViewById(R.id.txt_from_src);
        // Must follow the settingLayout lookup just above.
        loadBackground();

        leftTip.setOnClickListener(this);
        rightTip.setOnClickListener(this);
        PackageInfo packageInfo = OttApplication.packageInfo;
        if (packageInfo != null) {
            versionView.setText("版本号：" + packageInfo.versionName + " [" + packageInfo.versionCode + "]");
        }
        
        // The focus listener recolours the favourite button and restarts the hide timer.
        storeButton.setOnFocusChangeListener(focusListener);
        storeButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * 手动监听所有按键
     */
    private View.OnKeyListener keyListener = new SettingKeyListener(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the bitmap that loadBackground decoded for the layout background.
        recycleBackground();
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }

    View.OnFocusChangeListener focusListener = new StoreFocusListener(this);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again refreshes the labels, the favourite state and the hide timer.
        if (!hidden) {
            showView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // showView runs on every resume, so the menu also refreshes without a hidden-state change.
        showView();
    }
}
