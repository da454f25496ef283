/*
 * Sits between a MediaPlayer and the app's listeners: each callback is forwarded first, then used
 * to drive a loading indicator, a play timeout and source switching. All of these reach the app's
 * OnInfoListener as the synthetic codes named in getEventName. Delayed handler messages later
 * write resolution, error state and play time for sourceUrl on new threads. DecodeMediaPlayer owns
 * one instance, fills sourceUrl, appContext and prepareStartTime, arms both timers on each prepare
 * and clears the instance through release.
 */
package com.lorretec.live.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class PlayerListener  implements  
	OnBufferingUpdateListener,
	OnCompletionListener,
	OnErrorListener,
	OnInfoListener,
	OnPreparedListener,
	OnSeekCompleteListener,
	OnVideoSizeChangedListener{

	static final String TAG=PlayerListener.class.getSimpleName();
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnBufferingUpdateListener bufferingListener;
	private OnSeekCompleteListener seekListener;
	private OnVideoSizeChangedListener sizeChangedListener;
	private OnTimedTextListener timedTextListener;
	private OnInfoListener infoListener;
	/**
	 * Uptime in ms when prepare was requested, and 0 after reset; the player reads a positive
	 * value as prepare already called.
	 */
	long prepareStartTime;
	
	long startTime;

	/**
	 * For example, a prepare at uptime 5000 and an error at 7500 logs 2500. With prepareStartTime
	 * at 0, the result is the whole uptime.
	 */
	public long getElapsedTime(){
		return SystemClock.uptimeMillis()-prepareStartTime;
	}
	
	
	String sourceUrl;
	Context appContext;
	
	/**
	 * Codes not listed give an empty string, so the log line shows only the number.
	 */
	public static String getErrorName(int what) {
		String name="";
		switch(what){
			case MediaPlayer.MEDIA_ERROR_UNKNOWN://1
			name="MEDIA_ERROR_UNKNOWN";	
			break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED://-1007
			name="MEDIA_ERROR_MALFORMED";	
			break;
			case MediaPlayer.MEDIA_ERROR_IO://-1004
			name="MEDIA_ERROR_IO";	
			break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED://100
			name="MEDIA_ERROR_SERVER_DIED";		
			break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK://200
			name="MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";		
			break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT://-110
			name="MEDIA_ERROR_TIMED_OUT";		
			break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED://-1010
			name="MEDIA_ERROR_UNSUPPORTED";		
			break;
		}
		return name;
	}
	
	
	public static String getEventName(int what) {
		String name="";
		switch(what){
			case MediaPlayer.MEDIA_INFO_UNKNOWN://1			
			name="MEDIA_INFO_UNKNOWN";		
			break;
			case -810000:
			name="SHOW_LOADING_MSG";
			break;
			case -810001:
			name="HIDE_LOADING_MSG";
			break;
			case -810002:
			name="MEDIA_ERROR_PLAY_TIMED_OUT";
			break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING://700
			name="MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://3
			name="MEDIA_INFO_VIDEO_RENDERING_START";	
			break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
			name="MEDIA_INFO_BUFFERING_START";	
			break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
			name="MEDIA_INFO_BUFFERING_END";	
			break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING://800
			name="MEDIA_INFO_BAD_INTERLEAVING";	
			break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE://801
			name="MEDIA_INFO_NOT_SEEKABLE";	
			break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE://802
			name="MEDIA_INFO_METADATA_UPDATE";	
			break;
			case -810005:
			name="REMOVE_SHOW_LOADING_MSG";
			 break;
			case -810006:
			name="Switching source";
			 break;
			 case -1001:
			 name="onCompletion";
			 break;
			 case -1002:
			 name="onPrepared";
			 break;
		}
		return name;
	}
	
	

	/**
	 * Last player seen in onPrepared, buffering or scheduleTimeout, and the one reported with the
	 * loading, timeout and hide codes; it is null before any of these.
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * The no-argument constructor binds it to the looper of the thread that builds this object,
	 * which must have one. Every delayed message and every DecodeUrlObserver callback runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new PlayerEventHandler(this);

	private String getVideoSize(MediaPlayer mp){
		try {
			int w=mp.getVideoWidth();
			int h=mp.getVideoHeight();
			return "{w:"+w+",h:"+h+"} ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "{w:0,h:0}";
	}
	
	// replaces any pending message of the same kind
	private void sendDelayedMessage(int what, Object obj, int arg1, int arg2, long dealyMs){
		// Removal matches on the code alone, so two errors within one second store only the second
		// error's extra.
		handler.removeMessages(what);
		Message msg = this.handler.obtainMessage(what);
		msg.obj=obj;
		msg.arg1=arg1;
		msg.arg2=arg2;
		handler.sendMessageDelayed(msg , dealyMs);
	}
	
	
	/**
	 * At most one show-loading message is pending. If nothing cancels it within the delay, the
	 * handler calls showLoading.
	 */
	void scheduleLoadingTimeout(long dealyMs){
		cancelLoadingTimer();
		handler.sendEmptyMessageDelayed(-810003, dealyMs);
	}
	/**
	 * Remembers mp for the timeout report; a later call restarts the countdown, as buffering start
	 * does with 20000 ms.
	 */
	void scheduleTimeout(long dealyMs, MediaPlayer mp){
		
		this.mediaPlayer=mp;
		
		handler.removeMessages(-810002);
		handler.sendEmptyMessageDelayed(-810002, dealyMs );
	}
	
	
	// sends only while no switching message is pending
	private void sendDelayedMessageOnce(int what, Object obj, int arg1, int arg2, long dealyMs){

		// This checks the switching code rather than the given one, so it only guards callers that
		// send -810005 themselves, as onError does.
		if(! handler.hasMessages(-810005)){
			Message msg = this.handler.obtainMessage(what);
			msg.obj=obj;
			msg.arg1=arg1;
			msg.arg2=arg2;
			handler.sendMessageDelayed(msg , dealyMs);
		}
		
	}
	
	
	
	/**
	 * Each of these three starts one new thread per call, so the database write stays off the
	 * handler's thread. An empty or null URL is skipped.
	 */
	void updateVideoSize(String url, int width, int height) {
		if(!TextUtils.isEmpty(url)){
			Thread t = new Thread(new VideoSizeTask(this,url,width,height));
			t.start();
		}
	}

	void updateUrlState(String url, int state) {
		if(!TextUtils.isEmpty(url)){
			Thread t = new Thread(new UrlStateTask(this,url,state));
			t.start();
		}
	}

	void prefetchUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			Thread t = new Thread(new PrefetchTask(this,url));
			t.start();
		}
	}

	static void log(Object msg){
		Log.d(TAG, Thread.currentThread().getName()+ " thread:"+msg);
	}
	
	/**
	 * DecodeMediaPlayer sets both fields; without them no database write is queued.
	 */
	private boolean hasContextAndUrl(){
		return appContext!=null && sourceUrl!=null;
	}
	
	
	
	public void reset(){
		prepareStartTime=0;
		startTime=0;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(bufferingListener!=null){
			bufferingListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		log(" ##onCompletion##  "+getVideoSize(mp)+"， "+mp );

		if(completionListener!=null){
			completionListener.onCompletion(mp);
		}
		
		// Skips the immediate switch when onError has already queued one for this player. The
		// platform calls onCompletion after an unhandled error, so an error gives a single switch
		// notice.
		if(! handler.hasMessages(-810005, mp)){		
			notifySwitchingSource(mp);
		}

		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		log(" ##onError##  "+getVideoSize(mp)+" , spend:"+getElapsedTime()+" . "+getErrorName(what)+":"+what+","+extra+","+ mp);
		boolean consumed = false;
		
		if(errorListener!=null){
			consumed=errorListener.onError(mp, what, extra);
		}
		
		
		// One second later, the error's extra is stored as the state for this URL.
		if(hasContextAndUrl()){
			sendDelayedMessage(2, sourceUrl, extra, 0, 1000);
		}
		
		// A switch is dispatched one second later with what as its extra; further errors within
		// that second add none.
		sendDelayedMessageOnce(-810005, mp, what, what, 1000);
		
		// Returns the app listener's answer unchanged. False, also when no app listener is set,
		// lets the platform go on to call onCompletion.
		return consumed;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		int w=0,h=0;
		boolean playing=false;
		// The getters are guarded because they can throw on a player in a bad state; the zero
		// defaults then skip the resolution write.
		try {
			w=mp.getVideoWidth();
			h=mp.getVideoHeight();
			playing=mp.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		log(" ##onPrepared##  {w:"+w+",h:"+h+"} ，spend:"+getElapsedTime()+" , isPlaying:"+playing+" , "+mp );
		if(hasContextAndUrl()){
			if(w!=0 && h!=0){
				sendDelayedMessage(1, sourceUrl, w, h, 1000);
			}
			
		}
		if(hasContextAndUrl()){
			
				// With a delay of 0, the play-time touch is queued at once, unlike the one-second
				// writes.
				sendDelayedMessage(3, sourceUrl, 0, 0, 0);
			}
		if(preparedListener!=null){
			preparedListener.onPrepared(mp);
		}
		
		mediaPlayer=mp;
		
		// Runs after the app's listener: it cancels the loading and timeout timers and sends both
		// hide codes with extra 0.
		hideLoadingNow();
		
		
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		log(" ##onSeekComplete## "+mp );

		if(seekListener!=null){
			seekListener.onSeekComplete(mp);
		}
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if(sizeChangedListener!=null){
			sizeChangedListener.onVideoSizeChanged(mp, width, height);
		}

		// Unlike onPrepared, this also writes zero sizes; several changes within one second store
		// only the last.
		if(hasContextAndUrl()){
			sendDelayedMessage(1, sourceUrl, width, height, 1000);
		}
	}

	public void setBufferingUpdateListener(OnBufferingUpdateListener bufferingListener) {
		this.bufferingListener = bufferingListener;
	}

	public void setCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setInfoListener(OnInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	
	public void setPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}



	public void setSeekCompleteListener(OnSeekCompleteListener seekListener) {
		this.seekListener = seekListener;
	}

	public void setVideoSizeChangedListener(OnVideoSizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	/**
	 * After this, hasContextAndUrl is false, so later callbacks queue no database writes.
	 */
	public void release(){
		reset();
		sourceUrl=null;
		appContext=null;
		errorListener=null;
		preparedListener=null;
		completionListener=null;
		bufferingListener=null;
		seekListener=null;
		sizeChangedListener=null;
		timedTextListener=null;
		infoListener=null;
  	}


  	
  	/**
  	 * Both methods report code -810006 to the app. This one always passes extra 0, while
  	 * dispatchSwitching passes the caller's extra.
  	 */
  	void notifySwitchingSource(MediaPlayer mp){
  		if(infoListener!=null){
				infoListener.onInfo(mp, -810006, 0);
			}
  	}
  	final void dispatchSwitching(MediaPlayer mp, int what, int extra){
  		if(infoListener!=null){
				infoListener.onInfo(mp, -810006, extra);
			}
  	}
  	
  	private void cancelTimeout(){
  		handler.removeMessages(-810002);
  	}
  	private void cancelLoadingTimer(){
  		handler.removeMessages(-810003);
  	}
  	/**
  	 * Cancels both timers before telling the app, so a timeout armed at buffering start cannot
  	 * fire once playback has resumed. The app then gets -810005 and -810001 with what as the
  	 * extra.
  	 */
  	private void hideLoading(int what){
  		OnInfoListener listener=infoListener;
  		cancelLoadingTimer();
  		cancelTimeout();
  		if(listener!=null){
			listener.onInfo(mediaPlayer, -810005, what);
			listener.onInfo(mediaPlayer, -810001, what);
		}
  	}
  	private void hideLoadingNow(){
  		hideLoading(0);
  	}
  	
  	
  	
  	final void showLoading(){
  		if(infoListener!=null){
			infoListener.onInfo(mediaPlayer, -810000, 0);
		}
  	}
	final void notifyTimedOut() {
		if(infoListener!=null){
			infoListener.onInfo(mediaPlayer, -810002, 0);
		}
	}
  	/**
  	 * Buffering start shows loading at once instead of waiting for the 2000 ms timer, then gives
  	 * playback 20000 ms to resume. If neither rendering start nor buffering end arrives in that
  	 * time, the handler reports a timeout and a switch.
  	 */
  	private void handleBufferingInfo(MediaPlayer mp, int what, int extra){
  		OnInfoListener listener=infoListener;
  		this.mediaPlayer=mp;
  		if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
			hideLoading(extra);
  		}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
  			
  			cancelLoadingTimer();
  			if(listener!=null){
				listener.onInfo(mp, -810000, extra);
			}
  			scheduleTimeout(20000, mp);
			
		}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
			hideLoading(extra);
		}
  	}
  	
  	
	@Override
	public boolean onInfo(MediaPlayer mp, final int what, int extra) {
		boolean consumed = false;
		if(infoListener!=null){
			 consumed=infoListener.onInfo(mp, what, extra);
		}
		
		
		// MEDIA_INFO_UNKNOWN is handled like an error: extra is stored as the URL state after one
		// second, and a switch is reported at once. Other codes outside the three buffering ones
		// are only forwarded.
		if(what==MediaPlayer.MEDIA_INFO_UNKNOWN){
			if(hasContextAndUrl()){
				sendDelayedMessage(2, sourceUrl, extra, 0, 1000);
			}
			dispatchSwitching(mp, what, extra);
			
		}else if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START 
				|| what==MediaPlayer.MEDIA_INFO_BUFFERING_START 
				|| what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
			
			handleBufferingInfo(mp, what, extra);
		}
		
		return consumed;
	}
	
	
}
