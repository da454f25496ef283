/*
 * Overriding dispatchMessage means code 17800 shows a long Toast of String.valueOf(msg.obj) on
 * this handler's looper, with the server as the Context. Every other code goes through normal
 * dispatch.
 */
package com.lorretec.live.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler{
	
	final MyServer server;

	ToastHandler(MyServer server, Looper looper){
		super(looper);
		this.server=server;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch(msg.what){
		case 17800:
		Toast.makeText(server, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			break;
		default:
			super.dispatchMessage(msg);
		}
	}
	
}
