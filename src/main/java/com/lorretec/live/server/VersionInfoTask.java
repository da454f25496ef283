/*
 * Second update stage: fetches the version data, normalizes each result on the worker thread, and
 * hands the first to ApkUpdater.getApkFile on the UI thread.
 */
package com.lorretec.live.server;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorretec.live.js.player.FetchTask;

class VersionInfoTask extends FetchTask {
    final ApkUpdater owner;

    VersionInfoTask(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (progress == null || progress[0] == null) {
            return;
        }
        if (isCancelled()) {
            return;
        }
        try {
            // A record that failed to normalize arrives as the text "null"; parsing it throws a
            // JSONException, which is caught here.
            owner.getApkFile(new JSONObject(progress[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String[] decodeAll(String... text) {
        String[] json = super.decodeAll(text);
        JSONObject[] array = null;
        if (json != null) {
            array = new JSONObject[json.length];
            for (int i = 0; i < json.length; i++) {
                array[i] = owner.parseConfig(json[i]);
                json[i] = String.valueOf(array[i]);
            }
        }
        this.publishProgress(json);
        return json;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return decodeAll(params);
    }

}
