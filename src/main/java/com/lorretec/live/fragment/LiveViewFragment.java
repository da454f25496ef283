/*
 * Plays live TV channels on a shared surface. It picks a source url for the current channel, opens
 * it in a LivePlayer, and reacts to player info and error callbacks by showing status text,
 * retrying or moving on to the next source. Timed work runs as mOttHandler messages, and most
 * posting paths cancel a pending message of the same code first, so repeated triggers restart a
 * delay instead of stacking. The channel's sort index picks the source to open and its type
 * records the source last opened, which the statistics helpers read to credit start-up time and
 * viewing time per url into playStatMap. Key events drive group navigation, number entry and
 * menus, and onStop ends statistics, closes the player and drops all pending messages.
 */
package com.lorretec.live.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.activity.LogTextAppender;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.appliction.OttApplication;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.PlayStats;
import com.lorretec.live.player.LivePlayer;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.player.PlayerEventListener;
import com.lorretec.live.server.PlayerListener;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.ConfigCache;
import com.lorretec.live.util.EventUtils;
import com.lorretec.live.util.ViewVisibility;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback only so it can create the player once a surface exists;
 * surfaceChanged and surfaceDestroyed do nothing here.
 */
public class LiveViewFragment extends Fragment implements SurfaceHolder.Callback, PlayerEventListener {
	final String logTag = LiveViewFragment.class.getSimpleName();
	private SurfaceView mSurfaceView = null;
	private View mContentView = null;
	private SurfaceHolder mSurfaceHolder = null;
	LivePlayer mOTTPlayer = null;
	Channel mChannel = null;
	TextView mSearchUrlText = null;
	private TextView mShowUrlText = null;
	TextView mMediaInfoText = null;
	private TextView mBroadcastInfoText = null;
	private ImageView mInitLogo = null;
	private ImageView mGestureLogo = null;
	private TextView mSimpleDigitalText = null;
	private TextView mSimpleNoDigitalText=null;
	/**
	 * isFullScreenState and the other static flags below belong to the class, so every instance of
	 * this fragment shares them instead of keeping its own copy.
	 */
	private static boolean isFullScreenState = false;
	LinearLayout mSimpleDigitalLayout = null;
	TextView mToTimeText = null;
	private ImageButton mLockImgBtn;
	private static boolean isPlayerRunning = false;
	private static int digitInputMode = 0;
	private static int defaultDigitMode = 1;
	/**
	 * Stays true until the first call to setChannel.
	 */
	private boolean isFirstStart = true;
	/**
	 * Source index where the current search lap began; searchBestUrl and changeUrl set it, and
	 * switchNextUrl compares the next index against it.
	 */
	int firstIndex = 0;
	/**
	 * Set once switchNextUrl has taken a step in the current lap, so coming back to firstIndex
	 * with this flag set means every source was tried.
	 */
	private boolean hasLastTestAgainFlag = false;
	boolean onPauseFlag = false;
	/**
	 * Stored by playCurrentUrl and reused unchanged by playDirectUrl; it also decides whether
	 * startStatPage and endStatPage report page analytics.
	 */
	private boolean isPlayChannelUrl = true;
	int displayMode = 1;
	/**
	 * Wall-clock time in ms of the last recordPlayTime call, used as the base for both stay time
	 * and start-up time.
	 */
	private long switchChannelTime = 0;
	/**
	 * Keyed by url string; the first PlayStats seen for a url is stored as is, and later reports
	 * for that url are merged into it.
	 */
	HashMap playStatMap = new HashMap();
	/**
	 * The Channel that was current at the last recordPlayTime call; its type identifies which of
	 * its urls was being watched.
	 */
	private Channel prevChannelIndexInfo = null;
	int digitalInputCount = 0;
	private Editable debugEditable;
	private String mCurPlayUrl;
	Runnable pendingRunnable;
	private String currentPage;
	private Toast toast = null;
	private long lastPageStartTime;
	private String actionObject;
	private LogoChangeObserver logoObserver = null;
	private boolean isNumberInput = false;
	/**
	 * Message codes posted to mOttHandler; the handler decides what each one does.
	 */
	private final int CHECK_SOURCE_URL_MSG = 1;
	private final int SHOW_LOADING_MSG = 2;
	private final int GO_SOURCE_URL_MSG = 3;
	private final int SOURCE_URL_ERROR_MSG = 4;
	private final int PLAY_ERROR_MSG = 5;
	private final int RESET_PLAY_STATUS_MSG = 6;
	private final int CHANGE_PLAY_URL_MSG = 7;
	private final int HIDE_SIMPLE_DIGITAL_MSG = 8;
	private final int HIDE_SIMPLE_NO_DIGITAL_MSG = 9;
	private final int HIDE_TIP_TXT_MSG = 10;
	private final int HIDE_MEDIA_INFO_MSG = 11;
	private final int HIDE_SEARCH_URL_MSG = 16;
	private final int SHOW_BUFFER_START_MSG = 256;
	private final int SHOW_HINT_MSG = 257;
	private final int CHANGE_NEXT_PLAY_URL_MSG = 18;
	private final int CHECK_NEXT_URL_MSG = 19;
	private final int CHECK_AGAIN_MSG = 20;
	private final int PLAY_TIMEOUT_MSG = 22;
	private final int START_PLAY_MSG = 23;
	/**
	 * Serves as both the delay before message 22 and the amount startStatPage subtracts from the
	 * start time.
	 */
	private final int TIME_OUT_MILLS = 30000;
	/**
	 * 1 while a statistics page is open and 0 otherwise, so endStatPage closes each page only
	 * once.
	 */
	private int playState = 0;
	private final int HIDE_TOAST_MSG = 24;
	private final int LOAD_CHANNEL_MSG = 32;
	private final int UPDATE_LOGO_MSG = 33;
	private final int REFRESH_BROADCAST_INFO_MSG = 36;
	boolean isError = false;
	boolean isPaused = false;
	boolean isStopped = false;
	/**
	 * All timed UI and retry steps go through this handler; onStop removes everything queued on
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mOttHandler = new LiveViewHandler(this);
	/**
	 * Digits typed so far, at most three before the next digit starts a fresh number.
	 */
	String mStringBuffer = "";
	Field field = null;

	// Prefers a source with a response code in 200..403, then the url that last played for this channel.
	final void searchBestUrl() {
		// A negative sort index or an empty source list returns at once, leaving firstIndex
		// unchanged as well.
		if (mChannel.getSortIndex() < 0 || mChannel.getChannelList().size() <= 0)
			return;

		// Source 0 is kept if its check state lies in 200..403; otherwise the first source in
		// range wins, and the index stays 0 if none is in range. Example: states [500, 0, 200]
		// give index 2.
		mChannel.setSortIndex(0);
		int rcode = ((PlayStats) mChannel.getChannelList().get(mChannel.getSortIndex())).getCheckState();
		if ((rcode < 200) || (rcode > 403)) {
			for (int j = 0; j < mChannel.getChannelList().size(); ++j) {
				rcode = ((PlayStats) mChannel.getChannelList().get(j)).getCheckState();
				if ((rcode >= 200) && (rcode <= 403)) {
					mChannel.setSortIndex(j);
					break;
				}
			}
		}

		// The url cached for this channel overrides the status choice only if it differs from
		// source 0's url and is still in the list; if it equals source 0's url, the status choice
		// stands.
		String lastUrl = (String) OttApplication.cache.get(mChannel.getChannelId());
		if ((!(TextUtils.isEmpty(lastUrl))) && (!(lastUrl.equals(((PlayStats) mChannel
				.getChannelList().get(0)).getUrl())))) {
			for (int j = 0; j < mChannel.getChannelList().size(); ++j) {
				if (lastUrl.equals(((PlayStats) mChannel.getChannelList().get(j)).getUrl())) {
					mChannel.setSortIndex(j);
					AppLog.logDebug(this.logTag,
							"searchBestUrl last play url index:" + j);
					break;
				}
			}

		}

		// A new lap starts at the chosen index with the flag cleared, so switchNextUrl must take a
		// full lap before it reports failure.
		this.firstIndex = mChannel.getSortIndex();
		this.hasLastTestAgainFlag = false;
		AppLog.logInfo(this.logTag, "907635 searchBestUrl() UrlIndex:"
				+ this.mChannel.getSortIndex() + ", firstIndex:" + this.firstIndex);
	}

	final void scheduleRetry() {
		// When offline, ensureNetwork has already reset the state and shown a toast, so nothing
		// more is scheduled.
		if (!(ensureNetwork()))
			return;

		if (mChannel == null)
			return;

		// Type 2 labels the source after the current one.
		showSearchMessage(2, mChannel.getSortIndex());
		// Any earlier pending retry is replaced, so calls within one second leave a single retry
		// queued.
		mOttHandler.removeMessages(CHECK_AGAIN_MSG);
		mOttHandler.sendEmptyMessageDelayed(CHECK_AGAIN_MSG, 1000L);
	}

	final void scheduleHideTimer() {
		// Each call pushes the hide deadline 5 s past the latest call.
		mOttHandler.removeMessages(HIDE_TOAST_MSG);
		mOttHandler.sendEmptyMessageDelayed(HIDE_TOAST_MSG, 5000L);
	}

	private void recordPlayStatAsync() {
		if (mChannel == null)
			return;

		// The time on the url being watched is credited before the save thread starts, so it is
		// included in what SavePlayStatsTask sees.
		recordPlayTime();
		new Thread(new SavePlayStatsTask(this)).start();
	}

	final void checkSourceAvailable() {
		if ((mChannel != null) && (mChannel.getSortIndex() >= 0)
				&& (mChannel.getChannelList().size() > 0)) {
			// Pending messages 1 and 3 are dropped and message 3 is posted after 200 ms, so calls
			// close together collapse into one.
			mOttHandler.removeMessages(CHECK_SOURCE_URL_MSG);
			mOttHandler.removeMessages(GO_SOURCE_URL_MSG);
			mOttHandler.sendEmptyMessageDelayed(GO_SOURCE_URL_MSG, 200L);
		} else if (mOTTPlayer != null) {
			mOTTPlayer.onSurfaceLost();
			mSearchUrlText.setText(getActivity().getResources().getString(
					R.string.no_source_url));
			mSearchUrlText.setVisibility(View.VISIBLE);
			FragmentNavigator.getInstance().hideWaitProgress();
		}
	}

	/**
	 * Wraps past the last source back to 0. Example: 3 sources at index 2 give 0. A null channel
	 * also gives 0.
	 */
	private int nextUrlIndex() {
		int index = 0;
		if (mChannel != null) {
			index = mChannel.getSortIndex() + 1;
			if (index >= mChannel.getChannelList().size()) {
				index = 0;
			}
		}
		return index;
	}

	/**
	 * Looked up by tag, so this returns null while that fragment is not added; the two finders
	 * below work the same way.
	 */
	final ChannelBarFragment findViewBarFragment() {
		return (ChannelBarFragment) getFragmentManager().findFragmentByTag(
				"viewBarFragment");
	}

	final SettingFragment findSettingFragment() {
		return (SettingFragment) getFragmentManager().findFragmentByTag(
				"settingFragment");
	}

	final ChannelListFragment findChannelsFragment() {
		return (ChannelListFragment) getFragmentManager().findFragmentByTag(
				"channelsFragment");
	}

	void showSearchMessage(int type, int index) {
		AppLog.logInfo(this.logTag, "showSearchMsg() type:" + type + ", index:"
				+ index);
		mSearchUrlText.setVisibility(View.VISIBLE);
		int logo = 0;
		// Type 1 appends the 1-based number to the check text, labels that source and hides the
		// wait progress.
		if (type == 1) {
			logo = index + 1;
			mSearchUrlText.setText(getActivity().getResources().getString(
					R.string.check_source_url)
					+ logo);
			showChannelLabel(index);
			FragmentNavigator.getInstance().hideWaitProgress();
		} else if (type == 2) {
			// Type 2 shows the current 1-based number but labels the next source. Example: 3
			// sources at index 2 show "3" and label source 0.
			logo = index + 1;
			if (logo >= mChannel.getChannelList().size()) {
				logo = 0;
			}
			if (logo < 0)
				logo = 0;
			mSearchUrlText.setText(getActivity().getResources().getString(
					R.string.check_next_source_url, Integer.valueOf(index + 1)));
			index = logo;
			showChannelLabel(index);
		} else if (type == 3) {
			mSearchUrlText.setText(getActivity().getResources().getString(
					R.string.go_source_url)
					+ (index + 1));
			showChannelLabel(index);
		} else if (type == 4) {
			if (isPlayerPlaying()) {
				clearText(mSearchUrlText);
				scheduleHideTimer();
				FragmentNavigator.getInstance().hideWaitProgress();
			} else {
				mSearchUrlText.setText(getActivity().getResources().getString(
						R.string.source_url_error));
				FragmentNavigator.getInstance().hideWaitProgress();
			}
		}
	}

	/**
	 * Replaces any pending message of this code with one due after delayMills.
	 */
	void sendDelayedMessage(int message, long delayMills) {
		mOttHandler.removeMessages(message);
		mOttHandler.sendEmptyMessageDelayed(message, delayMills);
	}

	/**
	 * Like sendDelayedMessage, but the posted message carries obj, arg1 and arg2.
	 */
	final void sendMessageWithObj(int message, Object obj, int arg1, int arg2,
			long delayMills) {
		mOttHandler.removeMessages(message);
		Message msg = mOttHandler.obtainMessage(message);
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mOttHandler.sendMessageDelayed(msg, delayMills);
	}

	private void loadImageResource(ImageView view, int resid) {
		if (view != null) {
			DisplayMetrics metrics = getActivity().getResources()
					.getDisplayMetrics();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image size, so the sample size can be chosen before
			// any pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getActivity().getResources(), resid,
					options);
			// The larger of the two size ratios, rounded up, becomes the sample size. Example: a
			// 1920x1080 image on a 1280x720 screen gives ratios 1.5 and 1.5, so the sample size is
			// 2.
			float heightRatio = options.outHeight * 1.0F
					/ metrics.heightPixels;
			float widthRatio = options.outWidth * 1.0F / metrics.widthPixels;
			options.inSampleSize = (int) Math.ceil(Float.compare(heightRatio,
					widthRatio) >= 0 ? heightRatio : widthRatio);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inDither = false;
			// An OutOfMemoryError from the full decode is caught and printed, leaving the view's
			// current image unchanged.
			try {
				view.setImageBitmap(BitmapFactory.decodeResource(
						getActivity().getResources(), resid, options));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null view is ignored.
	 */
	void clearText(TextView text) {
		if (text != null)
			text.setText(null);
	}

	/**
	 * Adds okSpend into the existing entry for the url; a url not yet in the map is stored with
	 * the given object.
	 */
	private void addToPlayStat(PlayStats stats) {
		PlayStats existing = (PlayStats) this.playStatMap.get(stats.getUrl());
		if (existing != null) {
			existing.setOkSpend(existing.getOkSpend() + stats.getOkSpend());
		} else {
			this.playStatMap.put(stats.getUrl(), stats);
		}
	}

	/**
	 * True only when mCurPlayUrl is non-empty and equals some url in the list, so an empty list or
	 * no current url gives false.
	 */
	boolean containsPlayUrl(List<PlayStats> list) {
		boolean flag = false;
		if (!TextUtils.isEmpty(this.mCurPlayUrl)) {
			for (PlayStats stats : list)
				if (this.mCurPlayUrl.equals(stats.getUrl())) {
					flag = true;
					break;
				}
		}
		return flag;
	}

	/**
	 * Adds the stay and increments playOkCount on the existing entry; a first report is stored as
	 * is, with whatever count it carries.
	 */
	private void accumulatePlayStat(PlayStats stats) {
		PlayStats existing = (PlayStats) this.playStatMap.get(stats.getUrl());
		if (existing != null) {
			existing.setStay(existing.getStay() + stats.getStay());
			existing.setPlayOkCount(existing.getPlayOkCount() + 1);
		} else {
			this.playStatMap.put(stats.getUrl(), stats);
		}
	}

	void playCurrentUrl(boolean isPlayChannelUrl) {
		if (mOTTPlayer == null) {
			logDebug("onInfo : playUrl mOTTPlayer is null return");
			return;
		}

		// Cleared here and set again when the player reports -1002 in onPlayerInfo.
		isPlayerRunning = false;
		this.isPlayChannelUrl = isPlayChannelUrl;
		// An invalid index stops the surface, shows the no-source text and resets the play state
		// without opening anything.
		if ((mChannel == null) || (mChannel.getSortIndex() < 0)
				|| (mChannel.getSortIndex() >= mChannel.getChannelList().size())) {
			mOTTPlayer.onSurfaceLost();
			mSearchUrlText.setText(getActivity().getResources().getString(
					R.string.no_source_url));
			mSearchUrlText.setVisibility(View.VISIBLE);
			resetPlayState();
			return;
		}

		int index = mChannel.getSortIndex();
		// recordPlayTime must run before mCurPlayUrl and the channel's type change, because it
		// reads the previous type to find the url that was being watched.
		recordPlayTime();
		mCurPlayUrl = ((PlayStats) mChannel.getChannelList().get(index)).getUrl();
		AppLog.logDebug(this.logTag, "==>playUrl() play url:" + mCurPlayUrl
				+ ", isPlayChannel:" + this.isPlayChannelUrl);
		// An empty url returns after the timer has already restarted, and the player is not
		// opened.
		if (TextUtils.isEmpty(mCurPlayUrl)) {
			logDebug("onInfo : playUrl mCurPlayUrl is null return");
			return;
		}

		showChannelLabel(index);
		mOTTPlayer.setTestMode(AppPrefs.getMultiPlay(getActivity()));
		mOTTPlayer.open(mCurPlayUrl, this.isPlayChannelUrl);
		// The type records the index actually opened; recordPlayStart and the next recordPlayTime
		// both rely on it.
		mChannel.setType(index);
		SettingFragment fragment = findSettingFragment();
		if (fragment != null) {
			fragment.setChannel(mChannel);
		}

		// Message 23 ends the previous page at once; message 22 starts this one after 30 s and is
		// re-armed on each open, so a url left within 30 s starts no page.
		mOttHandler.removeMessages(PLAY_TIMEOUT_MSG);
		mOttHandler.sendEmptyMessage(START_PLAY_MSG);
		mOttHandler.sendEmptyMessageDelayed(PLAY_TIMEOUT_MSG, TIME_OUT_MILLS);
	}

	/**
	 * Builds "[n/id]" followed by the url, with n being 1-based. Example: index 1 whose id is 7
	 * gives "[2/7]" followed by that url.
	 */
	private String buildChannelLabel(int urlIndex) {
		String labelText = "";
		if (mChannel == null) {
			labelText = "";
			return labelText;
		}

		// A negative index falls back to source 0 when the list is non-empty; an index past the
		// end gives an empty label.
		if (urlIndex < 0)
			if ((mChannel == null) || (mChannel.getChannelList().size() <= 0)) {
				labelText = "";
				return labelText;
			} else {
				urlIndex = 0;
			}
		if (mChannel.getChannelList().size() <= urlIndex) {
			labelText = "";
			return labelText;
		}

		labelText = "[" + (urlIndex + 1) + "/"
				+ ((PlayStats) mChannel.getChannelList().get(urlIndex)).getId() + "]"
				+ ((PlayStats) mChannel.getChannelList().get(urlIndex)).getUrl();

		return labelText;
	}

	private void onDigitInput(int digit) {
		AppLog.logDebug(this.logTag, "str_number digital:" + digit);
		// A fourth digit starts a new number. Example: "123" followed by 4 becomes "4".
		if (mStringBuffer.length() >= 3) {
			mStringBuffer = "";
		}
		mStringBuffer = mStringBuffer + digit;
		mSimpleDigitalText.setText(mStringBuffer);
		mSimpleNoDigitalText.setText("");
		mSimpleDigitalLayout.setVisibility(View.VISIBLE);
		// The digit display hides 1.2 s after the last digit, because each digit restarts the
		// timer.
		mOttHandler.removeMessages(HIDE_SIMPLE_DIGITAL_MSG);
		mOttHandler.removeMessages(HIDE_SIMPLE_NO_DIGITAL_MSG);
		mOttHandler.sendEmptyMessageDelayed(HIDE_SIMPLE_DIGITAL_MSG, 1200L);
	}

	final void fetchChannelAsync(String id) {
		// ChannelLoader runs on its own thread; this method returns without waiting for it.
		new Thread(new ChannelLoader(this, id)).start();
	}

	private void initPlayer() {
		// While the start logo is showing, a LogoPreparedListener is used as the player in place
		// of a plain LivePlayer.
		if (isInitLogoShown())
			this.mOTTPlayer = new LogoPreparedListener(this);
		else {
			this.mOTTPlayer = new LivePlayer();
		}

		// The player draws on this fragment's surface and reports info and error callbacks back to
		// this fragment.
		this.mOTTPlayer.initSurface(this.mSurfaceView);
		this.mOTTPlayer.setListener(this);
	}

	private void showStartLogo() {
		// The bundled start_logo is decoded only when no ad url is configured or the logo view is
		// gone.
		if (!loadAdFromUrl())
			loadImageResource(this.mInitLogo, R.drawable.start_logo);
	}

	final boolean loadAdFromUrl() {
		String imageUrl;
		boolean flag;

		// Returns true as soon as the image load is requested, not when it succeeds; start_logo is
		// shown while the image loads and for an empty uri.
		if ((this.mInitLogo != null)
				&& (!(TextUtils.isEmpty(imageUrl = ConfigCache.getConfig(
						getActivity(), ConfigCache.KEY_START_AD_URL))))) {
			AppLog.logDebug(this.logTag, "loadAdFromUrl:" + imageUrl);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.start_logo)
					.showImageForEmptyUri(R.drawable.start_logo).cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(imageUrl, this.mInitLogo, options);
			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	private boolean ensureNetwork() {
		boolean flag = isNetworkConnected(getActivity());
		// When offline, pending retry and hide-search messages are cancelled, loading is updated,
		// the state is reset and a toast is shown.
		if (!flag) {
			mOttHandler.removeMessages(CHECK_AGAIN_MSG);
			mOttHandler.removeMessages(HIDE_SEARCH_URL_MSG);
			mOttHandler.sendEmptyMessage(SHOW_LOADING_MSG);
			resetPlayState();
			EventUtils.showToastText(getActivity(), getActivity().getString(
					R.string.str_no_net));
		}
		return flag;
	}

	/**
	 * False when no player has been created yet.
	 */
	private boolean isPlayerPlaying() {
		if (mOTTPlayer == null)
			return false;
		return this.mOTTPlayer.isPlaying();
	}

	private void recordPlayTime() {
		long now = new Date().getTime();
		// A stay is recorded only after an earlier switch, with a valid url index, and when more
		// than 5 s have passed. Example: 12,700 ms is stored as 12 seconds.
		if ((this.switchChannelTime != 0)
				&& (this.prevChannelIndexInfo != null)
				&& (this.prevChannelIndexInfo.getType() >= 0)
				&& (this.prevChannelIndexInfo.getType() < this.prevChannelIndexInfo
						.getChannelList().size())
				&& (now - this.switchChannelTime > 5000L)) {
			PlayStats stats = new PlayStats();
			stats.setUrlRowid(this.prevChannelIndexInfo.getId());
			stats.setChannelId(this.prevChannelIndexInfo.getChannelId());
			stats.setUrl(((PlayStats) this.prevChannelIndexInfo.getChannelList()
					.get(this.prevChannelIndexInfo.getType())).getUrl());
			stats.setStay((now - this.switchChannelTime) / 1000L);
			accumulatePlayStat(stats);
		}
		// The previous channel and the timer are updated even when nothing was recorded, so stays
		// of 5 s or less are dropped.
		this.prevChannelIndexInfo = this.mChannel;
		this.switchChannelTime = new Date().getTime();
	}

	private void recordPlayStart() {
		// okSpend is the time in ms from the last switch to the first rendered frame. Example:
		// opened at T and rendered at T+1800 gives 1800.
		if ((this.mChannel != null) && (this.mChannel.getType() >= 0)
				&& (this.mChannel.getType() < this.mChannel.getChannelList().size())) {
			long now = new Date().getTime();
			PlayStats stats = new PlayStats();
			stats.setUrlRowid(this.mChannel.getId());
			stats.setChannelId(this.mChannel.getChannelId());
			stats.setUrl(((PlayStats) this.mChannel.getChannelList().get(this.mChannel.getType())).getUrl());
			stats.setOkSpend(now - this.switchChannelTime);
			addToPlayStat(stats);
		}
	}

	/**
	 * The gesture background is decoded at screen-fitting size, the same way as the start logo.
	 */
	public void showGestureLogo() {
		this.mGestureLogo.setVisibility(View.VISIBLE);
		loadImageResource(this.mGestureLogo, R.drawable.gesture_bg);
	}

	public void changeUrl(int index) {
		// Handles a manual source switch: firstIndex becomes the chosen index so the auto-switch
		// lap restarts there, and onPauseFlag records whether playback was running.
		if (this.mChannel != null) {
			mOttHandler.removeMessages(CHECK_AGAIN_MSG);
			this.onPauseFlag = this.mOTTPlayer.isPlaying();
			this.firstIndex = index;
			AppLog.logDebug(this.logTag, "===>changUrl() index:" + index
					+ ", firstIndex:" + this.firstIndex);
			scheduleHideTimer();
			this.mChannel.setSortIndex(index);
			showSearchMessage(1, index);
			// The open waits 1 s on message 7, so quick repeated choices keep only the last index.
			mOttHandler.removeMessages(CHANGE_PLAY_URL_MSG);
			mOttHandler.sendEmptyMessageDelayed(CHANGE_PLAY_URL_MSG, 1000L);
			EventUtils.recordEvent(getActivity(), "event_switch_source",
					this.mChannel.getName());
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onPlayerInfo(MediaPlayer player, int what, int extra) {
		// Every code except 705 is logged through reportPlayerEvent.
		if (what != 705)
			reportPlayerEvent(player, what, extra, 0);
		switch (what) {
		case -1002:
			// The url that reached this state is cached by channel id, so searchBestUrl prefers
			// it next time.
			if (this.mChannel != null)
				OttApplication.cache.put(this.mChannel.getChannelId(), this.mCurPlayUrl);
			// Marks the player running, cancels a pending message 5 from showPlaybackError and
			// resets the error state.
			isPlayerRunning = true;
			mOttHandler.sendEmptyMessage(SHOW_LOADING_MSG);
			clearText(this.mMediaInfoText);
			clearText(this.mBroadcastInfoText);
			mOttHandler.removeMessages(PLAY_ERROR_MSG);
			resetPlayState();
			break;
		// -810000 raises the playback error and -810001 clears it.
		case -810000:
			showPlaybackError();
			break;
		case -810001:
			resetPlayState();
			isError = false;
			break;
		case -810002:
			AppLog.logDebug(this.logTag,
					"notify info PLAY_TIMEOUT try to get ready next url");
			break;
		case -810005:
			mOttHandler.removeMessages(PLAY_ERROR_MSG);
			break;
		case -810006:
			AppLog.logDebug(this.logTag,
					"CHANGE_PLAY_NEXT_URL_MSG  try to get ready next url");
			// For IO or server-died extras, the MediaPlayer is detached and released while the
			// surface is hidden, with exceptions only printed; a retry is scheduled in every case.
			if ((extra == MediaPlayer.MEDIA_ERROR_IO)
					|| (extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED)) {
				try {
					mSurfaceView.setVisibility(View.GONE);
					player.setDisplay(null);
					player.release();
					AppLog.logDebug(this.logTag, "MEDIA_ERROR_IO release mp:"
							+ player);
					mSurfaceView.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			scheduleRetry();
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			AppLog.logDebug(this.logTag, "MEDIA_INFO_UNKNOWN:" + extra);
			getActivity().getWindowManager().getDefaultDisplay();
			showMediaInfo("MEDIA_INFO_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			AppLog.logDebug(this.logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING"
					+ extra);
			showMediaInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		// The first rendered frame is where the start-up time for this url is measured.
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			AppLog.logDebug(this.logTag,
					"MEDIA_INFO_VIDEO_RENDERING_START:" + extra);
			showMediaInfo("MEDIA_INFO_VIDEO_RENDERING_START");
			recordPlayStart();
			break;
		// The end of buffering also posts message 2, which is not done for buffering start.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			showMediaInfo("MEDIA_INFO_BUFFERING_END");
			mOttHandler.sendEmptyMessage(SHOW_LOADING_MSG);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			showMediaInfo("MEDIA_INFO_BUFFERING_START");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			AppLog.logDebug(this.logTag, "MEDIA_INFO_NOT_SEEKABLE:" + extra);
			showMediaInfo("MEDIA_INFO_NOT_SEEKABLE");
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			AppLog.logDebug(this.logTag, "MEDIA_INFO_METADATA_UPDATE:" + extra);
			showMediaInfo("MEDIA_INFO_METADATA_UPDATE");
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			AppLog.logDebug(this.logTag, "MEDIA_INFO_BAD_INTERLEAVING:" + extra);
			showMediaInfo("MEDIA_INFO_BAD_INTERLEAVING");
			break;
		default:
			break;
		}
	}

	final void reportPlayerEvent(MediaPlayer player, int what, int extra,
			int type) {
		// Type 0 is written as an info event and any other type as an error; the text reaches the
		// screen only through logDebug.
		if (type == 0)
			logDebug("onInfo : " + PlayerListener.getEventName(what) + ":"
					+ what + "," + extra + "," + player);
		else
			logDebug("onError : " + PlayerListener.getErrorName(what) + ":"
					+ what + "," + extra + "," + player);
	}

	public void setChannel(Channel c) {
		this.isFirstStart = false;
		if (c != null) {
			// Message 899 is posted at once for a non-null channel.
			sendDelayedMessage(899, 0L);
		}
		// Stats for the channel being left are saved before mChannel changes.
		recordPlayStatAsync();
		ChannelBarFragment viewBarFragment = findViewBarFragment();
		if (viewBarFragment != null) {
			viewBarFragment.setChannel(c);
		}
		// While the start logo is showing, the channel bar is neither refreshed nor shown.
		if (!(isInitLogoShown())) {
			if ((viewBarFragment != null) && (viewBarFragment.isVisible())) {
				viewBarFragment.refresh();
			} else {
				FragmentNavigator.getInstance().showFragment(0);
			}

		}

		// A channel that is already playing under the same id keeps its stream; otherwise the new
		// channel replaces mChannel and message 32 loads it after 100 ms.
		if ((this.mChannel == null)
				|| (!(this.mChannel.getChannelId().equals(c.getChannelId())))
				|| (!(isPlayerPlaying()))) {
			this.mChannel = c;
			clearText(this.mSearchUrlText);
			scheduleHideTimer();
			sendMessageWithObj(LOAD_CHANNEL_MSG, this.mChannel.getChannelId(), 0, 0, 100L);
		}
	}

	final void logDebug(Object msg) {
		// Text is appended, with 1024 passed as the limit, only while AppPrefs.debug is set;
		// otherwise the debug text is cleared.
		if (this.debugEditable != null)
			if (AppPrefs.debug)
				LogTextAppender.appendLogTrimmed(this.debugEditable, String.valueOf(msg),
						1024);
			else
				this.debugEditable.clear();
	}

	public void playDirectUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			EventUtils.showToast(getActivity(), R.string.txt_play_url_not_null);
		} else {
			// mChannel is cleared, so channel-based stats, labels and retries all skip a direct
			// url.
			this.mChannel = null;
			this.mCurPlayUrl = url;
			AppLog.logDebug(this.logTag, "playDirectUrl()===> play url:" + url);
			showUrlInfo(url);
			// If the surface has not yet created the player, it is created here.
			if (this.mOTTPlayer == null) {
				initPlayer();
			}
			this.mOTTPlayer.setTestMode(AppPrefs.getMultiPlay(getActivity()));
			this.mOTTPlayer.open(url, this.isPlayChannelUrl);
		}
	}

	public void setNumberInput(boolean flag) {
		this.isNumberInput = flag;
	}

	public boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; otherwise the result is whether the
		// active network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public boolean handleKeyEvent(KeyEvent event) {
		// Returns false after up, down and menu presses and true for everything else, including
		// non-down actions.
		boolean flag = true;
		ChannelListFragment listFragment = findChannelsFragment();
		SettingFragment settingFragment = findSettingFragment();

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			AppLog.logDebug(this.logTag, "dispatchKeyEvent ACTION_DOWN :"
					+ event.getKeyCode());
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// With an empty or missing group list, up and down do nothing; otherwise up moves
				// to the next group and down to the previous one.
				if ((listFragment != null)
						&& ((listFragment.getGroupList() == null) || (listFragment
								.getGroupList().size() <= 0))) {
					flag = false;
					break;
				}
				clearText(this.mSearchUrlText);
				scheduleHideTimer();
				if (listFragment != null) {
					listFragment.notifyNextGroup();
				}
				flag = false;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if ((listFragment != null)
						&& ((listFragment.getGroupList() == null) || (listFragment
								.getGroupList().size() <= 0))) {
					flag = false;
					break;
				}
				clearText(this.mSearchUrlText);
				scheduleHideTimer();
				if (listFragment != null) {
					listFragment.notifyPrevGroup();
				}
				flag = false;
				break;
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
				this.isNumberInput = true;
				// Key codes 0..9 are consecutive, so subtracting KEYCODE_0 gives the digit value.
				onDigitInput(event.getKeyCode() - KeyEvent.KEYCODE_0);
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// During number entry, Enter posts message 8 at once; otherwise it shows fragment
				// 1.
				if (this.isNumberInput) {
					mOttHandler.removeMessages(HIDE_SIMPLE_DIGITAL_MSG);
					mOttHandler.removeMessages(HIDE_SIMPLE_NO_DIGITAL_MSG);
					mOttHandler.sendEmptyMessageDelayed(HIDE_SIMPLE_DIGITAL_MSG,
							0L);
				} else {
					FragmentNavigator.getInstance().showFragment(1);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// The settings fragment receives the current channel before it is shown.
				if (settingFragment != null) {
					settingFragment.setChannel(this.mChannel);
				}
				FragmentNavigator.getInstance().showFragment(2);
				flag = false;
				break;
			}
		}
		return flag;
	}

	public void resetPlayState() {
		// Clears the error flag and replaces any pending message 6 with an immediate one.
		isError = false;
		mOttHandler.removeMessages(RESET_PLAY_STATUS_MSG);
		mOttHandler.sendEmptyMessage(RESET_PLAY_STATUS_MSG);
	}

	public void showChannelLabel(int index) {
		String playUrl = buildChannelLabel(index);
		showUrlInfo(playUrl);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onPlayerError(MediaPlayer player, int what, int extra) {
		// Errors are only logged and shown as text here; no retry or source switch is started.
		reportPlayerEvent(player, what, extra, 1);

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_IO:
			showMediaInfo("MEDIA_ERROR_IO");
			AppLog.logError(this.logTag, "notifyError MEDIA_ERROR_IO extra:"
					+ extra + "===> reset MediaPlayer ");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			AppLog.logError(this.logTag, "notifyError MEDIA_ERROR_TIMED_OUT:"
					+ extra);
			showMediaInfo("MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			AppLog.logError(this.logTag, "notifyError MEDIA_ERROR_SERVER_DIED:"
					+ extra);
			showMediaInfo("MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			AppLog.logError(this.logTag, "notifyError MEDIA_ERROR_MALFORMED:"
					+ extra);
			showMediaInfo("MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			AppLog.logError(this.logTag, "notifyError MEDIA_ERROR_UNSUPPORTED:"
					+ extra);
			showMediaInfo("MEDIA_ERROR_UNSUPPORTED");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			AppLog.logError(this.logTag,
					"notifyError MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:"
							+ extra);
			showMediaInfo("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		}
	}

	public void showUrlInfo(String url) {
		// Shown only while logging is enabled; otherwise the url text is cleared.
		if (AppPrefs.loggingEnabled)
			try {
				mShowUrlText.setText(url);
				mShowUrlText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			clearText(this.mShowUrlText);
	}

	public void showPlaybackError() {
		// Suppressed while the start logo is visible, so no error flag is set then.
		if (!isInitLogoShown()) {
			mOttHandler.removeMessages(PLAY_ERROR_MSG);
			mOttHandler.sendEmptyMessage(PLAY_ERROR_MSG);
			isError = true;
		}

	}

	public void showBroadcastInfo(String text) {
		// Shown only in debug mode; otherwise the text is cleared.
		if (AppPrefs.debug) {
			this.mBroadcastInfoText.setText(text);
			this.mBroadcastInfoText.setVisibility(View.VISIBLE);
		} else {
			clearText(this.mBroadcastInfoText);
		}
	}

	public void startStatPage() {
		// Does nothing without a channel; page analytics are sent only for channel urls, while the
		// play-time event begins either way.
		if (this.mChannel != null) {
			this.currentPage = this.mChannel.getName();
			if (this.isPlayChannelUrl) {
				StatService.onPageStart(getActivity(), this.currentPage);
				MobclickAgent.onPageStart(this.currentPage);
			}
			this.playState = 1;
			// This runs 30 s after the open (message 22), so the start is moved back to the open.
			this.lastPageStartTime = (System.currentTimeMillis() - TIME_OUT_MILLS);
			// The same "name#url" key is passed to endStatPage's end and duration events.
			this.actionObject = (this.currentPage + "#" + this.mCurPlayUrl);
			EventUtils.beginEvent(getActivity(), "event_play_time",
					this.actionObject);
		}
	}

	public void showNoDigitHint(String tip) {
		// The hint hides 2 s after the latest call.
		mOttHandler.removeMessages(HIDE_SIMPLE_NO_DIGITAL_MSG);
		this.mSimpleNoDigitalText.setText(tip);
		mOttHandler.sendEmptyMessageDelayed(HIDE_SIMPLE_NO_DIGITAL_MSG, 2000L);
	}

	public void endStatPage() {
		// Runs only while a page is open. Example: a url opened at T0 starts its page at T0+30 s
		// with a start time of T0, so stopping at T0+100 s records 100 s.
		if (this.playState == 1) {
			if (this.isPlayChannelUrl) {
				StatService.onPageEnd(getActivity(), this.currentPage);
				MobclickAgent.onPageEnd(this.currentPage);
			}
			this.playState = 0;
			EventUtils.endEvent(getActivity(), "event_play_time",
					this.actionObject);
			long spendTime = System.currentTimeMillis() - this.lastPageStartTime;
			if (spendTime > 0L)
				EventUtils.recordEventDuration(getActivity(),
						"event_play_time", this.actionObject, spendTime);
		}
	}

	public void showMediaInfo(String mediaInfo) {
		// When logging is off, the existing text is left as it is.
		if (AppPrefs.loggingEnabled) {
			this.mMediaInfoText.setText(mediaInfo);
			this.mMediaInfoText.setVisibility(View.VISIBLE);
		}
	}

	public void scheduleChannelRefresh() {
		// Message 32 reloads the current channel after 10 ms, replacing any pending load.
		if (mChannel != null)
			sendMessageWithObj(LOAD_CHANNEL_MSG, mChannel.getChannelId(), 0, 0, 10L);
	}

	public Channel getChannel() {
		return mChannel;
	}

	/**
	 * mToTimeText is hidden even when no logo is left.
	 */
	public void hideInitLogo() {
		this.mToTimeText.setVisibility(View.GONE);
		ImageView logo = this.mInitLogo;
		// The field is nulled first, so afterwards isInitLogoShown returns false and loadAdFromUrl
		// does nothing.
		this.mInitLogo = null;
		if (logo != null) {
			Drawable mDrawable = logo.getDrawable();
			// The bitmap is recycled only after the view lets go of it, and fragment 0 is shown
			// only when a logo existed.
			if (mDrawable != null) {
				logo.setVisibility(View.GONE);
				logo.setImageDrawable(null);
				((BitmapDrawable) mDrawable).getBitmap().recycle();
			}
			if (logo.getParent() != null) {
				((ViewGroup) logo.getParent()).removeView(logo);
			}
			FragmentNavigator.getInstance().showFragment(0);
		}
	}

	public void hideGestureLogo() {
		// Same teardown as hideInitLogo, but no fragment is shown afterwards.
		ImageView logo = this.mGestureLogo;
		this.mGestureLogo = null;
		if (logo != null) {
			Drawable mDrawable = logo.getDrawable();
			if (mDrawable != null) {
				logo.setVisibility(View.GONE);
				logo.setImageDrawable(null);
				((BitmapDrawable) mDrawable).getBitmap().recycle();
			}
			if (logo.getParent() != null)
				((ViewGroup) logo.getParent()).removeView(logo);
		}
	}

	public boolean isInitLogoShown() {
		if (this.mInitLogo != null) {
			// isShown needs the view and all its ancestors to be visible.
			return this.mInitLogo.isShown();
		}
		return false;
	}

	public void scheduleHideStartLogo() {
		AppLog.logDebug(this.logTag, "---HIDE_START_LOGO---");
		// Message 34 is posted with arg1 5000 after 5 s, replacing any pending one.
		sendMessageWithObj(34, null, 5000, 0, 5000L);
	}

	public void switchNextUrl() {
		if (!(isAutoSwitchEnabled())) {
			logDebug("onInfo: Automatic switching source is not open");
			return;
		}

		if (mChannel == null) {
			logDebug("onInfo: switchingNextUrl curChannel is null");
			return;
		}

		if (this.mOTTPlayer == null) {
			return;
		}

		AppLog.logDebug(this.logTag, "changNextUrl() index:, firstIndex:"
				+ this.firstIndex);
		int index = nextUrlIndex();
		// Example: with 3 sources and firstIndex 0, calls move to 1, then 2, and the next call
		// reaches 0 with the flag set, so it reports failure and posts message 18 after 15 s.
		if ((index == this.firstIndex) && (this.hasLastTestAgainFlag)) {
			// Clearing the flag lets the following call start a new lap from firstIndex.
			this.hasLastTestAgainFlag = false;
			showSearchMessage(4, index);
			mOttHandler.sendEmptyMessageDelayed(CHANGE_NEXT_PLAY_URL_MSG,
					15000L);
		} else {
			// Marks the lap as started, moves to the next source, cancels pending messages 1 and
			// 7, syncs the settings fragment, and posts message 19 after 1 s.
			this.hasLastTestAgainFlag = true;
			this.mChannel.setSortIndex(index);
			mOttHandler.removeMessages(CHECK_SOURCE_URL_MSG);
			mOttHandler.removeMessages(CHANGE_PLAY_URL_MSG);
			clearText(this.mSearchUrlText);
			scheduleHideTimer();
			SettingFragment fragment = findSettingFragment();
			if (fragment != null) {
				fragment.setSourceIndex(index);
			}
			showSearchMessage(1, index);
			mOttHandler.removeMessages(CHECK_NEXT_URL_MSG);
			mOttHandler.sendEmptyMessageDelayed(CHECK_NEXT_URL_MSG, 1000L);
		}
	}

	public String getPlayUrl() {
		// Null after onStop, and before anything has been played.
		return mCurPlayUrl;
	}

	public void playCurrentIndex() {
		// Only refreshes the label; nothing is opened.
		if (this.mChannel != null)
			showChannelLabel(this.mChannel.getSortIndex());
	}

	public void showNoNumberHint() {
		// The fixed no-number hint hides after 2 s, the same way as showNoDigitHint.
		mOttHandler.removeMessages(HIDE_SIMPLE_NO_DIGITAL_MSG);
		this.mSimpleNoDigitalText.setText(R.string.txt_no_number);
		mOttHandler.sendEmptyMessageDelayed(HIDE_SIMPLE_NO_DIGITAL_MSG, 2000L);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.logDebug("Decodeurl", "LiveView-----onCreateView");
		// Views come from FragmentLiveActivity.mainLayout, not from an inflated layout, so this
		// method returns null.
		mContentView = FragmentLiveActivity.mainLayout;
		mSurfaceView = (SurfaceView) mContentView
				.findViewById(R.id.surfaceView);
		mSurfaceView.setKeepScreenOn(true);
		// The surface gets two callbacks, a SurfaceCallback and this fragment, which creates the
		// player in surfaceCreated.
		mSurfaceView.getHolder().addCallback(new SurfaceCallback(this));

		mInitLogo = (ImageView) mContentView.findViewById(R.id.init_logo);
		mGestureLogo = (ImageView) mContentView
				.findViewById(R.id.gesture_logo);
		mLockImgBtn = (ImageButton) mContentView
				.findViewById(R.id.lock_screen);
		ViewVisibility.gone(mLockImgBtn);

		mSearchUrlText = (TextView) mContentView.findViewById(R.id.search_url);
		mShowUrlText = (TextView) mContentView.findViewById(R.id.show_url);
		mMediaInfoText = (TextView) mContentView.findViewById(R.id.media_info);
		mBroadcastInfoText = (TextView) mContentView
				.findViewById(R.id.broadcast_info);
		mSimpleDigitalText = (TextView) mContentView
				.findViewById(R.id.digital);
		mSimpleNoDigitalText=(TextView) mContentView
				.findViewById(R.id.no_digital);
		mSimpleDigitalLayout = (LinearLayout) mContentView
				.findViewById(R.id.digital_layout);
		mToTimeText = (TextView) mContentView.findViewById(R.id.toTime);
		ViewVisibility.gone(mToTimeText);

		TextView showDebugView = (TextView) mContentView
				.findViewById(R.id.show_debug);
		TextView[] viewArray = { this.mSearchUrlText, this.mShowUrlText,
				this.mMediaInfoText, this.mBroadcastInfoText, showDebugView };
		// Texts are cleared before they are hidden.
		InfoFragment.clearTexts(viewArray);
		mSearchUrlText.setVisibility(View.GONE);
		mShowUrlText.setVisibility(View.GONE);
		mMediaInfoText.setVisibility(View.GONE);
		mBroadcastInfoText.setVisibility(View.GONE);
		showStartLogo();
		// The observer watches START_IMG_URI and its descendants, and onStop unregisters it.
		logoObserver = new LogoChangeObserver();
		logoObserver.lvf = this;
		getActivity().getContentResolver().registerContentObserver(DBProvider.START_IMG_URI, true, logoObserver);
		clearText(this.mSearchUrlText);
		clearText(this.mMediaInfoText);
		clearText(this.mBroadcastInfoText);
		digitalInputCount = 0;
		// logDebug writes into this editable.
		this.debugEditable = showDebugView.getEditableText();
		showDebugView.setFocusable(false);
		this.mSurfaceHolder = this.mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		return null;
	}

	@Override
	public void onDestroy() {
		AppLog.logVerbose(this.logTag, "===========>onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stats for the url being watched are saved each time the fragment pauses.
		recordPlayStatAsync();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.logVerbose(this.logTag, "===========>onStop()");
		// The statistics page is closed before the player shuts down and mCurPlayUrl is cleared.
		endStatPage();
		if (this.mOTTPlayer != null) {
			this.mOTTPlayer.close();
		}
		// A null token removes every pending message and callback, so no delayed retry or hide
		// step fires after stop.
		mOttHandler.removeCallbacksAndMessages(null);
		mCurPlayUrl = null;
		if (logoObserver != null)
			getActivity().getContentResolver().unregisterContentObserver(logoObserver);
	}

	public int getCurrentIndex() {
		// Returns 0 when there is no channel.
		return (this.mChannel == null) ? 0 : this.mChannel.getSortIndex();
	}

	public boolean isFirstStart() {
		return this.isFirstStart;
	}

	public void stopPlayer() {
		// Releases the surface but keeps the player object.
		if (this.mOTTPlayer != null)
			this.mOTTPlayer.onSurfaceLost();
	}

	public boolean isAutoSwitchEnabled() {
		// This preference decides whether switchNextUrl moves to the next source at all.
		return AppPrefs.getChangeUrl(getActivity());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is created each time a surface is created.
		initPlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
