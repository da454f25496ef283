/*
 * Runs the first update stage on ApkUpdater's two config locations, returns the version URL found,
 * and on the UI thread starts the version stage.
 */
package com.lorretec.live.server;

import android.text.TextUtils;

import com.lorretec.live.js.player.FetchTask;

class UpdateConfigTask extends FetchTask {
    final ApkUpdater owner;

    UpdateConfigTask(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    protected String[] decodeAll(String... text) {
        String[] array = super.decodeAll(text);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = owner.parseVersionUrl(array[i]);
                if (!TextUtils.isEmpty(array[i])) {
                    array[0] = array[i];
                    break;
                }
            }
        }
        return array;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return decodeAll(params);
    }

    @Override
    protected void onPostExecute(String[] array) {
        super.onPostExecute(array);
        // Clearing the owner's field lets the next getConfigUrl call start a new fetch.
        if (array == null || TextUtils.isEmpty(array[0])) {
            owner.configTask = null;
            return;
        }
        if (!isCancelled()) {
            owner.startVersionTask(array[0]);
        }
    }
}
