/*
 * For each url, the chain picks the first handler in iteration order whose canHandle accepts it
 * and remembers it as current. An empty url is first passed to the previous handler so it can
 * stop. When no handler is found, play returns false for an empty url and otherwise falls back to
 * BasePlayer's listener report.
 */
package com.lorretec.live.js.player;

import android.text.TextUtils;
import android.util.Log;

/**
 * play with the first url handler found in the chain
 * 
 */
public abstract class ChainedPlayer extends BasePlayer implements HandlerChain {
	static final String tag = ChainedPlayer.class.getSimpleName();

	static void logInfo(Object e) {
		Log.i(tag, String.valueOf(e));
	}

	public ChainedPlayer(StatusListener listener) {
		super(listener);
	}

	UrlHandler current;

	@Override
	public boolean play(String url) {
		UrlHandler player = findHandler(url);
		UrlHandler previous = current;
		if (previous != null && TextUtils.isEmpty(url)) {
			logInfo("claer pu is:" + previous);
			previous.play(url);
		}
		current = player;
		logInfo("pu is:" + player);
		return player != null ? player.play(url)
				: TextUtils.isEmpty(url) ? false : super.play(url);
	}

	@Override
	public boolean canHandle(String url) {
		// Null entries are skipped here as in findHandler, so canHandle is true exactly when
		// findHandler would return a handler.
		for (UrlHandler candidate : (Iterable<UrlHandler>) this) {
			if (candidate != null && candidate.canHandle(url)) {
				return true;
			}
		}
		return false;
	}

	public UrlHandler findHandler(String url) {

		for (UrlHandler player : (Iterable<UrlHandler>) this) {
			if (player != null && player.canHandle(url)) {
				return player;
			}
		}
		return null;
	}

}
