/*
 * Shows a screen with two image buttons: one runs the game operation, and the other opens the
 * launcher activity by intent action and closes this screen. A delayed message opens the same
 * launcher after 5 seconds unless a focus change or a press of the game button removes it first.
 * Meanwhile a second handler keeps swapping the game button's background.
 */
package com.galtedex.GamePackageOperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.lorretec.live.R;

public class AdsGameActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private final static String TAG = "AdsGameActivity";
	ImageButton enterYezi = null;
	private ImageButton enterBigTv = null;
	/**
	 * Counts background swaps; its parity picks the image.
	 */
	int idx = 0;
	/**
	 * Two frames that ImageCycleHandler alternates using idx % 2.
	 */
	int fouce_img[] = { R.drawable.game_01, R.drawable.game_02 };

	Handler imageCycleHandler = new ImageCycleHandler(this);
	// 当5秒后没有获得焦点，直接跳转到大屏
	Handler launcherHandler = new LauncherHandler(this);

	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent i = null;
			switch (v.getId()) {

			// 启动小游戏
			case R.id.yezi:
				// Removes the pending timeout so the launcher cannot replace the screen while the
				// game operation runs.
				launcherHandler.removeMessages(1);
				GameApkOperation.getInstance(AdsGameActivity.this)
						.excuteGameApkOperate();

				break;

			// 加入大屏幕，跳转到大屏幕
			case R.id.bigTv:
				// Same intent LauncherHandler sends on timeout; NEW_TASK is added before starting
				// it.
				i = new Intent("com.galtedex.otttogeter.launcher");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_game_ads_main);
		enterYezi = (ImageButton) findViewById(R.id.yezi);
		enterYezi.setOnFocusChangeListener(this);
		enterYezi.setOnClickListener(this);

		enterBigTv = (ImageButton) findViewById(R.id.bigTv);
		enterBigTv.setOnClickListener(this);
		// Focus is requested before this button's focus listener is set, so this first focus does
		// not reach onFocusChange and cancel the timer.
		enterBigTv.requestFocus();
		enterBigTv.setOnFocusChangeListener(this);

		// What value 1 is the one removed in onClick and onFocusChange.
		launcherHandler.sendEmptyMessageDelayed(1, 5000);
		imageCycleHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change on either button, gained or lost, cancels the 5-second jump.
		launcherHandler.removeMessages(1);

	}
}
