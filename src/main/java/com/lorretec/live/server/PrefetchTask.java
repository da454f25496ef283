/*
 * On its own thread, passes one URL and the listener's Context to
 * ChannelUrlDao.touchLastPlayTimeByUrl; any exception is printed and ends the task.
 */
package com.lorretec.live.server;

import com.lorretec.live.data.ChannelUrlDao;

class PrefetchTask implements Runnable{
	final PlayerListener owner;
	final String url;
	PrefetchTask(PlayerListener owner, final String url){
		this.owner=owner;
		this.url=url;
	}
	@Override
	public void run() {
		try{
			ChannelUrlDao.touchLastPlayTimeByUrl(owner.appContext, url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
