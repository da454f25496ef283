package com.lorretec.live.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.core.cloud.EpgLoader;
import com.lorretec.live.download.FileDownloader;
import com.lorretec.live.download.UpdateManager;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.provider.UrlDecodeCache;
import com.lorretec.live.provider.UrlDecodeColumns;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.util.ConfigCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends StandInTest {

    @Test
    public void updateAtStartShowsTheNewerVersionAndInstallsItsCheckedApk() {
        server.versionFile = "version_newer.json";
        try {
            host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
            assertTrue(host.runUntil(() -> " 1.1 (当前版本 1.0)".equals(host.text("txt_versionName")), 30));
            assertEquals("新增节目预告，修复已知问题。", host.text("tv_info"));
            assertTrue(host.view("btn_update_cancel").isShown());
            // Not following activities leaves the installer intent queued, where the test reads
            // it, instead of having it run.
            host.followActivities = false;
            // the download folder is left from an earlier run
            new File(UpdateManager.DOWNLOAD_DIR).mkdirs();
            host.click("btn_update_confirm");
            // getNextStartedActivity removes the intent it returns, so each poll moves past
            // intents that are not the package installer.
            assertTrue(host.runUntil(() -> {
                Intent i = shadowOf(host.app).getNextStartedActivity();
                return i != null && "application/vnd.android.package-archive".equals(i.getType())
                        && i.getData().getPath().endsWith("OTT_Together_2.apk");
            }, 10));
            // Requires the downloaded apk on disk to be larger than 65536 bytes.
            assertTrue(new File(UpdateManager.DOWNLOAD_DIR, "OTT_Together_2.apk").length() > 65536);
            // Picks the progress dialog from all dialogs shown so far; get() throws when none was
            // shown.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof ProgressDialog).findFirst().get();
            String message = shadowOf(progress).getMessage().toString();
            // The message is passed as the assertion text; the dialog must be dismissed and its
            // text must start with the wait prefix and contain a slash.
            assertTrue(message, !progress.isShowing() && message.startsWith("请稍后...") && message.contains("/"));
        } finally {
            server.versionFile = "version.json";
        }
    }

    @Test
    public void forcedUpdateHasNoCancelAndItsKeysStillInstall() {
        server.versionFile = "version_forced.json";
        try {
            host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
            assertTrue(host.runUntil(() -> " 1.1 (当前版本 1.0)".equals(host.text("txt_versionName")), 30));
            // The forced version's dialog shows no cancel button.
            assertTrue(!host.view("btn_update_cancel").isShown());
            host.followActivities = false;
            // Focus moves right and the center key confirms, so the install is reached by key
            // presses alone, without a click.
            host.press("DPAD_RIGHT");
            host.press("DPAD_CENTER");
            assertTrue(host.runUntil(() -> {
                Intent i = shadowOf(host.app).getNextStartedActivity();
                return i != null && "application/vnd.android.package-archive".equals(i.getType());
            }, 10));
        } finally {
            server.versionFile = "version.json";
            // Only the downloaded apk is removed; the download folder itself stays.
            new File(UpdateManager.DOWNLOAD_DIR, "OTT_Together_2.apk").delete();
        }
    }

    @Test
    public void epgDownloadThatFindsNothingKeepsTheArchiveItWouldReplace() throws IOException {
        File archive = new File(host.app.getCacheDir(), "epg.zip");
        java.nio.file.Files.write(archive.toPath(), "old".getBytes());
        FileDownloader.download(server.baseUrl() + "/cloudlist/epg/none.zip", archive);
        assertEquals("old", new String(java.nio.file.Files.readAllBytes(archive.toPath())));
    }

    @Test
    public void adFileAtStartGivesTheImagesOfEachPlacement() {
        assertNull(ConfigCache.getConfig(host.app, ConfigCache.barKey));
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        String base = server.baseUrl() + "/update/";
        // Waits up to 20 looper seconds for the exit image; the other placements are then checked
        // once, so they are expected to be stored by the time the exit image is.
        assertTrue(host.runUntil(() -> (base + "ad_exit.png").equals(ConfigCache.getConfig(host.app, ConfigCache.exitKey)), 20));
        assertEquals(base + "ad_start.png", ConfigCache.getConfig(host.app, ConfigCache.KEY_START_AD_URL));
        assertEquals(base + "ad_bar.png", ConfigCache.getConfig(host.app, ConfigCache.barKey));
        assertEquals(base + "ad_list.png", ConfigCache.getConfig(host.app, ConfigCache.listKey));
    }

    @Test
    public void syncPrunesStaleUrlsOldDecodedUrlsAndOldProgrammes() {
        ContentResolver cr = host.app.getContentResolver();
        // Seconds since the epoch, the unit of the last_update values written below.
        long now = System.currentTimeMillis() / 1000;
        // The stale url was last updated 3 days ago (3 × 86400 = 259200 s earlier) and gets a
        // url-info row keyed by its rowid.
        long stale = ContentUris.parseId(cr.insert(DBProvider.CHANNEL_URL_URI, values("channelId", 900,
                "url", "http://old.example/stale.m3u8", "from_src", 0, "last_update", now - 3 * 86400)));
        cr.insert(DBProvider.CHANNEL_URL_INFO_URI, values("url_rowid", stale));
        cr.insert(DBProvider.CHANNEL_URL_URI, values("channelId", 900,
                "url", "http://old.example/fresh.m3u8", "from_src", 0, "last_update", now));
        // 305 decoded urls are inserted; after the sync the first one (x0) must be gone and the
        // last one (x304) must remain.
        for (int i = 0; i < 305; i++) {
            cr.insert(UrlDecodeColumns.URL_DECODE_URI, values("url", "http://old.example/" + i, "decodeurl", "x" + i));
        }
        // 105 programme rows with oids 9000 to 9104; the oldest-inserted, 9000, must be pruned.
        for (int i = 0; i < 105; i++) {
            cr.insert(EpgColumns.EPG_URI, values("oid", 9000 + i, "serviceid", 9000 + i, "info", "[]"));
        }
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        // Waits for the stale url to be deleted; the remaining counts are checked once at that
        // point.
        assertTrue(host.runUntil(() -> count(DBProvider.CHANNEL_URL_URI, "url = ?", "http://old.example/stale.m3u8") == 0, 30));
        assertEquals(0, count(DBProvider.CHANNEL_URL_INFO_URI, "url_rowid = ?", String.valueOf(stale)));
        assertEquals(1, count(DBProvider.CHANNEL_URL_URI, "url = ?", "http://old.example/fresh.m3u8"));
        assertEquals(0, count(UrlDecodeColumns.URL_DECODE_URI, "decodeurl = ?", "x0"));
        assertEquals(1, count(UrlDecodeColumns.URL_DECODE_URI, "decodeurl = ?", "x304"));
        assertEquals(0, count(EpgColumns.EPG_URI, "oid = ?", "9000"));
    }

    @Test
    public void decodingResolvesTheHandledFormsAgainstTheStandInAndPlaysOtherUrlsAsTheyAre() throws IOException {
        String base = server.baseUrl();
        assertEquals(base + "/live/cctv1_hd.m3u8", play(base + "/cntv.cn/live/cctv1?avaliableKey=hls2"));
        // The page address is URL-encoded, so the nested url travels as a single query value; only
        // the prefix of the result is compared.
        assertTrue(play(base + "/pptv.com/live/cctv6.m3u8?uri=" + URLEncoder.encode(base + "/pptv.com/page/cctv6", "utf-8"))
                .startsWith(base + "/pptv.com/live/cctv6.m3u8?kk="));
        assertTrue(play("galtedex://cctv5").startsWith(base + "/iepg/live/cctv5.m3u8?token="));
        assertEquals(base + "/live/cctv1.m3u8", play(base + "/live/cctv1.m3u8"));
        // a web page goes to the WebViewPlayer, which loads the player page with its bridge
        DecodeMediaPlayer page = new DecodeMediaPlayer();
        page.attachContext(host.app);
        page.setDataSource(base + "/page/cctv1.html");
        host.run(1);
        Object webView = null;
        // Scans the static decode tracker for a WebViewPlayer and takes its webView field; with no
        // match webView stays null and shadowOf fails.
        for (Object h : (Iterable<?>) ReflectionHelpers.getStaticField(UrlDecodeCache.class, "decodeTracker")) {
            webView = h != null && h.getClass().getSimpleName().equals("WebViewPlayer") ? ReflectionHelpers.getField(h, "webView") : webView;
        }
        ShadowWebView shadow = shadowOf((android.webkit.WebView) webView);
        assertEquals(base + "/player/index.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("live") != null);
        // other rows written while the page's address is awaited leave its observer registered once
        for (int i = 0; i < 3; i++) {
            host.app.getContentResolver().insert(UrlDecodeColumns.URL_DECODE_URI, values("url", "http://old.example/" + i, "decodeurl", "x"));
            host.run(0.1);
        }
        // Exactly one observer remains on the decode uri after the three other inserts.
        assertEquals(1, shadowOf(host.app.getContentResolver()).getContentObservers(UrlDecodeColumns.URL_DECODE_URI).size());
        page.release();
    }

    @Test
    public void channelListsKeepEveryChannelAndTheUsableUrlsOfAnEntryWithoutOrWithABadUrl() throws JSONException {
        // org.json accepts single-quoted strings; entry 901 has no urls and entry 902 has one.
        new com.lorretec.live.server.parser.ChannelDataParser(host.app).insertChannels(new JSONArray(
                "[{'num':901,'title':'NoUrls'},{'num':902,'title':'Two','urls':['http://old.example/902.m3u8']}]"),
                host.app.getContentResolver());
        // The parser method is called through reflection with -1 as its int argument; channel 903
        // has a null url entry before a valid one, and 904 has none.
        ReflectionHelpers.callInstanceMethod(new com.lorretec.live.server.parser.CategoryChannelParser(host.app), "parseChannelJson",
                ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject("{'content':[{'serviceId':'903','serviceName':'Three',"
                        + "'urls':[null,{'url':'http://old.example/903.m3u8'}]},{'serviceId':'904','serviceName':'Four'}]}")),
                ReflectionHelpers.ClassParameter.from(int.class, -1));
        for (String name : new String[]{"NoUrls", "Two", "Three", "Four"}) {
            // Each channel is stored exactly once, with or without urls.
            assertEquals(name, 1, count(DBProvider.CHANNEL_URI, "name = ?", name));
        }
        assertEquals(1, count(DBProvider.CHANNEL_URL_URI, "url = ?", "http://old.example/902.m3u8"));
        // The null entry is skipped, and 903's valid url is still stored.
        assertEquals(1, count(DBProvider.CHANNEL_URL_URI, "url = ?", "http://old.example/903.m3u8"));
    }

    @Test
    public void playCommandsReleaseThePlayerTheyReplace() {
        VideoPlayer v = new VideoPlayer();
        v.setSurfaceView(new SurfaceView(host.app));
        v.playChannel(1);
        v.onChannelSelected(2);
        // host.players holds the created players in order, so after the switch the second-to-last
        // player, the one for channel 1, must be released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(host.players.get(host.players.size() - 2)).getState());
        v.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(host.players.get(host.players.size() - 1)).getState());
    }

    /** Plays the url as the app's players do and returns the data source that plays. */
    private String play(String url) throws IOException {
        DecodeMediaPlayer p = new DecodeMediaPlayer();
        p.attachContext(host.app);
        // Starting on prepare makes STARTED the sign that a url resolved and played.
        p.setOnPreparedListener(MediaPlayer::start);
        p.setDataSource(url);
        p.prepareAsync();
        // the resolvers fetch in real time: wait up to 60 looper seconds (6 s) for the result
        assertTrue(url, host.runUntil(() -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED, 60));
        // Reads the final source set on the player, the url after any resolving.
        String source = ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource");
        p.release();
        return source;
    }

    @Test
    public void afterTheSyncTheServiceStopsAndItsTimersRerunTheEpgAndAdRefresh() {
        // Auto scheduling makes alarms fire when the looper clock reaches their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        File epgDir = new File(EpgLoader.getCloudRoot(), "epg");
        assertTrue(host.runUntil(() -> host.service(MyServer.class) != null && shadowOf(host.service(MyServer.class)).isStoppedBySelf()
                && ConfigCache.getConfig(host.app, ConfigCache.exitKey) != null, 30));
        MyServer s = host.service(MyServer.class);
        AlarmManager am = (AlarmManager) host.app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Milliseconds until the next alarm: between 2,990,000 and 3,000,000, that is 50 minutes
        // less at most 10 seconds already passed.
        long due = shadowOf(am).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(due), due > 2990000 && due <= 3000000);

        // Clearing the start images and epg files makes the rerun fetch them again; the next
        // assertion shows the exit image is read from those rows.
        host.app.getContentResolver().delete(DBProvider.START_IMG_URI, null, null);
        for (File f : epgDir.exists() ? epgDir.listFiles() : new File[0]) {
            f.delete();
        }
        assertNull(ConfigCache.getConfig(host.app, ConfigCache.exitKey));
        // Only requests made after this count are searched for the epg fetch.
        int seen = server.requests.size();
        // Fifty minutes (3,000,000 ms) brings the looper clock to the alarm's trigger time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertTrue(host.runUntil(() -> ConfigCache.getConfig(host.app, ConfigCache.exitKey) != null
                && new java.util.ArrayList<>(server.requests).stream().skip(seen).anyMatch(r -> r.startsWith("/cloudlist/epg/")), 30));
        // The rerun must schedule the next alarm about 50 minutes ahead again.
        assertTrue(host.runUntil(() -> shadowOf(am).peekNextScheduledAlarm() != null
                && shadowOf(am).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime() > 2990000, 30));
        // the alarm's start command keeps one keep-alive loop, and a destroyed service none
        assertEquals(1, pending(s.periodicCheck));
        host.app.stopService(new Intent(host.app, MyServer.class));
        host.run(0.1);
        // Once the service is destroyed, no keep-alive callback is left in the queue.
        assertEquals(0, pending(s.periodicCheck));
        s.epgUpdater.requestCheck();
        s.epgUpdater.releaseHandler();
    }

    /**
     * Walks the main looper's queued messages through their mMessages and next fields and counts
     * those whose callback is this exact runnable.
     */
    private static int pending(Runnable r) {
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.getCallback() == r ? 1 : 0;
        }
        return n;
    }

    /**
     * Takes alternating keys and values and stores every value as its String.valueOf text, so
     * numbers are written as strings.
     */
    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    private int count(Uri uri, String where, String arg) {
        try (Cursor c = host.app.getContentResolver().query(uri, null, where, new String[]{arg}, null)) {
            // Returns -1 when the provider returns no cursor; the cursor is closed on every path.
            return c == null ? -1 : c.getCount();
        }
    }
}
