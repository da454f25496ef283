/*
 * Plays a URL through a substitute address looked up in the url_decode table.
 * setDataSource(String) records the URL and queries for a matching row, whose decodeurl becomes
 * the real source. With no row yet, the player keeps a DecodeUrlObserver registered and waits, and
 * prepareAsync only arms timers until a later change yields the row. Without an attached Context,
 * or when the query gives no cursor, the URL itself is the source. One PlayerListener wraps every
 * listener the app sets and holds the shared URL, Context, handler and timing fields.
 */
package com.lorretec.live.server;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.provider.UrlDecodeColumns;
import com.lorretec.live.util.CursorUtils;

import java.io.IOException;
import java.util.Map;

/**
 * MediaPlayer that plays the decoded address of a url once it is available.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class DecodeMediaPlayer extends android.media.MediaPlayer{
	final static String TAG=DecodeMediaPlayer.class.getSimpleName();
	private DecodeUrlObserver observer;
	
	
	static void log(Object msg){
		Log.d(TAG, Thread.currentThread().getName()+ " thread:"+msg);
	}

	
	/**
	 * Shared with DecodeUrlObserver through its handler; it holds the URL, Context and prepare
	 * time read here and receives every platform callback.
	 */
	private PlayerListener state=new PlayerListener();
	
	/** Set while the decoded address is awaited: no data source yet, so prepareAsync leaves it. */
	private boolean waitingForDecode;
	
	/**
	 * Sets the looked-up address and, if prepareAsync already ran while waiting, starts preparing
	 * now. Errors are only printed, never thrown to the caller.
	 */
	private void setDataSourceDirectly(String path){
		try {
			log("-setDataSourceDirectly-path-"+path+","+this);
			unregisterObserver();
			super.setDataSource(path);
			if(isPrepareCalled()){
				prepareAsyncDirectly();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * prepareAsync sets prepareStartTime and PlayerListener.reset returns it to 0, so a positive
	 * value means prepare was requested.
	 */
	private boolean isPrepareCalled(){
		log("isCalledPrepare:"+(state.prepareStartTime>0));
		return state.prepareStartTime>0;
	}
	
	private void prepareAsyncDirectly(){
		try {
			log("-prepareAsyncDirectly-"+this);
			super.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * Does nothing and returns false until attachContext has supplied both the Context and the
	 * observer.
	 */
	private boolean unregisterObserver(){
		if(state.appContext!=null && observer!=null){
			state.appContext.getContentResolver().unregisterContentObserver(observer);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Must run before setDataSource(String) for the url_decode lookup to happen; the observer
	 * posts its callbacks on the PlayerListener's handler.
	 */
	public void attachContext(Context app){
		state.appContext=app.getApplicationContext();
		observer = new DecodeUrlObserver(this, state.handler);
		log("-setTag-"+this);
	}
	
	public void attachContextAndUrl(Context app, String url){
		attachContext(app);
		state.sourceUrl=url;
	}
	
	/**
	 * Returns true when the lookup ran, whether the address was found or is awaited. Returns false
	 * when no Context is attached or the query gave no cursor, which tells setDataSource to use
	 * the URL unchanged.
	 */
	public boolean resolveDecodedUrl(){
		if(state.appContext!=null && observer!=null){
			String url = state.sourceUrl;
			
			String[] args=new String[]{ url};
			
			ContentResolver cr = state.appContext.getContentResolver();
			// The observer is registered before the query, so a row inserted right after the query
			// still triggers a retry; a retry from onChange registers it once, not once more.
			cr.unregisterContentObserver(observer);
			cr.registerContentObserver(UrlDecodeColumns.URL_DECODE_URI, true, observer);
			
			Cursor cursor = cr.query(UrlDecodeColumns.URL_DECODE_URI, columns, "url = ? ", args, null);
			try{
				if(cursor!=null){
					if(cursor.moveToFirst()){
						String realPath=cursor.getString(cursor.getColumnIndex("decodeurl"));
						Log.i("Decodeurl", "realPath-->"+realPath);
							setDataSourceDirectly(realPath);
						
					}else{
						log("waitting for url decode..."+this);
						// Stays set after this, so prepareAsync skips the real prepare, and
						// setDataSourceDirectly prepares by itself once the row appears.
						waitingForDecode=true;
					}
					return true;
				}else{
					unregisterObserver();
					log("ERROR decode url fail ... , cursor is :"+cursor+","+this);
				}
			}finally{
				CursorUtils.closeCursor(cursor);
			}
			
		}
		return false;
	}
	final static String[] columns=new String[]{"url", "decodeurl", "update_time"};
	
	
	

	
	@Override
	public void prepareAsync() {
		log("prepareAsync()");
		// The timers start even while the address is awaited. Loading is shown after 2000 ms and
		// the play timeout fires after AppPrefs.playTimeout, unless onPrepared or rendering
		// cancels them.
		state.scheduleLoadingTimeout(2000L);
		state.scheduleTimeout(AppPrefs.playTimeout, this);
		state.prepareStartTime=SystemClock.uptimeMillis();
		if(!waitingForDecode){
			super.prepareAsync();
		}
	}

	@Override
	public void release() {
		// Must come before state.release, which clears the Context that unregisterObserver needs.
		unregisterObserver();
		
		super.release();
		
		state.release();

	}

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		setDataSource(context, uri, null);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		super.setDataSource(context, uri, headers);
		// This overload does not consult url_decode; it only attaches the Context and URL for
		// PlayerListener's bookkeeping.
		attachContextAndUrl(context, String.valueOf(uri));
	}

	@Override
	public void setDataSource(String path) throws IOException {
		
		
		Log.i("Decodeurl", Thread.currentThread().getName()+" setDataSource "+this);
		state.sourceUrl=path;
		Log.i("Decodeurl", "preUrl-->"+path);
		
		if(!resolveDecodedUrl()){
			super.setDataSource(path);
		}
	}

	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		super.setDisplay(sh);
	}

	/**
	 * Each setter stores the app's listener in state and registers state with the platform, so
	 * every callback passes through PlayerListener before it reaches the app.
	 */
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		state.setBufferingUpdateListener(listener);
		
		super.setOnBufferingUpdateListener(state);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		state.setCompletionListener(listener);
		
		super.setOnCompletionListener(state);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		state.setErrorListener(listener);
		
		super.setOnErrorListener(state);
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		state.setInfoListener(listener);
		
		super.setOnInfoListener(state);
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		state.setPreparedListener(listener);
		
		super.setOnPreparedListener(state);
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		state.setSeekCompleteListener(listener);
		
		super.setOnSeekCompleteListener(state);
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		state.setVideoSizeChangedListener(listener);
		
		super.setOnVideoSizeChangedListener(state);
	}

	@Override
	public void start() {
		state.startTime=SystemClock.uptimeMillis();
		super.start();
	}

	
	
}
