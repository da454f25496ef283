/*
 * Starts a fresh EpgInitTask on each call, since an AsyncTask executes only once, and provides
 * package debug logging.
 */
package com.lorretec.live.server;

import android.util.Log;

public class UpdateTaskLauncher {
	static final String logTag=UpdateTaskLauncher.class.getName();
	public static void runEpgInit() {
		new EpgInitTask().execute(new EpgInitAction());
	}
	
	static void logDebug(Object message){
		Log.d(logTag, String.valueOf(message));
	}
	
}
