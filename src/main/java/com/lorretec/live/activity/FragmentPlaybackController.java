/*
 * Turns gesture callbacks into actions on FragmentLiveActivity. The first tap shows the live
 * fragment's gesture logo and a later tap hides it. Synthetic key events are dispatched through
 * the activity, and scroll adjustments are ignored.
 */
package com.lorretec.live.activity;

import android.view.KeyEvent;

class FragmentPlaybackController implements PlaybackController {
	final FragmentLiveActivity activity;

	FragmentPlaybackController(FragmentLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFirstTap() {
		if (activity.liveFragment != null) {
			activity.liveFragment.showGestureLogo();
		}
	}

	@Override
	public void onScrollAdjust(float value, int direction) {
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		// The fragment may be null, so each callback checks it, but the key event is dispatched
		// either way.
		if (activity.liveFragment != null) {
			activity.liveFragment.isInitLogoShown();
		}

		activity.dispatchKeyEvent(event);
	}

	@Override
	public void onTap() {
		if (activity.liveFragment != null) {
			activity.liveFragment.hideGestureLogo();
		}
	}
}
