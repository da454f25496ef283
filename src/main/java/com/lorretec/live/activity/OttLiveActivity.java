/*
 * Full-screen live TV activity. onCreate builds the player, channel list, bars and debug views
 * into one layout, registers the finish and network receivers and sets the analytics channel. Each
 * onResume takes the screen wake lock and then starts playback, asks for confirmation on a mobile
 * network, or shows an exit dialog when there is no network; onPause releases the lock and onStop
 * stops the player. Keys and touches go through ViewEventDispatcher, and two consecutive back
 * presses exit. onCreate also launches FragmentLiveActivity and calls finish(), which only
 * schedules closing, so the rest of the setup still runs.
 */
package com.lorretec.live.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.data.IpProvinceHolder;
import com.lorretec.live.dialog.NoticeDialog;
import com.lorretec.live.receiver.FinishReceiver;
import com.lorretec.live.receiver.NetworkStateReceiver;
import com.lorretec.live.server.ServerIntents;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.ChannelUtils;
import com.lorretec.live.view.ChannelBar;
import com.lorretec.live.view.DebugConfigView;
import com.lorretec.live.view.LivePlayer;
import com.lorretec.live.view.ProgramListView;
import com.lorretec.live.view.ToastHelper;
import com.lorretec.live.view.ViewEventDispatcher;
import com.lorretec.live.view.VolumeBarView;
import com.lorretec.live.view.WaitProgressView;
import com.lorretec.live.view.channellist.ChannelListView;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Ott播放移动电视播放
 *
 */
public class OttLiveActivity extends Activity {
	private final String tag = OttLiveActivity.class.getSimpleName();

	private RelativeLayout mainLayout;

	LivePlayer playerView;

	private SurfaceView surfaceView;

	private ViewEventDispatcher keyHandler;
	private FinishReceiver finishReceiver;
	private NetworkStateReceiver connectivityReceiver;

	private PowerManager.WakeLock wakeLock;
	private String videoUrl;
	/**
	 * LivePlayer receives the SurfaceView looked up in onCreate, so this must run after that
	 * lookup.
	 */
	private void initViews() {
		LivePlayer.create(this, surfaceView, mainLayout);
		ChannelListView.create(this, mainLayout);
		ChannelBar.init(this, mainLayout);
		ProgramListView.create(this, mainLayout);
		VolumeBarView.create(this, mainLayout);
		WaitProgressView.init(this, mainLayout);

		DebugConfigView.init(this, mainLayout);
	}

	/**
	 * 启动播放
	 */
	final void startPlayback() {
		// 启动服务, 初始化播放环境
		ServerIntents.startService(this);
		// 请求IP地址对应省份信息
		IpProvinceHolder.requestProvince();
		// 切换视频源
		ChannelListView.getInstance().switchGroupByName(videoUrl);
	}
	/**
	 * Shown from onResume when there is no active network.
	 */
	private void showNoNetworkDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.no_net_msg));
		dialog.setTitle(getString(R.string.no_net_txt));
		dialog.setPositiveButton(getString(R.string.str_ok),
				new ExitDialogListener(this));

		dialog.create().show();
	}

	/**
	 * Returns false when there is no active network at all; otherwise returns whether the active
	 * network is available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		} else {
			return false;
		}
	}

	private boolean isMobileNetwork() {
		return NetworkStateReceiver
				.isMobileNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
	}


	/**
	 * Either singleton may be absent, so each is checked. This runs from onBackPressed and again
	 * from onDestroy.
	 */
	private void releasePlayback() {
		if (LivePlayer.getInstance() != null) {
			LivePlayer.getInstance().release();
		}
		if (ChannelListView.getInstance() != null) {
			ChannelListView.getInstance().release();
		}
	}

	/**
	 * 暂停
	 */
	private void pausePlayerView() {
		if (LivePlayer.getInstance() != null) {
			LivePlayer.getInstance().stopPlayer();
		}
	}

	public void setPlayerView(LivePlayer playerView) {
		this.playerView = playerView;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key other than BACK resets the counter, so exiting needs two back presses in a row.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			backPressCount = 0;
		}

		// The dispatcher's system-key handling gets the first chance, then normal activity
		// dispatch. Only if both decline does the dispatcher route the key through mainLayout.
		boolean r = keyHandler.handleSystemKey(event);
		if (!r) {
			r = super.dispatchKeyEvent(event);
		}

		AppLog.logVerbose(tag, "----dispatchKeyEvent before r = " + r + "," + event.getAction()
				+ "," + event.getKeyCode());

		if (!r) {
			r |= keyHandler.dispatchKeyEvent(event, mainLayout);
		}
		AppLog.logVerbose(tag, "----dispatchKeyEvent after r = " + r + "," + event.getAction() + ","
				+ event.getKeyCode());
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		keyHandler.onTouchEvent(event, this, mainLayout);
		return super.onTouchEvent(event);
	}

	/**
	 * Counts consecutive back presses; any other key resets it in dispatchKeyEvent.
	 */
	int backPressCount = 0;
	private Toast exitToast = null;

	@Override
	public void onBackPressed() {
		// The first press shows a reminder toast, which is created once and reused. The second
		// consecutive press runs the default back handling, cancels the toast, releases the player
		// and channel list, and finishes.
		backPressCount++;
		if (backPressCount >= 2) {
			super.onBackPressed();
			if (exitToast != null) {
				exitToast.cancel();
			}
			releasePlayback();
			finish();
		} else {
			if (exitToast == null) {
				exitToast = ToastHelper.showToast(this, " 再按一次退出应用 ");
			}
			exitToast.show();
		}
	}

	/**
	 * The keep-screen-on flag is set on the window before super.onCreate and setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保持屏幕亮度
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ott_live_activity);

		startActivity(new Intent(this, FragmentLiveActivity.class));
		finish();

		// 布局
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		surfaceView = (SurfaceView) mainLayout.findViewById(R.id.surfaceView);
		// The "url" extra may be absent; startPlayback later passes it to switchGroupByName.
		videoUrl = getIntent().getStringExtra("url");
		initViews();
		// 监听器
		keyHandler = new ViewEventDispatcher();
		// register returns the receiver itself, which is kept so onDestroy can unregister it.
		finishReceiver = new OttFinishReceiver(this).register(this);
		connectivityReceiver = new ActivityNetReceiver(this).register(this);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but held only between onResume and onPause; ON_AFTER_RELEASE resets the
		// screen timeout when the lock is released.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);

		// The same channel value is given to both analytics services.
		String umengChannel = ChannelUtils.getChannel();
		StatService.setAppChannel(this, umengChannel, true);
		AnalyticsConfig.setChannel(umengChannel);

		ServerIntents.sendUpdateApk(this);
	}

	@Override
	protected void onDestroy() {
		AppLog.logInfo(tag, "=============>onDestroy()");
		releasePlayback();
		unregisterReceiver(finishReceiver);
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);

		// wakeLock is null only if onCreate did not reach the point where it is created.
		if(wakeLock != null) {
			wakeLock.release();
		}
	}

	NoticeDialog loadingDialog;
	/**
	 * Created with this activity when the field is initialised, and passed to every NoticeDialog
	 * built in onResume.
	 */
	View.OnClickListener dialogClickListener = new ButtonClickListener(this);

	@Override
	protected void onResume() {
		AppLog.logDebug(tag, "=============>onResume");
		super.onResume();
		// 百度mobstat
		StatService.onResume(this);
		// umeng
		MobclickAgent.onResume(this);

		if(wakeLock != null) {
			wakeLock.acquire();
		}
		// No network shows the exit dialog; on a mobile network the user must confirm in
		// a non-cancelable dialog; otherwise playback starts at once. This runs on every resume.
		if (isNetworkAvailable()) {
			if (isMobileNetwork()) {
				// A new dialog is built on each resume that finds a mobile network.
				loadingDialog = new NoticeDialog(this,
						android.R.style.Theme_Translucent_NoTitleBar, dialogClickListener);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} else {
				startPlayback();
			}
		} else {
			showNoNetworkDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.logInfo(tag, "=============>onStop()");
		// Only stops the player; the player and channel list are released on exit or in onDestroy.
		pausePlayerView();
	}

}
