package com.lorretec.live.tvsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;

import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.appliction.OttApplication;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.epg.ShowTimeSource;
import com.lorretec.live.fragment.ConfigScreenTest;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.server.ServerIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourcesTest extends StandInTest {

    /** Starts the app with the source mask and level stored as the config screen stores them. */
    private void startWith(int mask, int level) {
        OttApplication.cache.clear(); // a new process: no channel's last played URL yet
        SourceSettings.saveFromSrc(mask, host.app);
        SourceSettings.saveUsedSrc(level, host.app);
        // Loaded after both saves, so AppPrefs holds the mask and level just stored before the
        // activity starts.
        AppPrefs.loadSettings(host.app);
        host.start(FragmentLiveActivity.class, new Intent(host.app, FragmentLiveActivity.class));
        // Fails the test if no channel name shows in time; the run after it advances further so
        // each test begins from a screen that has had time to settle.
        assertTrue(host.runUntil(() -> host.text("channel_name") != null, 30));
        host.run(6);
    }

    /** What the config screen's Refresh does, then waits for the sources' rows. */
    private void refresh() {
        ServerIntents.sendUpdate(host.app, AppPrefs.mode);
        // The wait has two parts: 体育赛事 must carry from_src 2, and 纪录频道 must carry from_src 4 only
        // when bit 4 of AppPrefs.mode is set. With mask 3 the second part is skipped, so a refresh
        // without that source does not time out.
        assertTrue(host.runUntil(() -> fromSrc("体育赛事") == 2 && ((AppPrefs.mode & 4) == 0 || fromSrc("纪录频道") == 4), 20));
        host.run(3);
    }

    private void openConfig() {
        ConfigScreenTest.openConfig(host);
    }

    private CheckBox box(String id) {
        return ConfigScreenTest.box(host, id);
    }

    /** Opens the channel list until channel n's row shows, closes it and picks n by number. */
    private List<String> pick(int n) {
        host.press("DPAD_CENTER");
        // The runUntil result is ignored: if the row never shows, the list is still captured and
        // the number still pressed, and the caller's asserts fail instead. The trailing space in
        // the prefix keeps n=3 from matching a row numbered 30.
        host.runUntil(() -> host.screenTexts().stream().anyMatch(t -> t.startsWith("text: " + n + " ")), 5);
        // Captured before BACK closes the list, so it holds the rows the list showed.
        List<String> list = host.screenTexts();
        host.press("BACK");
        host.press(String.valueOf(n));
        host.run(4);
        return list;
    }

    /**
     * Queries only column col of the provider table under the dbprovider authority and returns the
     * first matching row's value as a string, or null when no row matches; the cursor is closed
     * before returning.
     */
    private String one(String table, String col, String where, String... args) {
        Cursor c = host.app.getContentResolver().query(Uri.parse("content://com.otttogether.dbprovider/" + table),
                new String[]{col}, where, args, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private int fromSrc(String channel) {
        String v = one("channel", "from_src", "name=?", channel);
        // -1 means no channel of that name, which no expected from_src value equals.
        return v == null ? -1 : Integer.parseInt(v);
    }

    @Test
    public void sources2And4SyncMergeShowAtTheirLevelAndPrune() {
        // A channel URL stored before the start with from_src 2 and channelId2 3; the sync for
        // this mask must delete it, which is polled for further down.
        String gone = server.baseUrl() + "/live/old_tj.m3u8";
        ContentValues old = new ContentValues();
        old.put("url", gone);
        old.put("channelId2", 3);
        old.put("from_src", 2);
        host.app.getContentResolver().insert(DBProvider.CHANNEL_URL_URI, old);
        startWith(7, 2);
        refresh();
        // After the refresh these channels carry from_src 3 and 5, values other than the 2 and 4
        // that refresh waited for.
        assertEquals(3, fromSrc("CCTV-1 综合"));
        assertEquals(5, fromSrc("湖南卫视"));
        assertEquals("体育频道", one("category_v", "name", "name=?", "体育频道"));
        // Polled rather than checked once, since the prune may land after the rows refresh waited
        // for.
        assertTrue(host.runUntil(() -> one("channelurl", "url", "url=?", gone) == null, 5));
        // At level 2, number 3's list must show 体育赛事 and must not show 东方卫视 as number 6.
        List<String> list = pick(3);
        assertTrue(list.contains("text: 3  体育赛事"));
        assertFalse(list.contains("text: 6  东方卫视"));
        assertEquals("体育赛事", host.text("channel_name"));
    }

    @Test
    public void guidesOfSources2And4FollowTheLevel() {
        startWith(7, 2);
        refresh();
        pick(3);
        assertEquals("体育赛事", host.text("channel_name"));
        assertTrue(host.runUntil(() -> host.text("cur_program") != null && !host.text("cur_program").isEmpty(), 10));
        // Checked after a programme shows, so the provider in use is the one that filled the
        // guide.
        assertTrue(EpgManager.getInstance().getProvider() instanceof ShowTimeSource);

        openConfig();
        // Position 2 of spinner_data picks another level; after Refresh and config_ok, number 3
        // must play 纪录频道 with its guide from VstSearchSource and the epg row with oid 8 beginning
        // "00:00|".
        host.select("spinner_data", 2);
        host.click("btn_refresh");
        host.run(8);
        host.click("config_ok");
        host.run(1);
        pick(3);
        assertEquals("纪录频道", host.text("channel_name"));
        assertTrue(host.runUntil(() -> host.text("cur_program") != null && !host.text("cur_program").isEmpty(), 10));
        assertTrue(EpgManager.getInstance().getProvider() instanceof VstSearchSource);
        assertTrue(one("epg", "info", "oid=8").startsWith("00:00|"));
    }

    @Test
    public void webServerServesTheCacheFolderOnTheSetPort() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so that port is free
        // to hand to the app's web server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AppPrefs.setUsePort(host.app, true);
        AppPrefs.setPort(host.app, port);
        startWith(1, 1);
        // the copy of the channel list that each sync leaves in the cache folder
        File cached = new File(host.app.getCacheDir(), "channels-%fgn%-fiship");
        assertTrue(host.runUntil(cached::exists, 10));
        // The % signs of the file name are sent percent-encoded as %25 in the URL path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/channels-%25fgn%25-fiship").openConnection();
        try (InputStream in = c.getInputStream()) {
            // The served body must match the cached file, both read as UTF-8 text.
            assertEquals(new String(Files.readAllBytes(cached.toPath()), "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
        }
        openConfig();
        assertEquals(String.valueOf(port), host.text("web_port"));
        // Clicking use_web_port, which was set on above, must stop the server: a refused
        // connection passes, while a successful one throws "still serving".
        box("use_web_port").performClick();
        host.run(1);
        try {
            new Socket("127.0.0.1", port).close();
            throw new AssertionError("still serving");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void urlCheckStoresStatesAndTheBestSourceIsAGoodOne() {
        startWith(3, 2);
        refresh();
        openConfig();
        // Ticking check_url starts the URL check; the offline and live URLs must end up with
        // states 404 and 200 in the join view.
        box("check_url").performClick();
        String offline = server.baseUrl() + "/offline/sports.m3u8";
        String live = server.baseUrl() + "/live/sports.m3u8";
        String join = "url_info_channel_url_join";
        assertTrue(host.runUntil(() -> "404".equals(one(join, "check_state", "url=?", offline))
                && "200".equals(one(join, "check_state", "url=?", live)), 20));
        // last_update is in seconds since the epoch and must fall within the last minute.
        assertTrue(Long.parseLong(one(join, "channel_url_info.last_update", "url=?", offline)) > System.currentTimeMillis() / 1000 - 60);
        host.click("config_ok");
        host.run(1);
        pick(3);
        assertEquals("体育赛事", host.text("channel_name"));
        // With one of the sports URLs failing its check, number 3 must play the URL whose state
        // was 200.
        assertEquals(live, host.playingSource());
    }
}
