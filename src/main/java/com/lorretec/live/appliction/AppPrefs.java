/*
 * Stores the app's settings in the private preference file "acfgc" and mirrors many of them into
 * static fields, both its own and those of CloudUrls, ApkUpdater, WebServerManager,
 * BackupCloudUrls and others. loadSettings is meant to run at startup: it registers the change
 * listener and copies stored values into those fields. Each read uses the field's current value as
 * its default, so an unset key leaves the field untouched. Setters write synchronously with
 * commit, and most also update the matching static field at once. A few setters only persist a
 * flag, which callers read back through the matching getter.
 */
package com.lorretec.live.appliction;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtedex.GamePackageOperation.GameApkRequestData;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.core.cloud.BackupCloudUrls;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.data.IpLookupTask;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.js.player.GaltedexUrlUtils;
import com.lorretec.live.provider.UpdateChecker;
import com.lorretec.live.server.ApkUpdater;
import com.lorretec.live.server.WebServerManager;

public class AppPrefs {
    /**
     * Holds 1 until loadSettings replaces it with SourceSettings.getFromSrc.
     */
    public static volatile int mode = 1 ;
    /**
     * loadSettings copies this into EpgManager.providerType, so the two start equal; later writes
     * to either one are not mirrored to the other.
     */
    public static int level = 1 ;
    /**
     * While false, ActivityNetReceiver drops broadcast messages instead of showing them.
     */
    public static volatile boolean loggingEnabled = false;
    public static volatile boolean debug = false ;
    /**
     * The initializer says true, but loadSettings overwrites it through getMultiSource, whose
     * default is false. A fresh install therefore ends with false.
     */
    public static volatile boolean multiSource = true ;
    public static volatile boolean cloudsEnabled = true;
    public static volatile boolean showNetSpeed = false;
    static String defaultUrl = "http://cibn-live.galtedex.com:8090/live/galtedex,TWSX0000112137100000.m3u8?fmt=x264_0k_mpegts&sora=1&delay=0&sk=YOUR_STREAM_KEY&UUID=&userCode=100000000000000001&userName=100000000000000001&spCode=484581254562&productCode=4&resourceCode=168488&subId=123&resourceName=&authType=2";
    /**
     * Milliseconds; 5000 means 5 s until a stored value is loaded or setPlayTimeout runs.
     */
    public static int playTimeout = 5000 ;

    /**
     * SharedPreferences keeps registered listeners only weakly, so this static reference is what
     * keeps the listener alive after registration.
     */
    static SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PrefsChangeListener() ;

    /**
     * The listener is registered before any field is filled, so commits made later by setters also
     * reach PrefsChangeListener. mode, level and loggingEnabled come from SourceSettings rather
     * than from this class's own keys.
     */
    public static void loadSettings(Context context) {
        SharedPreferences prefs = prefs(context) ;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        mode = SourceSettings.getFromSrc(context);
        level = SourceSettings.getUsedSrc(context) ;
        EpgManager.providerType = level;
        loggingEnabled = SourceSettings.getShowLog(context) ;
        debug = readDebug(context);
        CloudUrls.channelListUrl = readAcList(prefs) ;
        CloudUrls.channelCategoriesUrl = readAcType(prefs) ;
        ApkUpdater.versionUrl = readUpApi(prefs) ;
        WebServerManager.port = readPort(prefs) ;
        cloudsEnabled = getClouds(context) ;
        multiSource = getMultiSource(context) ;
        BackupCloudUrls.balanceMapUrl = getBalance(context) ;
        BackupCloudUrls.versionUrl = getVersion(context);
        playTimeout = getPlayTimeout(context);
        // These seven keys have no dedicated getter. Each default is the field's current value, so
        // with an empty file every one of these fields keeps its compiled-in value.
        CloudUrls.baseUrl = prefs.getString("abaseurl", CloudUrls.baseUrl);
        ApkUpdater.updateCfgUrl = prefs.getString("aupcfg", ApkUpdater.updateCfgUrl);
        ApkUpdater.updateCfgUrl2 = prefs.getString("aupcfg2", ApkUpdater.updateCfgUrl2);
        UpdateChecker.adBaseUrl = prefs.getString("aadbase", UpdateChecker.adBaseUrl);
        IpLookupTask.lookupUrl = prefs.getString("aiplookup", IpLookupTask.lookupUrl);
        GameApkRequestData.serverPath = prefs.getString("agameapi", GameApkRequestData.serverPath);
        GaltedexUrlUtils.playUrlTemplate = prefs.getString("aiepg", GaltedexUrlUtils.playUrlTemplate);
    }

    /**
     * Updates the in-memory field first, then commits to "acversion". commit blocks the calling
     * thread until the write finishes, and its success flag is ignored. The other setters follow
     * the same pattern.
     */
    public static void setVersion(Context context, String versionUrl) {
        BackupCloudUrls.versionUrl = versionUrl;
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("acversion", versionUrl);
        editor.commit();
    }

    /**
     * Falls back to the current BackupCloudUrls.versionUrl, so an unset key returns whatever value
     * is already in memory.
     */
    public static String getVersion(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getString("acversion", BackupCloudUrls.versionUrl);
    }

    public static void setBalance(Context context, String balanceMapUrl) {
        BackupCloudUrls.balanceMapUrl = balanceMapUrl;
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("acbalance", balanceMapUrl);
        editor.commit();
    }

    public static String getBalance(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getString("acbalance", BackupCloudUrls.balanceMapUrl);
    }

    /**
     * The commit also fires PrefsChangeListener, which rereads "aclist" into the same field it
     * just set.
     */
    public static void setAcList(Context context, String acList) {
        CloudUrls.channelListUrl = acList ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putString("aclist", acList);
        editor.commit();
    }
    /**
     * Package-visible so PrefsChangeListener can reread the value from the preferences object it
     * is handed; getAcList performs the same lookup starting from a Context.
     */
    static String readAcList(SharedPreferences prefs) {
        return prefs.getString("aclist", CloudUrls.channelListUrl);
    }

    public static void setAcType(Context context, String acType) {
        CloudUrls.channelCategoriesUrl = acType ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putString("actype", acType);
        editor.commit();
    }
    static String readAcType(SharedPreferences prefs) {
        return prefs.getString("actype", CloudUrls.channelCategoriesUrl);
    }

    public static String getAcList(Context context) {
        SharedPreferences prefs = prefs(context) ;
        return prefs.getString("aclist", CloudUrls.channelListUrl);
    }

    public static String getAcType(Context context) {
        SharedPreferences prefs = prefs(context) ;
        return prefs.getString("actype", CloudUrls.channelCategoriesUrl);
    }


    public static void setUpApi(Context context, String upApi) {
        ApkUpdater.versionUrl = upApi ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putString("aupapi", upApi);
        editor.commit();
    }
    static String readUpApi(SharedPreferences prefs) {
        return prefs.getString("aupapi", ApkUpdater.versionUrl);
    }
    public static String getUpApi(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getString("aupapi", ApkUpdater.versionUrl);
    }

    /**
     * Persisted only; no static field mirrors it. getGesture returns true when the key has never
     * been written.
     */
    public static void setGesture(Context context, boolean gesture) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("acgesture", gesture);
        editor.commit();
    }

    public static boolean getGesture(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("acgesture", true);
    }

    public static void setClouds(Context context, boolean clouds) {
        cloudsEnabled = clouds ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("aclouds", clouds);
        editor.commit();
    }

    public static boolean getClouds(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("aclouds", cloudsEnabled);
    }


    /**
     * Does not assign the debug field itself. Once loadSettings has registered the listener, this
     * commit makes PrefsChangeListener reread "acdebug" into debug.
     */
    public static void setDebug(Context context, boolean debug) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("acdebug", debug);
        editor.commit();
    }

    static boolean readDebug(SharedPreferences prefs) {
        return prefs.getBoolean("acdebug", false);
    }


    /**
     * Persisted only; getMultiPlay returns false when unset.
     */
    public static void setMultiPlay(Context context, boolean multiplay) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("amultiplay", multiplay);
        editor.commit();
    }

    public static boolean getMultiPlay(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("amultiplay", false);
    }


    /**
     * The field and the stored value change together here, but loadSettings reloads the field with
     * a false default, not the field's initial true.
     */
    public static void setMultiSource(Context context, boolean multisource) {
        multiSource = multisource ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("amultisource", multisource);
        editor.commit();
    }

    public static boolean getMultiSource(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("amultisource", false);
    }


    public static void setNetSpeed(Context context, boolean showNetSpeed) {
        AppPrefs.showNetSpeed = showNetSpeed ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("netspeed", showNetSpeed);
        editor.commit();
    }

    /**
     * loadSettings never loads showNetSpeed, so the field stays false after a restart even when
     * true is stored. Only this getter sees the stored value then.
     */
    public static boolean getNetSpeed(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("netspeed", showNetSpeed);
    }

    /**
     * Like the three flags below it, this one is only persisted and has its own default when
     * unset: "changesource" and "achangeurl" default to true, and "acheckurl" and "auseport"
     * default to false.
     */
    public static void setChangeSource(Context context, boolean changeSource) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("changesource", changeSource);
        editor.commit();
    }

    public static boolean getChangeSource(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("changesource", true);
    }

    public static void setCheckUrl(Context context, boolean checkUrl) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("acheckurl", checkUrl);
        editor.commit();
    }

    public static boolean getCheckUrl(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("acheckurl", false);
    }

    public static void setChangeUrl(Context context, boolean changeUrl) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("achangeurl", changeUrl);
        editor.commit();
    }

    public static boolean getChangeUrl(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("achangeurl", true);
    }

    public static boolean getUsePort(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("auseport", false);
    }
    public static void setUsePort(Context context, boolean usePort) {
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putBoolean("auseport", usePort);
        editor.commit();
    }
    /**
     * Context overload used by loadSettings; the SharedPreferences overload stays visible to
     * PrefsChangeListener.
     */
    private static boolean readDebug(Context context) {
        SharedPreferences prefs = prefs(context);
        return readDebug(prefs) ;
    }

    public static int getPort(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getInt("awport", WebServerManager.port);
    }
    /**
     * Besides setting the field directly, the commit also lets PrefsChangeListener copy "awport"
     * into WebServerManager.port.
     */
    public static void setPort(Context context, int port) {
        WebServerManager.port = port ;
        SharedPreferences prefs = prefs(context) ;
        SharedPreferences.Editor editor = prefs.edit() ;
        editor.putInt("awport", port);
        editor.commit();
    }

    static int readPort(SharedPreferences prefs) {
        return prefs.getInt("awport", WebServerManager.port);
    }
    /**
     * Every setting shares this one file; MODE_PRIVATE makes it readable only by this app.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("acfgc", Context.MODE_PRIVATE);
    }

    /**
     * Returns milliseconds, the unit setPlayTimeout stores, falling back to the in-memory value.
     */
    public static int getPlayTimeout(Context context) {
        return prefs(context).getInt("playtimeout", playTimeout);
    }

    /**
     * Takes seconds and stores milliseconds. For example, setPlayTimeout(ctx, 8) sets playTimeout
     * to 8000 and commits 8000, which getPlayTimeout and loadSettings later return unchanged.
     * There is no range check, and int multiplication wraps for inputs above 2147483.
     */
    public static void setPlayTimeout(Context context, int playTimeoutValue) {
        AppPrefs.playTimeout = 1000 * playTimeoutValue;
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("playtimeout", playTimeout);
        edit.commit();
    }

}
