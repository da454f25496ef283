/*
 * Binder that hands whoever holds it the MyServer instance it was built with.
 */
package com.lorretec.live.server;

import android.os.Binder;

public class LocalBinder extends Binder{
	final MyServer server;
	public LocalBinder(MyServer s) {
		super();
		server=s;
	}
}
