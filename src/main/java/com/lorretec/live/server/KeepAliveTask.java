/*
 * Runs EpgInitializer.initEpg, then reposts itself on server.mainHandler, so it repeats every
 * 3,000,000 ms (50 minutes).
 */
package com.lorretec.live.server;

class KeepAliveTask implements Runnable{
	final MyServer server;

	KeepAliveTask(MyServer server){
		this.server=server;
	}

	@Override
	public void run() {
		EpgInitializer.initEpg();
		server.mainHandler.postDelayed(this, 3000000L);
	}
	
}
