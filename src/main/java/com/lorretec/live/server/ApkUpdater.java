/*
 * Checks for app updates in two background stages and acts on the result. checkVersion starts an
 * UpdateConfigTask on both config locations to pick a version URL. When that task finishes, a
 * VersionInfoTask fetches the version data, normalizeConfig flattens it for the current
 * distribution channel, and getApkFile either calls installOrDownload or broadcasts the record.
 * configTask and versionTask hold each stage's task, and a null or cancelled field lets the next
 * call start a new one, so repeated checks share one task per stage.
 */
package com.lorretec.live.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.download.UpdateManager;
import com.lorretec.live.js.player.FetchTask;
import com.lorretec.live.util.ChannelUtils;
import com.lorretec.live.util.EventUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdater extends UpdateManager {

    /**
     * startVersionTask sets this to each URL it launches on; it is static, so every instance
     * shares it.
     */
    public static String versionUrl = "http://203.0.113.10/update/version.dat";
    public static String updateCfgUrl = "http://203.0.113.10/update/updatecfg.dat";
    public static String updateCfgUrl2 = "http://203.0.113.20/updatecfg.dat";
    static final String TAG = ApkUpdater.class.getSimpleName();
    /**
     * Package-visible so UpdateConfigTask can clear it when its fetch yields no URL.
     */
    FetchTask configTask;
    private FetchTask versionTask;

    public ApkUpdater(Context ctx) {
        super(ctx);
    }


    /**
     * A key present in channelObj wins even if its value is empty; otherwise the top-level value
     * is used, and optString turns a missing key into an empty string. Example: top {"md5":"a"}
     * with channel {"md5":"b"} gives "b", and with channel {} it gives "a".
     */
    private String pickValue(JSONObject obj, JSONObject channelObj, String name) {
        String ret = null;
        if (channelObj == null) {
            ret = obj.optString(name);
        } else {
            if (channelObj.has(name)) {
                ret = channelObj.optString(name);
            } else {
                ret = obj.optString(name);
            }
        }

        return ret;
    }

    /**
     * Returns the first entry whose "name" equals ChannelUtils.getChannel() ignoring case, or null
     * for a null array or no match.
     */
    private JSONObject findChannel(JSONArray channels) {
        JSONObject channel = null;
        String channelName = ChannelUtils.getChannel();
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject ch = channels.optJSONObject(i);
            if (channelName.equalsIgnoreCase(ch.optString("name"))) {
                channel = ch;
                break;
            }
        }
        return channel;
    }

    final static void logInfo(Object msg) {
        Log.i(TAG, Thread.currentThread() + ":" + String.valueOf(msg));
    }

    /**
     * Returns true only when the version task had already finished with an empty first result;
     * that task is then discarded and a new fetch started. Unfinished or successful tasks give
     * false.
     */
    private boolean tryFinishVersion(String json) {

        FetchTask task = startVersionTask(json);
        if (task.getStatus() == AsyncTask.Status.FINISHED) {
            String result = task.getFirstResult();
            if (TextUtils.isEmpty(result)) {
                versionTask = null;
                startVersionTask(json);
                return true;
            }
        }
        return false;
    }

    /**
     * A finished task is returned as is, not restarted, so callers check its status.
     */
    FetchTask startVersionTask(String url) {
        FetchTask task = this.versionTask;
        if (task == null || task.isCancelled()) {
            versionUrl = url;
            VersionInfoTask t = new VersionInfoTask(this);
            this.versionTask = t;
            task = t;
            t.execute(new String[]{url});
        }
        return task;
    }

    /**
     * Returns the "verionUrl" of a random entry in "urls": with three entries, Math.random()*3
     * truncates to 0, 1 or 2. Empty input, an empty array, or a parse or cast failure returns the
     * text unchanged, so a plain URL passes through.
     */
    String parseVersionUrl(String json) {

        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject obj = new JSONObject(json);
                JSONArray urls = obj.getJSONArray("urls");

                if (urls.length() > 0) {
                    json = urls.getJSONObject((int) (Math.random() * urls.length()))
                            .getString("verionUrl");
                    logInfo("version url:" + json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }

        }
        return json;
    }

    /**
     * Returns null while the config task runs. A finished empty result discards the task and
     * starts another, so a later call retries.
     */
    private String getConfigUrl() {
        FetchTask task = startConfigTask();

        String result = null;
        if (task.getStatus() == AsyncTask.Status.FINISHED) {
            result = task.getFirstResult();
            if (TextUtils.isEmpty(result)) {

                result = null;
                configTask = null;
                startConfigTask();
            }
        }

        return result;
    }

    JSONObject parseConfig(String json) {
        JSONObject obj = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                obj = new JSONObject(json);

                obj = normalizeConfig(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    private FetchTask startConfigTask() {
        FetchTask task = this.configTask;
        if (task == null || task.isCancelled()) {
            UpdateConfigTask t = new UpdateConfigTask(this);
            this.configTask = t;
            task = t;
            // UpdateConfigTask keeps the first location that yields a version URL.
            t.execute(new String[]{updateCfgUrl, updateCfgUrl2});
        }
        return task;
    }

    /**
     * The extra carries whatever text is passed in; getApkFile passes the normalized record's
     * JSON.
     */
    private void broadcastUpdateApk(String versionUrl) {
        Intent i = ServerIntents.newUpdateApkIntent(versionUrl);
        context.sendBroadcast(i);
    }

    /**
     * Returns true only on the forced path, where installOrDownload runs directly; otherwise the
     * record is broadcast when needsUpdate agrees.
     */
    final boolean getApkFile(JSONObject json) {
        boolean again = false;
        boolean shouldUpdate = shouldForceUpdate(json);
        if (shouldUpdate) {
            installOrDownload(json);
            again = true;
        } else {
            shouldUpdate = needsUpdate(json);
            if (shouldUpdate) {
                broadcastUpdateApk(json.toString());
            }
        }
        return again;
    }

    private boolean shouldForceUpdate(JSONObject json) {
        return isForceDownload(json) && isForceUpdate(json);
    }

    private boolean isForceDownload(JSONObject obj) {
        return obj.optBoolean("forceDownload", false);
    }

    /**
     * The entry matching the device channel, or else the first entry, supplies overrides through
     * pickValue. versionCode and miniVersionCode become ints with defaults 0 and -1, and
     * forceDownload is true only for "true" in any case. Example: a top-level versionCode "10"
     * with a matching entry of "12" gives 12.
     */
    private JSONObject normalizeConfig(JSONObject obj) {
        JSONObject jItem = findChannelConfig(obj);
        if (jItem == null) {
            jItem = firstChannel(obj);
        }

        //if has value, override default
        String versionCode = pickValue(obj, jItem, "versionCode");
        final String minVersionCode = pickValue(obj, jItem, "miniVersionCode");
        String versionName = pickValue(obj, jItem, "versionName");
        String info = pickValue(obj, jItem, "info");
        final String forceDownload = pickValue(obj, jItem, "forceDownload");
        String md5 = pickValue(obj, jItem, "md5");
        String downloadUrl = pickValue(obj, jItem, "downloadUrl");
        String desc = pickValue(obj, jItem, "desc");

        int versionCodeInt = EventUtils.parseIntOrDefault(versionCode, 0);
        int minVersionIntCode = EventUtils.parseIntOrDefault(minVersionCode, -1);
        boolean forceDownloadValue = Boolean.parseBoolean(forceDownload);

        JSONObject object = new JSONObject();
        try {
            object.putOpt("desc", desc);
            object.put("versionCode", versionCodeInt);
            object.put("miniVersionCode", minVersionIntCode);
            object.put("versionName", versionName);
            object.put("info", info);
            object.put("downloadUrl", downloadUrl);
            object.put("forceDownload", forceDownloadValue);
            object.put("md5", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    private JSONObject findChannelConfig(JSONObject obj) {
        JSONArray channels = obj.optJSONArray("channels");
        return findChannel(channels);
    }

    private JSONObject firstChannel(JSONObject obj) {
        JSONArray channels = obj.optJSONArray("channels");
        JSONObject jItem = null;
        if (channels != null && channels.length() > 0) {
            jItem = channels.optJSONObject(0);
        }
        return jItem;
    }

    /**
     * Example: versionCode 12 gives the fixed prefix followed by "12.apk".
     */
    @Override
    protected String getApkFileName(JSONObject effectiveInfo) {
        return "OTT_Together_Silent" + effectiveInfo.optInt("versionCode", 0) + ".apk";
    }

    /**
     * Each call moves the stages on: once the config task has a URL, that URL goes to
     * tryFinishVersion to start or poll the version task.
     */
    public void checkVersion() {
        String result = getConfigUrl();
        if (!TextUtils.isEmpty(result)) {
            if (tryFinishVersion(result)) {
                return;
            }
        }
    }

    /**
     * Non-empty text is used as the version URL, skipping the config stage.
     */
    public void getDownloadFile(String json) {
        if (TextUtils.isEmpty(json)) {
            checkVersion();
            return;
        }
        if (tryFinishVersion(json)) {
            return;
        }
    }

    /**
     * Clearing the stage fields lets the next check start new tasks; the base class's download
     * task is cancelled with interruption.
     */
    public void cancelTasks() {
        if (configTask != null) {
            configTask = null;
        }
        if (versionTask != null) {
            versionTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * Downloads directly; no dialog is shown.
     */
    @Override
    protected void showUpdateDialog(JSONObject effectiveInfo) {
        downloadUpdate(effectiveInfo);
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        return null;
    }
}
