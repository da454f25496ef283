/*
 * A long-running service that ties together the update service, playback, an embedded web server,
 * APK updates and a heartbeat. onCreate builds these helpers, registers a receiver and a
 * media-info observer, and schedules a wake-up alarm. onStartCommand dispatches on the intent kind
 * recognised by ServerIntents; most kinds act on one helper and return at once, while check,
 * size-category and unrecognised intents fall through to a common start path. onDestroy releases
 * what onCreate set up.
 */
package com.lorretec.live.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.provider.MediaInfoColumns;
import com.lorretec.live.receiver.NetworkStateReceiver;
import com.lorretec.live.server.parser.ServerFactory;

public class MyServer extends Service {
	static final String logTag=MyServer.class.getSimpleName();
	AlarmManager alarmManager;
	ConnectivityManager connectivityManager;
	NetworkStateReceiver connectivityReceiver;
	/**
	 * 非ui线程提示消息
	 */
	Handler mainHandler;
	UpdateService epgUpdater;
	ContentObserver contentObserver;
	WebServerManager webServer;
	boolean isFirstRun=true;
	boolean isRunning=true;
	ApkUpdater apkUpdater;
	Heartbeat updateScheduler;
	
	VideoPlayer playController;
	
	Runnable periodicCheck=new KeepAliveTask(this);
	static void logDebug(Object message){
		Log.d(logTag,String.valueOf(message));
	}
	
	/**
	 * Keeps a single pending alarm: cancelling first drops any earlier one for the same
	 * PendingIntent, then a check intent is scheduled 3000000 ms (50 minutes) ahead on the
	 * elapsed-realtime clock, which does not wake a sleeping device. Each check intent reschedules
	 * it, so checks repeat as long as they keep arriving.
	 */
	private void scheduleAlarm() {
		Intent intent = ServerIntents.newCheckIntent();
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0x22, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long triggerTime=SystemClock.elapsedRealtime()+3000000;
		
		alarmManager.cancel(pendingIntent);
		
		logDebug("triggerAtTime:"+triggerTime+","+pendingIntent);
		
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,triggerTime, pendingIntent);
	}

	/**
	 * Posts the text to mainHandler, so this can be called from any thread and the message is
	 * shown from the main looper.
	 */
	public void showMessage(CharSequence text){
		Message.obtain(mainHandler, 0x4588, 0, 0, text).sendToTarget();
	}
	boolean isNetworkAvailable(){
		return NetworkStateReceiver.isConnected(connectivityManager);
	}
	
	void startServices(){
		// isFirstRun stays true unless the network is up and checkActivity has run; stopServices
		// reads it.
		isFirstRun=true;
		if(checkNetworkOrStop()){
			epgUpdater.checkActivity();
			isFirstRun=false;
		}
	}
	
	void stopServices(){
		isRunning=true;
		// A check is requested only while startServices has not yet succeeded.
		if(isFirstRun){	
			epgUpdater.requestCheck();
			isRunning=false;
		}
	}
	boolean checkNetworkOrStop(){
		if(isNetworkAvailable()){
			return true;
		}else{
			// Stops the service when offline; a false result means the service is stopping.
			stopSelf();
			return false;
		}
	}
        
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}
	/**
	 * 在service 创建时加载
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// mainHandler is created first because UpdateService and showMessage use it, and
		// alarmManager must be set before scheduleAlarm runs.
		mainHandler=new ToastHandler(this, Looper.getMainLooper());
		alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		connectivityManager=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		connectivityReceiver=new ConnectivityReceiver(this);
		// The same receiver handles connectivity changes and the two app-defined actions.
		IntentFilter connFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connFilter.addAction("com.otttogether.msg");
		connFilter.addAction("com.otttogether.retry");
		this.registerReceiver(connectivityReceiver, connFilter);
		this.scheduleAlarm();
		epgUpdater=new UpdateService(this, mainHandler);
		playController=new VideoPlayer();
		webServer=new WebServerManager(this.getCacheDir());
		apkUpdater=new ApkUpdater(this);
		updateScheduler=new Heartbeat(this);
		contentObserver=new ServerStateObserver(this,null);
		// Because notifyForDescendants is true, changes to URIs under the media-info URI are
		// reported too.
		this.getContentResolver().registerContentObserver(MediaInfoColumns.MEDIA_INFO_URI, true, contentObserver);
	}

	/**
	 * context.stopService(intent) 此时将会触发
	 */
	@Override
	public void onDestroy() {
		logDebug("--onDestroy--");
		// Drops a queued periodicCheck so it does not run after destruction.
		mainHandler.removeCallbacks(periodicCheck);
		this.unregisterReceiver(connectivityReceiver);
		this.getContentResolver().unregisterContentObserver(contentObserver);
		epgUpdater.releaseHandler();
		webServer.stop();
		apkUpdater.cancelTasks();
		playController.release();
		updateScheduler=null;
		super.onDestroy();
	}

	/**
	 * context.startService(intent)此时将会触发
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logDebug("--onStartCommand--"+(intent!=null?intent.toUri(0):intent));
		String targetUrl=null;
		// The first matching kind wins; a check intent only reschedules the alarm and then
		// continues into the common path below.
		if(ServerIntents.isCheck(intent)){
			logDebug("--recheckIntent");
			scheduleAlarm();/*set next check timer*/
		}else if(ServerIntents.isUpdate(intent)){
			logDebug("--updateSourceIntent");
			epgUpdater.requestUpdate(ServerIntents.getChannelIdExtra(intent));
			return super.onStartCommand(intent, flags, startId);
		}else if(ServerIntents.hasSizeCategory(intent)){
			logDebug("--hasFromSrc");
			ServerFactory.setMode(ServerIntents.getSize(intent));
		} else if (ServerIntents.isStopPlay(intent)) {
			logDebug("--hasFromSrc");
			playController.release();
			return super.onStartCommand(intent, flags, startId);
		} else if (ServerIntents.isPlay(intent)) {
			logDebug("--playIntent");
			playController.setSurfaceView(ServerIntents.getSurfaceView(intent));
			playController.playChannel(ServerIntents.getCid(intent));
			return super.onStartCommand(intent, flags, startId);
		} else if (ServerIntents.isSwitch(intent)) {
			logDebug("--switchSourceIntent");
			playController.onChannelSelected(ServerIntents.getTime(intent));
			return super.onStartCommand(intent, flags, startId);	
		}else if(ServerIntents.isStopWebServer(intent)){
			logDebug("--stopWebServerIntent");
			webServer.stop();
			return super.onStartCommand(intent, flags, startId);
		}else if(ServerIntents.isStartWebServer(intent)){
			logDebug("--startWebServerIntent");
			webServer.start();
			return super.onStartCommand(intent, flags, startId);
		}else if(ServerIntents.isStopServer(intent)){
			logDebug("--stopServerIntent");
			// The stop request is ignored while the web server runs; otherwise the alarm is
			// rescheduled before stopping so that it starts the service again.
			if(webServer.isRunning()==false){
				logDebug("--stopSelf--");
				scheduleAlarm();
				stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}else if(ServerIntents.isUpdateApk(intent)){
			targetUrl=intent.getStringExtra("-t");
			logDebug("--updateApkIntent--:"+targetUrl);
			apkUpdater.getDownloadFile(targetUrl);
			return super.onStartCommand(intent, flags, startId);
		}else if(ServerIntents.isStartCheckUrl(intent)){
			logDebug("--startCheckUrlIntent");
			epgUpdater.requestCheckUrl();
			return super.onStartCommand(intent, flags, startId);
		}
		// Common start path: start the web server when the port preference is set, and when online
		// restart the keep-alive task, start the EPG refresh and call stopServices.
		if(AppPrefs.getUsePort(MyServer.this)){ 
			webServer.start();
		}
		if(isNetworkAvailable()){
			// Removing before posting leaves at most one queued periodicCheck, however many start
			// commands arrive.
			mainHandler.removeCallbacks(periodicCheck);
			mainHandler.post(periodicCheck);
			UpdateTaskLauncher.runEpgInit();
			stopServices();
		}else{
			showMessage("检测到网络未连接或有异常，请接入一个有效网络。");
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
