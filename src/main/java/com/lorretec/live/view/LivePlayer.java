/*
 * Plays live TV channels on a SurfaceView and handles the events the inner player sends back. One
 * shared instance exists, set by create and cleared by release, and the inner player is built when
 * the surface is created. setChannel queues a play message. playCurrentUrl then opens the source
 * at the channel's sort index, times each source into a per-URL stats map and arms start and
 * timeout messages. The retry and switching methods move that sort index through the channel's
 * source list and post handler messages, first removing any pending message of the same kind so
 * only the latest request stays queued. The URL, media and broadcast debug lines show only while
 * logging is enabled.
 */
package com.lorretec.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.activity.LogTextAppender;
import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.PlayStats;
import com.lorretec.live.fragment.InfoFragment;
import com.lorretec.live.player.PlayerEventListener;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.view.channellist.ChannelListView;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the inner player is created once the surface exists, and
 * PlayerEventListener so the inner player's info and error events are routed to onPlayerInfo and
 * onPlayerError.
 */
public class LivePlayer implements SurfaceHolder.Callback, PlayerEventListener {

    final String TAG = LivePlayer.class.getSimpleName();
    /**
     * Set by create and nulled by release, so getInstance returns null before the first create and
     * after release.
     */
    static LivePlayer instance = null;
    private static boolean stopped_Tmp = false;
    /**
     * Cleared each time playCurrentUrl starts a source and set when onPlayerInfo receives what ==
     * -1002.
     */
    private static boolean playError = false;
    /**
     * Set only by release.
     */
    private boolean isDestroyed;
    Context context = null;
    private SurfaceView surfaceView = null;
    private RelativeLayout layout = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Null until surfaceCreated or playDirectUrl builds it, and null again after release; most
     * methods that use it check for null first.
     */
    com.lorretec.live.player.LivePlayer player = null;
    /**
     * Current channel; its sort index selects which entry of getChannelList() is played, and
     * getType() records which entry was actually opened.
     */
    Channel channel = null;
    private String playUrl;
    /**
     * Assigned only after a successful open in playCurrentUrl.
     */
    private Channel lastChannel = null;
    TextView searchUrlText = null;
    private TextView showUrlText = null;
    TextView mediaInfoText = null;
    private TextView broadcastInfoText = null;
    private ImageView initLogo = null;
    TextView digitalText = null;
    /**
     * True until the first setChannel call.
     */
    private boolean firstLoad = true;
    /**
     * Source index at which the current search round began; switchNextUrl stops cycling when the
     * next index comes back to it.
     */
    int firstIndex = 0;
    /**
     * True once switchNextUrl has advanced in the current round; together with firstIndex it ends
     * the round after one full lap of the source list.
     */
    private boolean switchingNext = false;
    boolean wasPlayingLast = false;
    private boolean isPlayChannel = true;
    int defaultIndex = 1;
    /**
     * Millisecond timestamp of when statChannel began playing; 0 means no timing has started, and
     * recordChannelTime then records nothing.
     */
    private long channelStartTime = 0;
    /**
     * Raw map from URL string to PlayStats, merged by addPlayStat (load time) and recordPlayStat
     * (stay time).
     */
    HashMap playStats = new HashMap();
    /**
     * Channel that the running timer belongs to; it trails channel by one recordChannelTime call,
     * so a channel switch charges time to the old channel.
     */
    private Channel statChannel = null;
    int retryCount = 0;
    private Toast toast = null;
    OttLiveActivity activity = null;

    /**
     * PlaybackHandler is built with a reference to this object; every schedule method in this
     * class posts one of the what codes below to it.
     */
    private Handler handler;
    /**
     * Message what codes. The same values also serve as the messageType argument of
     * showSearchMessage.
     */
    private final int MSG_SEARCH_FIRST = 1;
    private final int MSG_SEARCH_NEXT = 2;
    private final int MSG_SEARCH_GO = 3;
    private  final int MSG_SEARCH_ERROR = 4;
    private  final int MSG_RESET_PLAYER = 5;
    private  final int MSG_PLAY_ERROR = 6;
    private  final int MSG_CHANGE_URL = 7;
    private  final int MSG_SELECT_DIGITAL = 8;
    private  final int MSG_UNUSED_P = 9; //没有用到
    private  final int MSG_UNUSED_Q = 10; //没有用到
    private  final int MSG_UNUSED_R = 11;//没有用到
    private  final int MSG_CHECK_NETWORK = 16;
    private final  int MSG_SHOW_CHANNEL_BAR = 256;
    private final  int MSG_AUTO_HIDE_CHANNEL_BAR = 257;
    private  final int MSG_DELAY_SWITCH = 18;
    private  final int MSG_SWITCH_AFTER = 19;
    private final  int MSG_CHECK_PLAY = 20;
    private final  int MSG_PLAY_TIMEOUT = 22;
    private final  int MSG_PLAY_START = 23;
    /**
     * Delay of the timeout message that playCurrentUrl re-arms after each open.
     */
    private final  int PLAY_TIMEOUT_MS = 30000;
    /**
     * 1 between startPageStat and endPageStat, otherwise 0, so a page is never ended twice.
     */
    private int playState = 0;
    private final int MSG_HIDE_INFO = 24;
    private final  int MSG_PLAY_CHANNEL = 32;
    private final  int MSG_URLS_LOADED = 33;
    private final int INFO_DELAY_MS = 2000;
    private String pageName;
    private long pageStartTime;
    private String pageTag;
    /**
     * Digits typed on the remote, at most three; a fourth digit starts a new buffer.
     */
    String digitalBuffer = "";
    Field reflectedField = null;
    /**
     * Editable text of the debug view; appendLog writes to it or clears it.
     */
    private Editable logText;

    /**
     * The context must be an OttLiveActivity, because the cast throws otherwise, and the layout
     * must contain every view id looked up here. The surface callback is registered last, so the
     * player is created only after the views are bound.
     */
    public LivePlayer(Context context, SurfaceView surfaceView, RelativeLayout layout) {
        handler = new PlaybackHandler(this);
        activity = (OttLiveActivity) context;
        this.context = context;
        this.layout = layout;
        this.initLogo = (ImageView) layout.findViewById(R.id.init_logo);
        this.searchUrlText = ((TextView) layout.findViewById(R.id.search_url));
        this.showUrlText = ((TextView) layout.findViewById(R.id.show_url));
        this.mediaInfoText = ((TextView) layout.findViewById(R.id.media_info));
        this.broadcastInfoText = ((TextView) layout.findViewById(R.id.broadcast_info));
        this.digitalText = ((TextView) layout.findViewById(R.id.digital));

        this.digitalText.setVisibility(View.INVISIBLE);
        final TextView textView = (TextView) layout.findViewById(R.id.show_debug);

        InfoFragment.clearTexts(searchUrlText, showUrlText, mediaInfoText, broadcastInfoText, digitalText, textView);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 按屏幕尺寸缩放启动图
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first pass with inJustDecodeBounds reads only the image size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.start_logo, options);
        float heightRatio = options.outHeight * 1.0F / metrics.heightPixels;
        float widthRatio = options.outWidth * 1.0F / metrics.widthPixels;
        // The sample size is the ceiling of the larger image-to-screen ratio. For example, a
        // 2000x1000 image on a 1920x1080 screen gives ratios 1.04 and 0.93, so ceil(1.04) = 2 and
        // the image decodes at half size. An image that fits the screen gives a size of 1 or 0,
        // which decodes at full size.
        options.inSampleSize = ((int) Math.ceil(Float.compare(heightRatio, widthRatio) >= 0 ? heightRatio : widthRatio));
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        // An OutOfMemoryError here is caught, so startup continues without the logo bitmap.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.start_logo, options);
            this.initLogo.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        clearText(this.searchUrlText);
        clearText(this.mediaInfoText);
        clearText(this.broadcastInfoText);
        this.retryCount = 0;
        logText = textView.getEditableText();
        textView.setFocusable(false);
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    /**
     * Restarts a 5-second countdown, so each call pushes the hide message later instead of adding
     * a second one.
     */
    final void scheduleHideInfo() {
        handler.removeMessages(MSG_HIDE_INFO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 5000);
    }

    /**
     * Closes the current channel's timing into the stats map, then runs ClearListTask on a new
     * thread. It does nothing when there is no channel.
     */
    private void saveChannelStats() {
        if (this.channel != null) {
            recordChannelTime();
            new Thread(new ClearListTask(this)).start();
        }
    }

    /**
     * Returns the source after the current sort index and wraps to 0. For example, index 2 of 3
     * sources gives 3, which is not less than 3, so the result is 0. With no channel it also
     * returns 0.
     */
    private int nextIndex() {
        int index = 0;
        if (channel != null) {
            int next = channel.getSortIndex() + 1;
            if (next < channel.getChannelList().size()) {
                index = next;
            }
        }
        return index;
    }

    public static LivePlayer getInstance() {
        return instance;
    }

    /**
     * Sets the search label from messageType. The FIRST and ERROR types hide the wait spinner; the
     * NEXT and GO types leave it as it is.
     */
    final void showSearchMessage(int messageType, int index) {
        int j = 0;
        AppLog.i(TAG, "showSearchMsg() type:" + messageType + ", index:" + index);
        if (messageType == MSG_SEARCH_FIRST) {
            this.searchUrlText.setText(this.context.getResources().getString(R.string.check_source_url) + (1 + index));
            showUrlInfo(index);
            this.searchUrlText.setVisibility(View.VISIBLE);
            WaitProgressView.getInstance().setVisibility(View.GONE);
            return ;
        }if (messageType == MSG_SEARCH_NEXT) {
            // The next index wraps to 0 past the end. The label still shows index + 1, while the
            // URL line shows the wrapped index.
            int i = index + 1;
            // With 3 sources and index 2, the label reads 3 and the URL line shows the entry at
            // index 0 as "[1/id]url".
            if (i >= channel.getChannelList().size()) {
                i = 0;
            }
            // An index of -2 or lower makes i negative and leaves j at 0.
            if (i >= 0) {
                j = i;
            }
            this.searchUrlText.setText(this.context.getResources().getString(R.string.check_next_source_url, index + 1));
            showUrlInfo(j);
            this.searchUrlText.setVisibility(View.VISIBLE);
            return ;
        } else if (messageType == MSG_SEARCH_GO) {
            this.searchUrlText.setText(this.context.getResources().getString(R.string.go_source_url) + (1 + index));
            showUrlInfo(index);
            this.searchUrlText.setVisibility(View.VISIBLE);
            return;
        } else if (messageType == MSG_SEARCH_ERROR) {
            // If the player is already playing, the error text is cleared and hidden on a timer
            // instead of being shown.
            if (isPlayerReady()) {
                clearText(this.searchUrlText);
                scheduleHideInfo();
                WaitProgressView.getInstance().setVisibility(View.GONE);
            } else {
                this.searchUrlText.setText(this.context.getResources().getString(R.string.source_url_error));
                this.searchUrlText.setVisibility(View.VISIBLE);
                WaitProgressView.getInstance().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removing pending messages first means only the latest payload is delivered. For example, two
     * setChannel calls within 100 ms play only the second channel id.
     */
    final void sendDelayedMessage(int what, Object obj, int arg1, int arg2, long delay) {
        handler.removeMessages(what);
        Message msg = this.handler.obtainMessage(what);
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Replaces the shared instance; the previous instance is not released here.
     */
    public static void create(Context context, SurfaceView surfaceView, RelativeLayout relativeLayout) {
        instance = new LivePlayer(context, surfaceView, relativeLayout);
    }

    void clearText(TextView textView) {
        if (textView != null) {
            textView.setText(null);
        }
    }

    /**
     * The first stat for a URL is stored as given, and later ones add their okSpend into it.
     */
    @SuppressWarnings("unchecked")
    private void addPlayStat(PlayStats stats) {
        PlayStats saved = (PlayStats) this.playStats.get(stats.getUrl());
        if (saved != null) {
            saved.setOkSpend(saved.getOkSpend() + stats.getOkSpend());
        } else {
            this.playStats.put(stats.getUrl(), stats);
        }
    }

    /**
     * Opens the source at the channel's sort index. It needs a non-null player and channel. An
     * out-of-range index stops the surface and shows the no-source message instead. After opening,
     * it restarts the 30-second timeout and posts the start message.
     */
    void playCurrentUrl(boolean playCurChannel) {
        // The startup logo is dropped as soon as the channel list reports a selection, even if
        // opening fails below.
        if (ChannelListView.getInstance().hasChannelSelected()) releaseLogo();
        if (this.player == null) {
            appendLog("onInfo : playUrl mOTTPlayer is null return" );
            return ;
        }
        playError = false;
        this.isPlayChannel = playCurChannel;
        if ((this.channel.getSortIndex() < 0) || (this.channel.getSortIndex() >= this.channel.getChannelList().size())) {
            this.player.onSurfaceLost();
            this.searchUrlText.setText(this.context.getResources().getString(R.string.no_source_url));
            this.searchUrlText.setVisibility(View.VISIBLE);
            WaitProgressView.getInstance().setVisibility(View.GONE);
            return ;
        }
        int index = this.channel.getSortIndex();
        // Runs before playUrl and type change, so the stay time of the previous source is charged
        // to the previous statChannel before the timer resets.
        recordChannelTime();
        this.playUrl = ((PlayStats) this.channel.getChannelList().get(index)).getUrl();
        AppLog.d(TAG, "==>playUrl() play url:" + this.playUrl + ", isPlayChannel:" + this.isPlayChannel);
        if (TextUtils.isEmpty(this.playUrl)) {
            appendLog("onInfo : playUrl mCurPlayUrl is null return");
           return ;
        }
        showUrlInfo(index);
        this.player.setTestMode(AppPrefs.getMultiPlay(this.context));
        this.player.open(this.playUrl, this.isPlayChannel); //调用播放
        this.lastChannel = this.channel;
        // getType() now marks the source that was actually opened; recordPlayStart and
        // recordChannelTime read it as the list index.
        this.channel.setType(index);
        ChannelBar.getInstance().updateProgramInfo(this.channel);
        // The old timeout is removed so each open has exactly one 30-second window.
        handler.removeMessages(MSG_PLAY_TIMEOUT);
        handler.sendEmptyMessage(MSG_PLAY_START);
        handler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT_MS);
    }

    /**
     * Compares playUrl against each entry's URL and returns false when no URL has been played.
     */
    boolean containsPlayUrl(List list) {
        boolean found = false;
        if (!TextUtils.isEmpty(this.playUrl)) {
            for (int i = 0; i < list.size(); i++) {
                if (this.playUrl.equals(((PlayStats) list.get(i)).getUrl())) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * An existing entry gains the new stay seconds and one more play count; a new entry is stored
     * as given, with its own count unchanged.
     */
    @SuppressWarnings("unchecked")
    private void recordPlayStat(PlayStats stats) {
        PlayStats pstats = (PlayStats) playStats.get(stats.getUrl());
        if (pstats != null) {
            pstats.setStay(pstats.getStay() + stats.getStay());
            pstats.setPlayOkCount(1 + pstats.getPlayOkCount());
        } else {
            this.playStats.put(stats.getUrl(), stats);
        }
    }

    /**
     * Builds "[n/id]url" for the source at index, with n counted from 1. A negative index falls
     * back to the first source. An out-of-range index, an empty list or no channel gives "".
     */
    private String buildUrlInfo(int index) {
        if (channel == null)
            return "";
        if (index < 0) {
            if (channel == null || channel.getChannelList().size() <= 0)
                return "";
            index = 0;
        }
        if (channel.getChannelList().size() <= index)
            return "";
        // For example, index 0 with id 7 gives "[1/7]" followed by the URL.
        return "[" + (index + 1) + "/" + ((PlayStats) channel.getChannelList().get(index)).getId() + "]"
                + ((PlayStats) channel.getChannelList().get(index)).getUrl();
    }

    /**
     * Appends the digit and restarts the 1.2-second selection timer. For example, a buffer of
     * "123" followed by 4 becomes "4".
     */
    private void appendDigit(int digital) {
        Log.d(TAG, "str_number digital:" + digital);
        if (digitalBuffer.length() >= 3) {//限制3个字符
            digitalBuffer = "";
        }
        digitalBuffer += digital;
        digitalText.setText(digitalBuffer);
        digitalText.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_SELECT_DIGITAL);
        handler.sendEmptyMessageDelayed(MSG_SELECT_DIGITAL, 1200);
    }

    /**
     * LoadListTask runs on its own thread, so this returns immediately.
     */
    void startPlayUrlTask(String url) {
        new Thread(new LoadListTask(this, url)).start();
    }

    /**
     * Binds the new player to the surface and registers this object as its listener; without
     * setListener, onPlayerInfo and onPlayerError would never be called.
     */
    private void createPlayer() {
        this.player = new com.lorretec.live.player.LivePlayer();
        this.player.initSurface(this.surfaceView);
        player.setListener(this);
    }

    /**
     * Without a network, it cancels pending check messages, posts the next-source label and an
     * error retry, and shows a toast, then returns false so callers skip their own scheduling.
     */
    private boolean checkNetwork() {
        if (isNetworkAvailable(this.context))
           return true;
        this.handler.removeMessages(MSG_CHECK_PLAY);
        this.handler.removeMessages(MSG_CHECK_NETWORK);
        this.handler.sendEmptyMessage(MSG_SEARCH_NEXT);
        scheduleRetry();
        EventUtils.showToastText(this.context, this.context.getString(R.string.str_no_net));
        return false;
    }

    private boolean isPlayerReady() {
        if (this.player == null)
            return false;
        return this.player.isPlaying();
    }

    /**
     * With a playable source list, it queues MSG_SEARCH_GO after 200 ms and drops queued FIRST and
     * GO messages. Otherwise, if a player exists, it stops the surface and shows the no-source
     * message.
     */
    final void retrySearch() {
        if (channel != null && channel.getSortIndex() >= 0 && channel.getChannelList().size() > 0) {
            this.handler.removeMessages(MSG_SEARCH_FIRST);
            this.handler.removeMessages(MSG_SEARCH_GO);
            this.handler.sendEmptyMessageDelayed(MSG_SEARCH_GO, 200);
        } else if (this.player != null) {
            this.player.onSurfaceLost();
            this.searchUrlText.setText(this.context.getResources().getString(R.string.no_source_url));
            this.searchUrlText.setVisibility(View.VISIBLE);
            WaitProgressView.getInstance().setVisibility(View.GONE);
        }
    }

    /**
     * Records a stay only when the timed source lasted more than 5 seconds, in whole seconds. For
     * example, 12,400 ms becomes 12 and 4,000 ms records nothing. It always moves the timer to the
     * current channel afterwards.
     */
    private void recordChannelTime() {
        long curTime = new Date().getTime();
        if (this.channelStartTime != 0 && this.statChannel != null && this.statChannel.getType() >= 0
                && this.statChannel.getType() < this.statChannel.getChannelList().size()
                && curTime - this.channelStartTime > 5000) {
            PlayStats stats = new PlayStats();
            stats.setUrlRowid(this.statChannel.getId());
            stats.setChannelId(this.statChannel.getChannelId());
            stats.setUrl(((PlayStats) this.statChannel.getChannelList().get(this.statChannel.getType())).getUrl());
            stats.setStay((curTime - this.channelStartTime) / 1000);
            recordPlayStat(stats);
        }
        this.statChannel = this.channel;
        this.channelStartTime = new Date().getTime();
    }

    /**
     * okSpend is the milliseconds from the last recordChannelTime reset to this call, which
     * onPlayerInfo makes when video rendering starts.
     */
    private void recordPlayStart() {
        if ((this.channel != null) && (this.channel.getType() >= 0) && (this.channel.getType() < this.channel.getChannelList().size())) {
            long curTime = new Date().getTime();
            PlayStats stats = new PlayStats();
            stats.setUrlRowid(this.channel.getId());
            stats.setChannelId(this.channel.getChannelId());
            stats.setUrl(((PlayStats) this.channel.getChannelList().get(this.channel.getType())).getUrl());
            stats.setOkSpend(curTime - channelStartTime);
            addPlayStat(stats);
        }
    }

    /**
     * Resets the sort index to 0 and keeps it unless the first source's check state lies outside
     * 200..403. In that case it takes the first source whose state is inside that range. For
     * example, states [0, 500, 200] select index 2, and no match leaves 0. It needs a non-null
     * channel.
     */
    final void searchBestUrl() {
        if (channel.getSortIndex() >= 0 && channel.getChannelList().size() > 0) {
            channel.setSortIndex(0);

            int i = ((PlayStats) channel.getChannelList().get(channel.getSortIndex())).getCheckState();
            if (i < 200 || i > 403) {
                for (int j = 0; j < channel.getChannelList().size(); j++) {
                    int k = ((PlayStats) channel.getChannelList().get(j)).getCheckState();
                    if (k >= 200 && k <= 403) {
                        channel.setSortIndex(j);
                        break;
                    }
                }
            }
            // Starts a new switching round at the chosen index.
            this.firstIndex = channel.getSortIndex();
            this.switchingNext = false;
            AppLog.i(TAG, "907635 searchBestUrl() UrlIndex:" + channel.getSortIndex() + ", firstIndex:" + this.firstIndex);
        }
    }

    /**
     * Does nothing when checkNetwork fails or there is no channel. Otherwise it shows the
     * next-source label and queues one MSG_CHECK_PLAY after 1 second.
     */
    final void scheduleUrlCheck() {
        if (checkNetwork() && channel != null) {
            showSearchMessage(MSG_SEARCH_NEXT, channel.getSortIndex());
            handler.removeMessages(MSG_CHECK_PLAY);
            handler.sendEmptyMessageDelayed(MSG_CHECK_PLAY, 1000);
        }
    }

    /**
     * Selects a source by hand. It needs a non-null player when a channel is set, because
     * isPlaying is called. The chosen index becomes the start of a new round, and the actual
     * change runs 1 second later through MSG_CHANGE_URL, replacing any pending one.
     */
    public void changeUrl(int index) {
        if (channel != null) {
            this.handler.removeMessages(MSG_CHECK_PLAY);
            this.wasPlayingLast = this.player.isPlaying();
            this.firstIndex = index;
            AppLog.d(TAG, "===>changUrl() index:" + index + ", firstIndex:" + this.firstIndex);
            scheduleHideInfo();
            this.channel.setSortIndex(index);
            showSearchMessage(MSG_SEARCH_FIRST, index);
            this.handler.removeMessages(MSG_CHANGE_URL);
            this.handler.sendEmptyMessageDelayed(MSG_CHANGE_URL,1000);
            EventUtils.recordEvent(this.context, "event_switch_source", this.channel.getName());
        }
    }

    /**
     * Every event except what == 705 is logged. Each event code has its own action: retry, reset,
     * cancel the reset, check the next source, or show a media-info line.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onPlayerInfo(MediaPlayer mp, int what, int extra) {
        if (what != 705) {
            logPlayerEvent(mp, what, extra, 0);
        }
        switch (what) {
            case -1002://断网 服务器断开连接
                playError = true;
                handler.sendEmptyMessage(MSG_SEARCH_NEXT);
                clearText(mediaInfoText);
                clearText(broadcastInfoText);
                handler.removeMessages(MSG_RESET_PLAYER);
                scheduleRetry();
                releaseLogo();
                break ;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                AppLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:" + extra);
                showMediaInfo("MEDIA_INFO_VIDEO_RENDERING_START");
                releaseLogo();
                recordPlayStart();
                break ;
            case -810002:
                AppLog.d(TAG, "notify info PLAY_TIMEOUT try to get ready next url");
                return;
            case -810001:
                scheduleRetry();
                return;
            case -810000:
                scheduleReset();
                return;
            case -810005:
                handler.removeMessages(MSG_RESET_PLAYER);
                return;
            case -810006:
                AppLog.d(TAG, "CHANGE_PLAY_NEXT_URL_MSG  try to get ready next url");
                // For IO and server-died extras, the MediaPlayer is released while the surface is
                // hidden, and then the surface is shown again. Exceptions are swallowed so the URL
                // check below still runs.
                if(extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED){
                    //这里需要 先移除掉
                    try {

                        surfaceView.setVisibility(View.GONE);
                        mp.setDisplay(null);
                        mp.release();
                        AppLog.d(TAG, "MEDIA_ERROR_IO release mp:" + mp);
                        surfaceView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                scheduleUrlCheck(); //进行检测，进行重试
                return ;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                AppLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:" + extra);
                showMediaInfo("MEDIA_INFO_NOT_SEEKABLE");
                return;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                AppLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:" + extra);
                showMediaInfo("MEDIA_INFO_BAD_INTERLEAVING");
                return;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                AppLog.d(TAG, "MEDIA_INFO_UNKNOWN:" + extra);
                ((Activity) context).getWindowManager().getDefaultDisplay();
                showMediaInfo("MEDIA_INFO_UNKNOWN");
                return;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                AppLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING" + extra);
                showMediaInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING");
                return;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showMediaInfo("MEDIA_INFO_BUFFERING_START");
                return;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                showMediaInfo("MEDIA_INFO_BUFFERING_END");
                // Buffering end also posts the next-source search label.
                handler.sendEmptyMessage(MSG_SEARCH_NEXT);
                return;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                AppLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:" + extra);
                showMediaInfo("MEDIA_INFO_METADATA_UPDATE");
                return;
            default:
                break;
        }
    }

    /**
     * A type of 0 logs an info event; any other type logs an error event.
     */
    final void logPlayerEvent(MediaPlayer player, int eventType, int eventCode, int type) {
        if (type == 0) {
            appendLog("onInfo : " + com.lorretec.live.server.PlayerListener.getEventName(eventType) + ":" + eventType + "," + eventCode + "," + player);
        } else {
            appendLog("onError : " + com.lorretec.live.server.PlayerListener.getErrorName(eventType) + ":" + eventType + "," + eventCode + "," + player);
        }
    }

    /**
     * Saves the old channel's stats and shows the channel bar every time. Playback restarts only
     * for a different channel id or when nothing is playing, so choosing the channel already
     * playing does not reload it. The argument must be non-null.
     */
    public void setChannel(Channel channel) {
        saveChannelStats();
        ChannelBar.getInstance().showChannel(channel);
        notifyActivity(0);
        firstLoad = false;
        if ((this.channel == null) || (!this.channel.getChannelId().equals(channel.getChannelId())) || (!isPlayerReady())) {
            this.channel = channel;
            WaitProgressView.getInstance().setVisibility(View.VISIBLE);
            clearText(this.searchUrlText);
            scheduleHideInfo();
            // Sent through sendDelayedMessage, so rapid channel changes within 100 ms collapse
            // into one play.
            sendDelayedMessage(MSG_PLAY_CHANNEL, this.channel.getChannelId(), 0, 0, 100);
        }
    }

    /**
     * When logging is off, the log is cleared instead, so turning logging off empties the debug
     * view on the next message.
     */
    final void appendLog(Object message) {
        if (logText != null) {
            if (AppPrefs.loggingEnabled) {
                LogTextAppender.appendLogTrimmed(logText, String.valueOf(message), 1024);
            } else
                logText.clear();
        }
    }

    /**
     * Plays a raw URL outside any channel. Setting channel to null makes the channel-based methods
     * treat this as no channel. It creates the player if needed and reuses the isPlayChannel value
     * from the last playCurrentUrl.
     */
    public void playDirectUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            EventUtils.showToastText(this.context, this.context.getString(R.string.txt_play_url_not_null));
            return ;
        }
        channel = null;
        playUrl = url;
        AppLog.d(TAG, "playDirectUrl()===> play url:" + url);
        showUrl(url);
        if (this.player == null) {
            createPlayer();
        }
        this.player.setTestMode(AppPrefs.getMultiPlay(context));
        this.player.open(url, isPlayChannel);
    }

    /**
     * Returns false with a null context or when there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns false for the handled navigation keys (up, down, center, enter, menu) and true for
     * everything else, including digits and key-up events. Up moves to the next channel and down
     * to the previous one, and only when the list is non-empty.
     */
    public boolean dispatchKey(KeyEvent keyEvent) {
        boolean result = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchKeyEvent ACTION_DOWN :" + keyEvent.getKeyCode());
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // The key codes KEYCODE_0..KEYCODE_9 are consecutive, so subtracting KEYCODE_0
                    // turns them into the digits 0..9.
                    this.appendDigit(keyEvent.getKeyCode() - KeyEvent.KEYCODE_0);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (ChannelListView.getInstance().getChannels() != null && ChannelListView.getInstance().getChannels().size() > 0) {
                        clearText(this.searchUrlText);
                        scheduleHideInfo();
                        ChannelListView.getInstance().nextChannel();
                    }
                    return result;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (ChannelListView.getInstance().getChannels() != null && ChannelListView.getInstance().getChannels().size() > 0) {
                        clearText(this.searchUrlText);
                        scheduleHideInfo();
                        ChannelListView.getInstance().previousChannel();
                    }
                    return result;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    ChannelListView.getInstance().showChannelList(this.channel);
                    return result;
                case KeyEvent.KEYCODE_MENU:
                    ProgramListView.getInstance().show(this.channel);
                    return result;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Only one error message can be pending at a time.
     */
    public void scheduleRetry() {
        handler.removeMessages(MSG_PLAY_ERROR);
        handler.sendEmptyMessage(MSG_PLAY_ERROR);
    }

    public void showUrlInfo(int index) {
        showUrl(buildUrlInfo(index));
    }

    /**
     * Only logs and shows a media-info line for known error codes; it does no recovery of its own,
     * and unknown codes just return.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onPlayerError(MediaPlayer mp, int what, int extra) {
        logPlayerEvent(mp, what, extra, 1);
        switch (what) {
            default:
                return;
            case MediaPlayer.MEDIA_ERROR_IO:
                showMediaInfo("MEDIA_ERROR_IO");
                AppLog.e(TAG, "notifyError MEDIA_ERROR_IO extra:" + extra + "===> reset MediaPlayer ");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                AppLog.e(TAG, "notifyError MEDIA_ERROR_SERVER_DIED:" + extra);
                showMediaInfo("MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                AppLog.e(TAG, "notifyError MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:" + extra);
                showMediaInfo("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                AppLog.e(TAG, "notifyError MEDIA_ERROR_TIMED_OUT:" + extra);
                showMediaInfo("MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                AppLog.e(TAG, "notifyError MEDIA_ERROR_MALFORMED:" + extra);
                showMediaInfo("MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                AppLog.e(TAG, "notifyError MEDIA_ERROR_UNSUPPORTED:" + extra);
                showMediaInfo("MEDIA_ERROR_UNSUPPORTED");
                return;
        }
    }

    /**
     * With logging off, it clears the URL line; any exception from setText is printed and ignored.
     */
    public void showUrl(String text) {
        if (AppPrefs.loggingEnabled)
            try {
                this.showUrlText.setText(text);
                this.showUrlText.setVisibility(View.VISIBLE);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        clearText(this.showUrlText);
    }

    /**
     * Only one reset message can be pending at a time.
     */
    public void scheduleReset() {
        handler.removeMessages(MSG_RESET_PLAYER);
        handler.sendEmptyMessage(MSG_RESET_PLAYER);
    }

    /**
     * Only type 0 has an effect: it registers this player with the activity.
     */
    public void notifyActivity(int type) {
        if (type == 0) {
            this.activity.setPlayerView(this);
        }
    }

    public void showBroadcastInfo(String text) {
        if (AppPrefs.loggingEnabled) {
            this.broadcastInfoText.setText(text);
            this.broadcastInfoText.setVisibility(View.VISIBLE);
            return;
        }
        clearText(this.broadcastInfoText);
    }

    /**
     * pageStartTime is set 30,000 ms in the past, so the recorded duration includes an extra 30
     * seconds. For example, ending 10 seconds later records 40,000 ms. The event tag is the
     * channel name and the URL joined by "#".
     */
    public void startPageStat() {
        if (this.channel != null) {
            pageName = this.channel.getName();
            StatService.onPageStart(this.context, this.pageName);
            MobclickAgent.onPageStart(this.pageName);
            this.playState = 1;
            this.pageStartTime = (System.currentTimeMillis() - 30000);
            this.pageTag = (this.pageName + "#" + this.playUrl);
            EventUtils.beginEvent(this.context, "event_play_time",
                    this.pageTag);
        }
    }

    public void showMediaInfo(String text) {
        if (AppPrefs.loggingEnabled) {
            this.mediaInfoText.setText(text);
            this.mediaInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while playState is 1, then resets it; a duration of zero or less is not recorded.
     */
    public void endPageStat() {
        if (this.playState == 1) {
            StatService.onPageEnd(this.context, this.pageName);
            MobclickAgent.onPageEnd(this.pageName);
            this.playState = 0;
            EventUtils.endEvent(this.context, "event_play_time",
                    this.pageTag);
            long l = System.currentTimeMillis() - this.pageStartTime;
            if (l > 0L)
                EventUtils.recordEventDuration(this.context, "event_play_time",
                        this.pageTag, l);
        }
    }

    /**
     * Replays the current channel id after 10 ms, replacing any pending play message.
     */
    public void retryPlay() {
        if (this.channel != null) {
            this.sendDelayedMessage(MSG_PLAY_CHANNEL, this.channel.getChannelId(), 0, 0, 10);
        }
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Works only once: the field is cleared first, so later calls find null and do nothing. It
     * recycles the logo's bitmap, which requires a BitmapDrawable, removes the view from its
     * parent and then shows the channel bar.
     */
    public void releaseLogo() {
        ImageView logo = this.initLogo; this.initLogo = null;
        Drawable drawable;
        if (logo != null) {
            drawable = logo.getDrawable();
            if (drawable != null) {
                logo.setVisibility(View.GONE);
                logo.setImageDrawable(null);
                ((BitmapDrawable) drawable).getBitmap().recycle();
                System.gc();
            }
            ((ViewGroup) logo.getParent()).removeView(logo);
            ChannelBar.getInstance().show();
        }
    }

    /**
     * False once releaseLogo has run.
     */
    public boolean isLogoShown() {
        ImageView logo = initLogo;
        if (logo != null) {
            return logo.isShown();
        }
        return false;
    }

    /**
     * Moves to the next source unless a full lap has been made. For example, with 3 sources and
     * firstIndex 1, calls go to 2 and then 0, and the next one returns to 1 with switchingNext
     * set. It then shows the error, resets the flag and queues MSG_DELAY_SWITCH after 15 seconds.
     */
    public void switchNextUrl() {
        if (!isAutoSwitchEnabled()) {
            appendLog("onInfo: Automatic switching source is not open");
            return;
        }
        if (this.channel == null) {
            appendLog("onInfo: switchingNextUrl curChannel is null");
            return;
        }
        if (this.player == null) return;
        AppLog.d(TAG, "changNextUrl() index:" + "" + ", firstIndex:" + this.firstIndex);
        int index = nextIndex();
        if ((index == this.firstIndex) && (this.switchingNext)) {
            this.switchingNext = false;
            showSearchMessage(MSG_SEARCH_ERROR, index);
            this.handler.sendEmptyMessageDelayed(MSG_DELAY_SWITCH, 15000);
        } else {
            this.switchingNext = true;
            this.channel.setSortIndex(index);
            this.handler.removeMessages(MSG_SEARCH_FIRST);
            this.handler.removeMessages(MSG_CHANGE_URL);
            clearText(this.searchUrlText);
            scheduleHideInfo();
            // Keeps the program list's selection in step with the new source index.
            if (ProgramListView.getInstance() != null)
                ProgramListView.getInstance().selectIndex(index);
            showSearchMessage(MSG_SEARCH_FIRST, index);
            this.handler.removeMessages(MSG_SWITCH_AFTER);
            // The switch runs 1 second later through MSG_SWITCH_AFTER, and any queued FIRST and
            // CHANGE_URL messages are dropped first.
            this.handler.sendEmptyMessageDelayed(MSG_SWITCH_AFTER, 1000L);
        }
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Only refreshes the URL line; nothing is reopened.
     */
    public void reloadCurrentUrl() {
        if (channel != null)
            showUrlInfo(this.channel.getSortIndex());
    }

    /**
     * With no channel, it returns 0, the same value as the first source.
     */
    public int getCurrentIndex() {
        if (channel == null)
            return 0;
        return channel.getSortIndex();
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * Closes the player before flushing stats and ending page tracking. Removing all handler
     * messages stops any queued play or retry from running after release, and clearing instance
     * makes getInstance return null.
     */
    public void release() {
        AppLog.v(TAG,"exit...");
        if (player != null) {
            player.close();
        }
        saveChannelStats();
        releaseLogo();
        endPageStat();
        playState = 0;
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);

        playUrl = null;

        player = null;
        surfaceView = null;

        instance = null;
        channel = null;
    }

    public void stopPlayer() {
        if (this.player!=null) {
            this.player.onSurfaceLost();
        }
    }

    /**
     * Reads the auto-switch preference on every call; switchNextUrl does nothing while it is off.
     */
    public boolean isAutoSwitchEnabled() {
        return AppPrefs.getChangeUrl(this.context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Creates a new player each time the surface is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        createPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
