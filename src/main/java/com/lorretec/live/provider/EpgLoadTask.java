/*
 * Runs the first queued EpgRequest on a background thread; the cast in doInBackground succeeds
 * because execute is handed an EpgRequest array.
 */
package com.lorretec.live.provider;

import android.os.AsyncTask;

final class EpgLoadTask extends AsyncTask{
	protected Void runRequest(EpgRequest... params) {
		params[0].execute();
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runRequest((EpgRequest[])params);
	}
}
