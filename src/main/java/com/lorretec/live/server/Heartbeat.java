package com.lorretec.live.server;

import android.content.Context;

/**
 * Created with the service: hands the service context to EpgInitializer, which the periodic
 * KeepAliveTask (EpgInitializer.initEpg, every 50 minutes) needs for the ad/start-image refresh.
 */
class Heartbeat extends EpgInitializer {
	Heartbeat(Context context) {
		super(context);
	}
}
