/*
 * Forwards every touch on the view to the activity's gesture detector and returns its result.
 * While the detector is null the event is still reported as handled, so it does not reach other
 * handlers.
 */
package com.lorretec.live.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 将触屏事件转送至手势分析器
 *
 */
class TouchForwardListener implements View.OnTouchListener {
	final FragmentLiveActivity activity;

	TouchForwardListener(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (activity.gestureDetector != null) {
			return activity.gestureDetector.onTouchEvent(event);
		} else {
			return true;
		}
	}
}
