package com.lorretec.live.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorretec.live.R;
import com.lorretec.live.data.IpProvinceHolder;
import com.lorretec.live.dialog.NoticeDialog;
import com.lorretec.live.fragment.ChannelBarFragment;
import com.lorretec.live.fragment.ChannelListFragment;
import com.lorretec.live.fragment.ConfigFragment;
import com.lorretec.live.fragment.ExitAppFragment;
import com.lorretec.live.fragment.FragmentNavigator;
import com.lorretec.live.fragment.FragmentWaitProgress;
import com.lorretec.live.fragment.LiveViewFragment;
import com.lorretec.live.fragment.SettingFragment;
import com.lorretec.live.fragment.VolumeBarFragment;
import com.lorretec.live.receiver.FinishReceiver;
import com.lorretec.live.receiver.NetworkStateReceiver;
import com.lorretec.live.server.ServerIntents;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.ChannelUtils;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播主界面：以Fragment承载频道栏、频道列表、菜单、音量、配置、退出面板与播放
 *
 */
public class FragmentLiveActivity extends FragmentActivity {
	/**
	 * Also used as the wake lock tag.
	 */
	private final String tag = FragmentLiveActivity.class.getSimpleName();

	/**
	 * Holds the surface and the overlay texts; the live fragment looks its views up here, so it
	 * is set before any fragment is added.
	 */
	public static View mainLayout;

	private ImageView muteStateImage;

	LiveViewFragment liveFragment;
	private ChannelListFragment channelsFragment;

	GestureDetector gestureDetector;
	NoticeDialog loadingDialog;

	private FinishReceiver finishReceiver;
	private NetworkStateReceiver connectivityReceiver;
	private PowerManager.WakeLock wakeLock;

	/**
	 * 启动播放
	 */
	final void startPlayback() {
		// 启动服务, 初始化播放环境
		ServerIntents.startService(this);
		// 请求IP地址对应省份信息
		IpProvinceHolder.requestProvince();
		// An empty url restores and plays the last channel.
		channelsFragment.showProgram(getIntent().getStringExtra("url"));
		// 启动logo定时隐藏
		liveFragment.scheduleHideStartLogo();
	}

	/**
	 * 0 means muted: the mute icon stays on screen after the volume bar hides; 1 removes it.
	 */
	public void setMuteStateImage(int state) {
		muteStateImage.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
	}

	private void showNoNetworkDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.no_net_msg));
		dialog.setTitle(getString(R.string.no_net_txt));
		dialog.setPositiveButton(getString(R.string.str_ok),
				new DialogDismissListener(this));

		dialog.create().show();
	}

	/**
	 * No active network, or an active one that is not available, both count as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	private boolean isMobileNetwork() {
		return NetworkStateReceiver
				.isMobileNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * Volume and back keys first, then the focused panel, then the navigator's remote keys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		FragmentNavigator navigator = FragmentNavigator.getInstance();
		if (navigator.handleKeyDown(event)) {
			return true;
		}
		// Keys the framework and focused views consume never reach the navigator's remote-key
		// handling.
		if (super.dispatchKeyEvent(event)) {
			return true;
		}
		return navigator.handleKeyEvent(event);
	}

	/**
	 * Reached only when BACK closed no panel: the exit panel opens.
	 */
	@Override
	public void onBackPressed() {
		if (!FragmentNavigator.getInstance().hideTopFragment()) {
			// Index 6 is the ExitAppFragment in the array built in onCreate.
			FragmentNavigator.getInstance().showFragment(6);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保持屏幕亮度
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ott_live_activity);
		// This must be assigned before the commit below, because LiveViewFragment.onCreateView
		// reads mainLayout.
		mainLayout = findViewById(R.id.main_layout);
		muteStateImage = (ImageView) mainLayout.findViewById(R.id.mute_state);

		// The array order is the order of FragmentNavigator.fragmentTags.
		liveFragment = new LiveViewFragment();
		channelsFragment = new ChannelListFragment();
		// The trailing nulls fill slots 8 and 9, and no fragment is added for them. Slot 5, the
		// live fragment, is added with no container and is never hidden. Slot 7 goes into
		// waitProgress, not into the fragment container.
		Fragment[] fragments = { new ChannelBarFragment(), channelsFragment,
				new SettingFragment(), new VolumeBarFragment(), new ConfigFragment(),
				liveFragment, new ExitAppFragment(), new FragmentWaitProgress(), null, null };
		FragmentNavigator.initialize(this, getSupportFragmentManager(), fragments);
		// All are added at start, the panels hidden: the list starts the load chain, the live
		// fragment plays, and the navigator reads every panel's hidden state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragments[0], FragmentNavigator.fragmentTags[0]).hide(fragments[0])
				.add(R.id.fragment_container, fragments[1], FragmentNavigator.fragmentTags[1]).hide(fragments[1])
				.add(R.id.fragment_container, fragments[2], FragmentNavigator.fragmentTags[2]).hide(fragments[2])
				.add(R.id.fragment_container, fragments[3], FragmentNavigator.fragmentTags[3]).hide(fragments[3])
				.add(R.id.fragment_container, fragments[4], FragmentNavigator.fragmentTags[4]).hide(fragments[4])
				.add(fragments[5], FragmentNavigator.fragmentTags[5])
				.add(R.id.fragment_container, fragments[6], FragmentNavigator.fragmentTags[6]).hide(fragments[6])
				.add(R.id.waitProgress, fragments[7], FragmentNavigator.fragmentTags[7]).hide(fragments[7])
				.commit();

		// 监听器
		finishReceiver = new FragmentFinishReceiver(this).register(this);
		// Both receivers are kept so that onDestroy can unregister them.
		connectivityReceiver = new ConnectivityLogReceiver(this).register(this);

		PlayerGestureListener gestureListener = new PlayerGestureListener(this);
		gestureListener.setController(new FragmentPlaybackController(this));
		gestureDetector = new GestureDetector(this, gestureListener);
		mainLayout.setOnTouchListener(new TouchForwardListener(this));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is acquired in onResume and released in onPause, so each acquire has one
		// matching release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);

		String umengChannel = ChannelUtils.getChannel();
		// The same channel value is passed to both analytics services.
		StatService.setAppChannel(this, umengChannel, true);
		AnalyticsConfig.setChannel(umengChannel);

		ServerIntents.sendUpdateApk(this);
	}

	@Override
	protected void onResume() {
		AppLog.logDebug(tag, "=============>onResume");
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);

		// This runs on every resume. onPause releases it.
		wakeLock.acquire();
		// No network shows the exit dialog; on a mobile network the user must confirm first;
		// otherwise playback starts at once.
		if (isNetworkAvailable()) {
			if (isMobileNetwork()) {
				// Not cancelable, so back does not dismiss it. The user has to answer with its
				// buttons.
				loadingDialog = new NoticeDialog(this,
						android.R.style.Theme_Translucent_NoTitleBar, new DialogButtonClickListener(this));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} else {
				// startPlayback runs on every resume on a non-mobile network, not only the first
				// time.
				startPlayback();
			}
		} else {
			showNoNetworkDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
		wakeLock.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.logInfo(tag, "=============>onStop()");
		// The player drops its surface whenever the activity is no longer visible. The next
		// onResume starts playback again.
		liveFragment.stopPlayer();
	}

	@Override
	protected void onDestroy() {
		AppLog.logInfo(tag, "=============>onDestroy()");
		// This releases the navigator that was set up in onCreate.
		FragmentNavigator.release();
		unregisterReceiver(finishReceiver);
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}
}
