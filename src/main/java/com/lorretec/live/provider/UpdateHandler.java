/*
 * Passes what=1 messages whose obj is a non-empty string to UpdateChecker.applyUpdateJson on the
 * looper given at construction; other messages are ignored.
 */
package com.lorretec.live.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UpdateHandler extends Handler {
	final UpdateChecker updateChecker;
	UpdateHandler(UpdateChecker updateChecker,Looper looper) {
		super(looper);
		this.updateChecker=updateChecker;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what==1) {
			if(msg.obj!=null && !"".equals(msg.obj)){
				updateChecker.applyUpdateJson((String)msg.obj);
			}
		}
	}
	
}
