package com.lorretec.live.server;

import org.json.JSONObject;

import com.lorretec.live.js.player.FetchTask;

class VersionInfoTask extends FetchTask {
    final ApkUpdater owner;

    VersionInfoTask(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    protected void onProgressUpdate(JSONObject[] progress) {
        super.onProgressUpdate(progress);
        if (progress == null || progress[0] == null) {
            return;
        }
        if (isCancelled()) {
            return;
        }
        owner.getApkFile(progress[0]);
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
        this.publishProgress(array);
        return json;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return decodeAll(params);
    }

}
