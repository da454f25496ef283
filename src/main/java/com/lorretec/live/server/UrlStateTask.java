/*
 * On its own thread, passes the URL and a state value (an error or info extra) to
 * ChannelUrlDao.updatePlayErrCountByUrl with the listener's Context. Exceptions are printed and
 * swallowed.
 */
package com.lorretec.live.server;

import com.lorretec.live.data.ChannelUrlDao;

class UrlStateTask implements Runnable{
	final PlayerListener owner;
	final int state;
	final String url;
	UrlStateTask(PlayerListener owner, final String url, int state){
		this.owner=owner;
		this.url=url;
		this.state=state;
	}
	@Override
	public void run() {
		try{
			ChannelUrlDao.updatePlayErrCountByUrl(owner.appContext, url, state);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
