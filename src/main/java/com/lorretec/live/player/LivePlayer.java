/*
 * Plays one URL at a time through a DecodeMediaPlayer drawing on a SurfaceView, and passes errors
 * and info to a PlayerEventListener. open stores the URL and either prepares at once or starts a
 * MediaPlayerReleaser thread. That thread posts message 17, so PlayerHandler calls startPreparing
 * on the handler's thread, and onPrepared then starts playback. In test mode the outgoing player
 * is kept in oldMediaPlayer and released only once the new one is prepared. The state field is 0
 * when idle or released, 2 when prepared, 5 when completed and -1 after an error. initSurface and
 * setListener must come before open, since preparing reads the surface and the callbacks call the
 * listener without a null check.
 */
package com.lorretec.live.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorretec.live.server.DecodeMediaPlayer;
import com.lorretec.live.util.AppLog;

import java.io.IOException;
import java.io.Serializable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LivePlayer extends MediaErrorTester
		implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, 
		OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener, Serializable {

	static final String TAG = LivePlayer.class.getSimpleName();
	/**
	 * Static, so setTestMode on any instance switches the keep-old-player behavior for every
	 * LivePlayer.
	 */
	static boolean testMode = false;

	MediaPlayer mediaPlayer = null;
	/**
	 * The outgoing player, kept in test mode until the next one is prepared; close releases it
	 * too.
	 */
	MediaPlayer oldMediaPlayer = null;
	private SurfaceView surfaceView = null;
	private int playState = 0;
	private int state = 0;
	String dataSource;
	boolean pendingSwitch;
	@SuppressLint("HandlerLeak")
	Handler playerHandler = new PlayerHandler(this);
	PlayerEventListener listener = null;

	
	/**
	 * Resets and then releases, swallowing any exception. It never clears the fields, so callers
	 * must null them. Releasing the current player drops state to 0.
	 */
	final void releasePlayer(MediaPlayer player) {
		if (player != null) {
			// Only releasing the current player ends the playing state.
			if (player == mediaPlayer) {
				state = 0;
			}
			try {
				AppLog.logVerbose(TAG, " -release- MediaPlayer:"+ player);
				player.reset();
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each failing setup step is reported through onError, but the later steps still run. The new
	 * player becomes mediaPlayer even after a failure, so close can release it.
	 */
	final void startPreparing() {
		MediaPlayer mp = this.createMediaPlayer();
		this.playState = 0;
		try {
			if (surfaceView.getVisibility() != View.VISIBLE) {
				surfaceView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mp.setOnPreparedListener(this);
			mp.setOnVideoSizeChangedListener(this);
			mp.setOnBufferingUpdateListener(this);
			mp.setOnErrorListener(this);
			mp.setOnCompletionListener(this);
			mp.setOnSeekCompleteListener(this);
			mp.setOnInfoListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onError(mp, -38, 0);
		}
		try {
			mp.setDisplay(surfaceView.getHolder());
			mp.setDataSource(dataSource);
		} catch (IOException e) {
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_IO, 0);
		} catch (Exception e) {
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		try {
			mp.prepareAsync();
			surfaceView.requestLayout();
			surfaceView.invalidate();
		} catch (Exception e) {
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		mediaPlayer = mp;
	}
	
	
	public int initSurface(SurfaceView surfaceView) {
		AppLog.logDebug(TAG, "Call init()");
		this.surfaceView = surfaceView;
		SurfaceHolder.Callback callback = new SurfaceCallback(this);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(callback);
		return 0;
	}
	
	
	/**
	 * Without a current player this prepares at once; otherwise the current one is released on a
	 * worker thread, which then asks playerHandler to prepare the new source.
	 */
	public int open(String url, boolean pendingSwitch) {
		int ret = 0;
		MediaPlayer mp = this.mediaPlayer;
		this.pendingSwitch = pendingSwitch;
		AppLog.logDebug(TAG, "Call open() mediaPlayer:" + mp + ",url:" + url);
		// Stored before either path because startPreparing reads it, possibly later on the handler
		// thread.
		this.dataSource = url;
		try {
			if (!isAvailable(mp)) {
				this.startPreparing();
			} else {
				releaseAsync(mp, pendingSwitch);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = -1;
		} catch (SecurityException e) {
			e.printStackTrace();
			ret = -1;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ret = -1;
		} 
		return ret;
	}
	
	
	/**
	 * Runs off the calling thread because reset and release can block; the follow-up prepare is
	 * posted to playerHandler.
	 */
	public void releaseAsync(MediaPlayer mp, boolean pending) {
		new Thread(new MediaPlayerReleaser(this, pending, oldMediaPlayer, mp)).start();
	}
	
	
	public void setListener(PlayerEventListener listener) {
		this.listener = listener;
	}
	
	
	public void setTestMode(boolean testMode) {
		LivePlayer.testMode = testMode;
	}
	
	
	public boolean isAvailable(MediaPlayer player) {
		return player != null;
	}
	
	
	/**
	 * Needs initSurface first, since it reads the surface view's context.
	 */
	public MediaPlayer createMediaPlayer() {
		AppLog.logDebug(TAG, "Call initMediaPlayer()");
		DecodeMediaPlayer mp = new DecodeMediaPlayer();
		mp.attachContext(surfaceView.getContext());
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Drops a queued simulated-error message so that only one 30-second chain from
		// PlayerHandler runs.
		playerHandler.removeMessages(11);
		this.startErrorTest(playerHandler);
		return mp;
	}
	
	
	public void onSurfaceLost() {
		this.close();
	}
	
	
	/**
	 * Releases both players and clears both fields; with neither present it does nothing and still
	 * returns 0.
	 */
	public int close() {
		MediaPlayer mp = this.mediaPlayer;
		AppLog.logDebug(TAG, "Call close()");
		if (this.isAvailable(mp)) {
			releasePlayer(mp);
			this.mediaPlayer = null;
			AppLog.logDebug(TAG, "close end");
		}
		releasePlayer(oldMediaPlayer);
		this.oldMediaPlayer = null;
		return 0;
	}
	
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		AppLog.logDebug(TAG, "onCompletion() mp:" + mp + ", notify info onCompletion:-1001");
		// State 5 is at least 2, so isPlaying still asks the players after completion; -1001 tells
		// the listener that playback finished.
		this.state = 5;
		this.listener.onPlayerInfo(mp, -1001, 0);
	}
	
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLog.logError(TAG, "onError()  mp:" + mp + "==what:" + what + "==extra:" + extra);
		// A state of -1 keeps isPlaying false until a later onPrepared sets it to 2.
		this.state = -1;
		this.listener.onPlayerError(mp, what, extra);
		// Returning false lets MediaPlayer follow errors it reports itself with onCompletion; the
		// direct calls from startPreparing get no such follow-up.
		return false;
	}
	
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		this.listener.onPlayerInfo(mp, what, extra);
		return false;
	}
	
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// State 2 is the lowest value at which isPlaying asks the players themselves.
		this.state = 2;
		MediaPlayer oldMp = this.oldMediaPlayer;
		// Releasing the old player only now leaves it playing until the new one is ready to start.
		if (testMode && isAvailable(oldMp)) {
			this.releasePlayer(oldMp);
			this.oldMediaPlayer = null;
		}
		try {
			this.playState = 1;
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		this.playerHandler.sendEmptyMessage(0x9003);
		this.listener.onPlayerInfo(mp, -1002, 0);
		AppLog.logDebug(TAG, "onPrepared() start ok mp:" + mp + ", mediaPlayer:" + this.mediaPlayer);
	}

	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		AppLog.logDebug(TAG, "onSeekComplete:" + mp);
	}
	
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		AppLog.logDebug(TAG, "onVideoSizeChanged:" + mp + "==" + width + "==" + height);
		// Width and height travel in the what and extra slots of onPlayerInfo.
		this.listener.onPlayerInfo(mp, width, height);
	}
	
	
	/**
	 * Below state 2 it answers false without touching the players. Otherwise it is true if either
	 * the current player or the kept old player is playing, and an exception from either counts as
	 * not playing, so a test-mode switch reads as playing while the old player still runs.
	 */
	public boolean isPlaying() {
		boolean playing = true;
		if (this.state < 2) {
			playing = false;
			AppLog.logDebug(TAG, "isPlaying() mediaPlayer isPlaying false state:"+ this.state);
		} else {
			MediaPlayer mp = this.mediaPlayer;
			MediaPlayer oldMp = this.oldMediaPlayer;
			playing = false;
			try {
				if (isAvailable(mp) && mp.isPlaying()) {
					playing = true;
					AppLog.logDebug(TAG, "isPlaying() mediaPlayer isPlaying:" + playing);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isAvailable(oldMp) && oldMp.isPlaying()) {
					playing = true;
					AppLog.logDebug(TAG, "isPlaying() oldMediaPlayer isPlaying:" + playing);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AppLog.logDebug(TAG, "isPlaying()  isPlaying:" + playing);
		}
		return playing;
	}

}
