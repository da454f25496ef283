/*
 * Shows a volume bar that changes the music stream volume through AudioManager and mirrors it on a
 * number, a vertical seek bar, a sound icon and the activity's mute image. Volume keys become
 * messages 1 and 2 for VolumeHandler, the plus, minus and sound buttons go through
 * VolumeClickListener, and dragging goes through VolumeSeekListener into setVolume. Every change
 * restarts a three-second timer whose message 3 calls hide. currentVolume tracks the stream volume
 * between steps, and mute keeps the seek bar value in savedVolume for unmute.
 */
package com.lorretec.live.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.view.VerticalSeekBar;

public class VolumeBarFragment extends Fragment{
	
	static final String TAG = VolumeBarFragment.class.getSimpleName();

	/**
	 * Set in onAttach; the cast there throws ClassCastException if the attaching activity is not a
	 * FragmentLiveActivity.
	 */
	private FragmentLiveActivity activity;

	private Context context = null;

	private RelativeLayout volumeLayout = null;

	private View rootView = null;

	private ImageView noSoundImage = null;

	/**
	 * Lower bound for volumeDown. maxVolume is read from the music stream in onCreateView and also
	 * sets the seek bar range, so one bar step equals one volume step.
	 */
	private int minVolume = 0;

	private int maxVolume = 0;

	ImageButton soundButton = null;

	VerticalSeekBar volumeSeekBar;

	private TextView volumeValueText;

	private AudioManager audioManager = null;

	ImageButton volumePlusBtn;

	ImageButton volumeDecreaseBtn;

	/**
	 * Last volume set by this fragment; show and onCreateView re-read it from the system.
	 */
	private int currentVolume;

	/**
	 * Seek bar value before the last mute. It starts at 0, so unmuting before any mute sets the
	 * volume to 0.
	 */
	private int savedVolume = 0;

	private SeekBar.OnSeekBarChangeListener seekListener 
		= new VolumeSeekListener(this);
	
	private View.OnClickListener clickListener 
		= new VolumeClickListener(this);

	/**
	 * Codes 1 and 2 step the volume and restart the hide timer; 3 hides the bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new VolumeHandler(this);
	
	
	static void logDebug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * tag is an index into FragmentNavigator.fragmentTags, looked up in the activity's support
	 * fragment manager.
	 */
	private Fragment findFragment(int tag) {
		return getActivity().getSupportFragmentManager().findFragmentByTag(FragmentNavigator.fragmentTags[tag]);
	}


	/**
	 * Frees the bitmap set by loadBackground; called from onDestroy.
	 */
	private void recycleBackground() {
		if(volumeLayout != null) {
			Drawable drawable = volumeLayout.getBackground();
			if(drawable != null) {
				((BitmapDrawable)drawable).getBitmap().recycle();
			}
		}
	}

	/**
	 * The larger of the height and width ratios to the screen, rounded up, becomes the sample
	 * size: ratios of 2.4 and 2 give 3. Needs context from onAttach and volumeLayout from
	 * onCreateView.
	 */
	private void loadBackground() {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.volume_bg, opts);
		final float scaleHeight = (float)opts.outHeight / (float)metrics.heightPixels;  
		final float scaleWidth = (float)opts.outWidth / (float)metrics.widthPixels; 
		opts.inSampleSize = (int)Math.ceil(Float.compare(scaleHeight, scaleWidth) >= 0 ? scaleHeight : scaleWidth);
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;

		// Running out of memory leaves the layout without this background.
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.volume_bg, opts);
			volumeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	  }
	
	/**
	 * Steps up by one only while below maxVolume: at 14 of 15 it sets 15, and at 15 it does
	 * nothing. The stream, number and seek bar change together, and the icon and activity image
	 * follow.
	 */
	final void volumeUp() {
		if(currentVolume + 1 <= maxVolume) {
			currentVolume++;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			volumeValueText.setText(String.valueOf(currentVolume));
			volumeSeekBar.setProgress(currentVolume);

			if (currentVolume > 0) {
				soundButton.setBackgroundResource(R.drawable.sound);
				activity.setMuteStateImage(1);
			} else {
				soundButton.setBackgroundResource(R.drawable.nosound);
				activity.setMuteStateImage(0);
			}
		}
	}
	
	/**
	 * Steps down by one only while above minVolume. Reaching 0 switches to the no-sound icon and
	 * passes 0 to setMuteStateImage; any other value passes 1.
	 */
	final void volumeDown() {
		if(currentVolume - 1 >= minVolume) {
			currentVolume--;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			volumeValueText.setText(String.valueOf(currentVolume));
			volumeSeekBar.setProgress(currentVolume);
			
			if (currentVolume == 0) {
				soundButton.setBackgroundResource(R.drawable.nosound);
				activity.setMuteStateImage(0);
			} else {
				soundButton.setBackgroundResource(R.drawable.sound);
				activity.setMuteStateImage(1);
			}
			Log.i(TAG, "volumeLower mProgress_CurrentValue:" + currentVolume);
		}
	}

	/**
	 * Does nothing while the live player at index 5 still shows its start logo. Otherwise it
	 * re-reads the stream volume, which may have changed while the bar was hidden. It then hides
	 * the muted overlay while the bar is up, starts the hide timer and takes focus.
	 */
	public void show() {
		final LiveViewFragment livePlayer = (LiveViewFragment)findFragment(5);
		if(!livePlayer.isInitLogoShown()) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeSeekBar.setProgress(currentVolume);
			AppLog.logVerbose(TAG, "-show()-" + rootView);
			noSoundImage.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);

			if (currentVolume == 0) {
				soundButton.setBackgroundResource(R.drawable.nosound);
				activity.setMuteStateImage(0);
			} else {
				soundButton.setBackgroundResource(R.drawable.sound);
				activity.setMuteStateImage(1);
			}

			resetHideTimer();
			rootView.requestFocus();
		}
	}

	/**
	 * Routes a code through the handler, so key steps run in order on its thread and each is
	 * followed by a timer restart.
	 */
	public void sendKeyMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}

	/**
	 * Only key-down events act, and every event of any key or action returns true. The mute keys
	 * show the bar and then press the sound button, which toggles mute; callOnClick exists from
	 * API 15, and older devices use performClick.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public boolean onKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				AppLog.logInfo(TAG, "VOLUME_UP");
				sendKeyMessage(1);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AppLog.logInfo(TAG, "VOLUME_DOWN");
				sendKeyMessage(2);
				break;
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				show();
				if(Build.VERSION.SDK_INT >= 15) {
					getSoundButton().callOnClick();
				} else {
					getSoundButton().performClick();
				}
			default:
				break;
			}
		}
		return true;
	}


	/**
	 * Cancels the pending hide and asks FragmentNavigator to hide index 3. It shows the muted
	 * overlay when the seek bar is at 0, so silence stays visible after the bar is gone. Nothing
	 * happens before onCreateView has set volumeLayout.
	 */
	public void hide(){
		if(volumeLayout != null) {
			handler.removeMessages(3);
			
			FragmentNavigator.getInstance().hideFragment(3);
			Log.d(TAG, "mProgressBar" + volumeSeekBar.getProgress());
			if (volumeSeekBar.getProgress() == 0) {
				noSoundImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called by VolumeSeekListener for every seek bar change, including those made by setProgress
	 * in volumeUp, volumeDown, mute and unmute, so those paths rewrite the same volume and restart
	 * the hide timer. Unlike the step methods, it leaves the activity's mute image unchanged.
	 */
	public void setVolume(int vol) {
		Log.i(TAG, "[setVol]  set vol:" + vol);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		currentVolume = vol;
		resetHideTimer();
		volumeValueText.setText(String.valueOf(vol));
		if (vol > 0) {
			soundButton.setBackgroundResource(R.drawable.sound);
		} else {
			soundButton.setBackgroundResource(R.drawable.nosound);
		}
	}

	
	/**
	 * Each call pushes the hide back to three seconds from now, replacing any earlier pending
	 * hide.
	 */
	public void resetHideTimer() {
		handler.removeMessages(3);
		handler.sendEmptyMessageDelayed(3, 3000);
	}

	/**
	 * The seek bar value is saved before it is zeroed: at 7, mute stores 7 and unmute restores 7.
	 */
	public void mute() {
		savedVolume = volumeSeekBar.getProgress();
		volumeValueText.setText(String.valueOf(0));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		volumeSeekBar.setProgress(0);
	}
	
	public void unmute() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		volumeValueText.setText(String.valueOf(savedVolume));
		volumeSeekBar.setProgress(savedVolume);
	}

	public ImageButton getSoundButton() {
		return soundButton;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.activity = (FragmentLiveActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		logDebug("--onCreateView--" + group);
		rootView = inflater.inflate(R.layout.volumebar, null);
		volumeLayout = (RelativeLayout) rootView.findViewById(R.id.volume_layout);

		soundButton = (ImageButton) volumeLayout.findViewById(R.id.sound_flg);
		soundButton.setOnClickListener(clickListener);

		noSoundImage = (ImageView) rootView.findViewById(R.id.no_sound_image);
		noSoundImage.setVisibility(View.GONE);

		volumeValueText = (TextView) volumeLayout.findViewById(R.id.volume_value_tx);
		volumeSeekBar = (VerticalSeekBar) volumeLayout.findViewById(R.id.vertical_progressbar);
		volumePlusBtn = (ImageButton) volumeLayout.findViewById(R.id.volume_plus_btn);
		volumePlusBtn.setOnClickListener(clickListener);

		volumeDecreaseBtn = (ImageButton) volumeLayout.findViewById(R.id.volume_decress_btn);
		volumeDecreaseBtn.setOnClickListener(clickListener);
		
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i(TAG, "mProgress_CurrentValue:" + currentVolume);
		Log.i(TAG, "mProgress_CurrentValue SysMaxVolume:" + maxVolume);

		volumeSeekBar.setMax(maxVolume);
		volumeValueText.setText(String.valueOf(currentVolume));
		volumeSeekBar.setProgress(currentVolume);
		// A silent stream at creation shows the no-sound icon and the muted overlay.
		if (currentVolume == 0) {
			soundButton.setBackgroundResource(R.drawable.nosound);
			noSoundImage.setVisibility(View.VISIBLE);
		} else {
			soundButton.setBackgroundResource(R.drawable.sound);
		}

		// Attached after the initial setProgress, so filling the bar does not call setVolume or
		// start the hide timer.
		volumeSeekBar.setOnSeekBarChangeListener(seekListener); 
		
		loadBackground();
		
		rootView.requestFocus();
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleBackground();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing re-reads and displays the volume; hiding runs hide.
		if(!hidden) {
			show();
		} else {
			hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
