/*
 * Logs, then refreshes EPG data through EpgLoader on the calling thread.
 */
package com.lorretec.live.server;

import com.lorretec.live.core.cloud.EpgLoader;

class EpgInitAction{
	public void initEpgInfo(){
		UpdateTaskLauncher.logDebug("init Epg info.");
		EpgLoader.refreshEpg();
	}
}
