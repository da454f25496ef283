package com.lorretec.live.js.player;

import android.text.TextUtils;

public abstract class UrlResolver extends DirectPlayer {

	public UrlResolver(StatusListener listener) {
		super(listener);
	}

	/**
	 * do resolve in background thread
	 */
	protected abstract String resolve(String url);

	/**
	 * Runs resolve() on an AsyncTask worker; the result is played back on the main thread.
	 */
	void startResolve(String url) {
		new ResolveTask(this).execute(url);
	}

	/**
	 * Starts resolving in the background; an empty url (the chain's stop call) starts nothing.
	 */
	@Override
	public boolean play(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		startResolve(url);
		return true;
	}
}
