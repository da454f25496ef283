/*
 * Holds a deferred change notification: when run, it tells the owning provider's content resolver
 * that uri changed, without excluding any observer.
 */
package com.lorretec.live.provider;

import android.net.Uri;

class NotifyUriRunnable implements Runnable {

	final ChannelContentProvider owner;
	Uri uri;

	public NotifyUriRunnable(ChannelContentProvider chProvider, Uri uri) {

		owner = chProvider;
		this.uri = uri;
	}

	@Override
	public void run() {
		// notify users
		owner.getContext().getContentResolver().notifyChange(uri, null);

	}

}
