/*
 * Holds a single waiting indicator created by init. The view is inflated on the first
 * setVisibility and added hidden to the parent layout. A request to show goes through a 2000 ms
 * delayed WaitProgressShowTask, so waits shorter than that never appear, while setVisibility(GONE)
 * cancels a pending show and hides at once. hide() sets the root GONE without removing a queued
 * show task.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;

public class WaitProgressView implements Panel {
    private static final String TAG = WaitProgressView.class.getSimpleName();
	private static WaitProgressView instance = null;
	View rootView = null;
	private Context context = null;
	ProgressBar progressBar = null;
	private TextView loadRateView;
	private TextView percentView;
	private RelativeLayout parentLayout = null;
	/**
	 * Runs showTask on the looper of the thread that created this object.
	 */
	Handler handler = new Handler();
	Runnable showTask = new WaitProgressShowTask(this);

	private WaitProgressView(Context context, RelativeLayout layout) {
		this.context = context;
		parentLayout = layout;	
	}

	public static WaitProgressView getInstance() {
		return instance;
	}

	public static void init(Context context, RelativeLayout layout) {
		instance = new WaitProgressView(context, layout);
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.waitview, null);
		percentView = (TextView)rootView.findViewById(R.id.percent);
		loadRateView = (TextView)rootView.findViewById(R.id.load_rate);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		// Stays hidden until showTask runs.
		rootView.setVisibility(View.GONE); //初始化时不显示
		parentLayout.addView(rootView);
	}

	//显示时延迟2秒，隐藏时立即生效
	public void setVisibility(int visibility) {
		AppLog.logDebug(TAG, "WaitProgressView setVisibility: " + visibility);
		if (rootView == null) {//View first init
			initView();
		}

		if (visibility == View.GONE) {
			handler.removeCallbacks(showTask);
			progressBar.setVisibility(View.GONE);
			rootView.setVisibility(visibility);

		} else if (visibility == View.VISIBLE) {
			//延迟显示
			handler.postDelayed(showTask, 2000);
		}

	}

	@Override
	public boolean isShown() {
		if (rootView == null) {
			return false;

		} else {
			return rootView.isShown();
		}
	}

	@Override
	public void show() {
		// Skips the delayed show when the indicator is already on screen.
		if (rootView == null || !rootView.isShown()) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

}
