/*
 * On each message, swaps the game button's background between two images and posts itself again
 * after 500 ms. The images therefore alternate every half second.
 */
package com.galtedex.GamePackageOperation;

import android.os.Handler;
import android.os.Message;

//背景动画
class ImageCycleHandler extends Handler {

	final AdsGameActivity activity;

	ImageCycleHandler(AdsGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.enterYezi.setBackgroundResource(activity.fouce_img[activity.idx % 2]);

		activity.idx++;

		activity.imageCycleHandler.sendEmptyMessageDelayed(1, 500);

	}

}
