/*
 * Runs the owner's resolve on a background thread for the first url given and reports the outcome
 * through notifyListener. Back on the main thread, it plays a non-null result via playDirectly.
 */
package com.lorretec.live.js.player;

import android.os.AsyncTask;

class ResolveTask extends AsyncTask<String, String, String> {
	final UrlResolver owner;

	ResolveTask(UrlResolver urlResolver) {
		owner = urlResolver;
	}

	protected String resolveInBackground(String... params) {
		if (params == null) {
			return null;
		}
		String url = params[0];
		String result = owner.resolve(url);
		// StatusListener.onLog receives the resolved url first and the original url second.
		owner.notifyListener(result, url);
		return result;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			owner.playDirectly(result);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return resolveInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);

	}
}
