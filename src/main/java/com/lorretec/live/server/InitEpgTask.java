/*
 * Runs the first EpgInit passed to execute on AsyncTask's background thread and ignores any
 * further arguments.
 */
package com.lorretec.live.server;

import android.os.AsyncTask;

final class InitEpgTask extends AsyncTask<EpgInit, Void, Void> {

    protected Void runInitTasks(EpgInit... params) {
        params[0].initEpgInfo();
        return null;
    }

    @Override
    protected Void doInBackground(EpgInit... params) {
        return runInitTasks(params);
    }
}
