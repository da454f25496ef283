/*
 * Content observer tied to a FragmentLiveActivity and delivering on the given Handler; on a change
 * it runs only the base ContentObserver behaviour.
 */
package com.lorretec.live.activity;

import android.database.ContentObserver;
import android.os.Handler;

public class ContentChangeObserver extends ContentObserver {
	final FragmentLiveActivity activity;

	public ContentChangeObserver(FragmentLiveActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
}
