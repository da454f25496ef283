/*
 * Handles the volume bar's messages: 1 and 2 step the volume up or down and then restart the
 * three-second hide timer, and 3, sent when that timer ends, hides the bar.
 */
package com.lorretec.live.fragment;

import android.os.Handler;
import android.os.Message;

class VolumeHandler extends Handler{
	
	final VolumeBarFragment fragment;

	VolumeHandler(VolumeBarFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.volumeUp();
			fragment.resetHideTimer();
			break;
		case 2:
			fragment.volumeDown();
			fragment.resetHideTimer();
			break;
		case 3:
			//自动隐藏
			fragment.hide();
			break;
		default:
			break;
		}
	}
}
