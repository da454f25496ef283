package com.lorretec.live.js.player;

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
	 * Starts resolving in the background.
	 */
	@Override
	public boolean play(String url) {
		startResolve(url);
		return true;
	}
}
