/*
 * On any change to the observed content, calls server.startServices on the handler given at
 * construction, before the base onChange.
 */
package com.lorretec.live.server;

import android.database.ContentObserver;
import android.os.Handler;

class ServerStateObserver extends ContentObserver{
	final MyServer server;
	
	ServerStateObserver(MyServer server, Handler handler) {
		super(handler);
		this.server=server;
	}
	@Override
	public void onChange(boolean selfChange) {
		MyServer.logDebug("onChange:"+selfChange);
		server.startServices();
		super.onChange(selfChange);
	}

	

}
