/*
 * On its own thread, passes the URL and the width and height reported by the player to
 * ChannelUrlDao.updateResolutionByUrl, using the listener's Context. Any exception is printed and
 * ends the task.
 */
package com.lorretec.live.server;

import com.lorretec.live.data.ChannelUrlDao;

class VideoSizeTask implements Runnable{
	final PlayerListener owner;
	final int width, height;
	final String url;
	VideoSizeTask(PlayerListener owner, final String url, int width, int height){
		this.owner=owner;
		this.url=url;
		this.width=width;
		this.height=height;
	}
	@Override
	public void run() {
		try{
			ChannelUrlDao.updateResolutionByUrl(owner.appContext, url, width, height);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
