/*
 * Runs only the first EpgInitAction given to execute, on a background thread; execute needs at
 * least one action, and the task returns no result.
 */
package com.lorretec.live.server;

import android.os.AsyncTask;

/**
 * Runs the EPG initialization in the background.
 */
final class EpgInitTask extends AsyncTask<EpgInitAction, Void, Void>{
	void initEpgInfo(EpgInitAction initAction){
		initAction.initEpgInfo();
	}
	@Override
	protected Void doInBackground(EpgInitAction... actions) {
		this.initEpgInfo(actions[0]);
		return null;
	}
}
