/*
 * Base of LivePlayer. While the static testEnabled flag is set, it zeroes errorCount and arms the
 * given handler with message 11 after 90 seconds; testEnabled starts false.
 */
package com.lorretec.live.player;

import android.os.Handler;
import android.util.Log;

public class MediaErrorTester {
	static boolean testEnabled;
	Handler handler;
	int errorCount;
	
	static {
		testEnabled = false;
	}
	
	
	public MediaErrorTester() {
		this.handler = null;
		this.errorCount = 0;
	}
	
	
	void scheduleErrorCheck() {
		if (handler != null) {
			errorCount = 0;
			handler.sendEmptyMessageDelayed(11, 90000L);
		}
	}
	
	
	void startErrorTest(Handler handler) {
		if (testEnabled) {
			Log.i("MediaPlayerErrorTest", "===============> MediaPlayerErrorTest ->testError() ");
			this.handler = handler;
			scheduleErrorCheck();
		}
	}
}
