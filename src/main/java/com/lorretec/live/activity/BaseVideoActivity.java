/*
 * Plays a URL taken from the launching intent's data in a VideoView and keeps a timestamped
 * on-screen log of playback events. Subclasses supply the views and the log buffer through the
 * abstract getters. initViews must create those views, because onCreate calls it before attaching
 * MediaPlayerListener to the VideoView and starting playback. onNewIntent replaces the stored
 * intent and runs the same play path again, and the options menu switches between the VideoView
 * and the SurfaceView.
 */
package com.lorretec.live.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;

import java.lang.reflect.Field;

/**
 * support TargetApi(17)
 *
 */
@TargetApi(17)
public abstract class BaseVideoActivity extends Activity {
	static final String tag = BaseVideoActivity.class.getSimpleName();

	/**
	 * Static, so helper classes such as the cursor adapter can log without an activity instance;
	 * it writes to the app log only.
	 */
	static final void logDebug(Object msg) {
		AppLog.logInfo(tag, String.valueOf(msg));
	}

	/**
	 * Writes the message to the subclass's log buffer, where LogTextAppender adds a time prefix
	 * and trims old lines, and also to the app log.
	 */
	final void logMessage(Object msg) {
		LogTextAppender.appendLog(getLogEditable(), String.valueOf(msg));
		logDebug(msg);
	}

	/**
	 * Created in onCreateOptionsMenu and shown from onPrepareOptionsMenu; it stays null until the
	 * menu is first created.
	 */
	PopupMenu optionsMenu;

	protected abstract void initViews();

	protected abstract Editable getLogEditable();

	protected abstract SurfaceView getSurfaceView();

	protected abstract ListView getListView();

	protected abstract TextView getUrlView();

	protected abstract VideoView getVideoView();

	protected abstract void onUrlChanged(String url);

	/**
	 * Returns null when the intent carries no data URI, which playUrl treats as nothing to play.
	 */
	private String getPlayUrl() {
		Uri u = getIntent().getData();
		return u != null ? u.toString() : null;
	}

	/**
	 * onUrlChanged receives the URL, even a null one, before playUrl checks it.
	 */
	private void playFromIntent() {
		String url = getPlayUrl();
		onUrlChanged(url);
		playUrl(url);
	}

	void playUrl(String url) {
		logDebug("play:" + url);
		// A null or empty URL is only logged, and no view changes.
		if (!TextUtils.isEmpty(url)) {
			logMessage("play:" + url);
			getUrlView().setText(url);
			SurfaceView sv = getSurfaceView();
			VideoView vv = getVideoView();
			ListView lv = getListView();

			if (!lv.isFocused()) {
				lv.requestFocus();
			}

			// The SurfaceView was just set GONE, so its isShown() is false from here on. The
			// VideoView is made visible if it is not already shown, and the current playback is
			// always stopped before the new path is set.
			sv.setVisibility(View.GONE);
			if (!sv.isShown() && !vv.isShown()) {
				vv.setVisibility(View.VISIBLE);
			}

			if (!sv.isShown()) {
				vv.stopPlayback();
				logMessage("setVideoPath");
				vv.setVideoPath(url);
			}

			// Focus returns to the list after setVideoPath, so key presses keep driving the list.
			lv.requestFocus();
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's sHasPermanentMenuKey field to true on this
	 * context's configuration, then restores the field's previous accessibility. Any exception,
	 * such as the field being absent on this platform, is printed and ignored.
	 */
	@SuppressWarnings("deprecation")
	private void disablePermanentMenuKey() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				boolean flag = menuKeyField.isAccessible();
				menuKeyField.setAccessible(true);

				menuKeyField.setBoolean(config, true);

				menuKeyField.setAccessible(flag);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		disablePermanentMenuKey();
		// The subclass views must exist before getVideoView is called below.
		initViews();
		MediaPlayerListener listener = new MediaPlayerListener(this);

		VideoView vv = getVideoView();
		vv.setOnPreparedListener(listener);
		vv.setOnErrorListener(listener);
		vv.setOnCompletionListener(listener);
		// On older platforms the info listener is attached to the MediaPlayer in
		// MediaPlayerListener.onPrepared instead.
		if (Build.VERSION.SDK_INT >= 17) {
			vv.setOnInfoListener(listener);
		}
		playFromIntent();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		logDebug("-onCreateOptionsMenu-" + menu);

		// The popup uses the same menu resource as the system menu and is anchored to the URL
		// view; the extra plain-text item appears only in the system menu.
		optionsMenu = new PopupMenu(this, getUrlView());
		optionsMenu.inflate(R.menu.main);
		getMenuInflater().inflate(R.menu.main, menu);
		menu.add("tttttttt");

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that getPlayUrl reads the new intent's data instead of the first
		// intent's.
		setIntent(intent);
		playFromIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logDebug("-onOptionsItemSelected-" + item);
		SurfaceView sv = getSurfaceView();
		VideoView vv = getVideoView();
		// action_vv shows the VideoView and action_mp shows the SurfaceView; any other item falls
		// through to the default handling.
		switch (item.getItemId()) {
		case R.id.action_vv:
			vv.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			return true;
		case R.id.action_mp:
			vv.setVisibility(View.GONE);
			sv.setVisibility(View.VISIBLE);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		logDebug("-onOptionsMenuClosed-" + menu);
		super.onOptionsMenuClosed(menu);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onPrepareOptionsMenu(Menu menu) {
		logDebug("-onPrepareOptionsMenu-" + menu);
		// Depends on onCreateOptionsMenu having already created optionsMenu; the popup is shown
		// every time the system menu is prepared.
		optionsMenu.show();
		return super.onPrepareOptionsMenu(menu);
	}
}
