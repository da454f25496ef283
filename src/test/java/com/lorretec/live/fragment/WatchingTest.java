package com.lorretec.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.data.ChannelCategoryRepository;
import com.lorretec.live.data.SettingStore;
import com.lorretec.live.host.AppHost;
import com.lorretec.live.host.Servers;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.player.LivePlayer;
import com.lorretec.live.player.PlayerEventListener;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.EpgColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 1-5 of the main screen: keys, list, bar and menu, against the stand-in server (failover,
 * job 6, is SourceFailoverTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchingTest extends StandInTest {

    /**
     * Brings each test to a known start: the launcher has handed over to FragmentLiveActivity, the
     * first channel is named and its cctv1 stream is the one playing.
     */
    private void startWatching() {
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        await(() -> host.top() instanceof FragmentLiveActivity && "CCTV-1 综合".equals(host.text("channel_name")), 30);
        await(() -> playing("cctv1"), 10);
        // the first sync fills the new database and reloads the list
        host.run(8);
    }

    private void await(BooleanSupplier cond, double seconds) {
        await(host, cond, seconds);
    }

    /**
     * Also used by SourceFailoverTest. runUntil checks before each 100 ms step and once more at
     * the end, so a condition already true costs no looper time. screenTexts consumes the toasts
     * it reports, so only the printed line carries toasts that are new at failure.
     */
    static void await(AppHost host, BooleanSupplier cond, double seconds) {
        if (!host.runUntil(cond, seconds)) {
            System.out.println("### not reached; screen " + host.screenTexts() + " playing " + host.playingSource());
            throw new AssertionError("not reached; screen " + host.screenTexts() + " playing " + host.playingSource());
        }
    }

    private boolean playing(String name) {
        return (server.baseUrl() + "/live/" + name + ".m3u8").equals(host.playingSource());
    }

    private void press(String... keys) {
        for (String k : keys) {
            host.press(k);
        }
    }

    /** Presses keys once the channel list is loaded: a reload empties it for a moment. */
    private void zap(String... keys) {
        await(() -> {
            // The list fragment is found by its tag in the front FragmentActivity. The keys wait,
            // for up to 5 s, until its group list holds at least one group.
            SparseArray<?> groups = ((ChannelListFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                    .findFragmentByTag("channelsFragment")).getGroupList();
            return groups != null && groups.size() > 0;
        }, 5);
        press(keys);
    }

    private String stored(String key) {
        // First column of the first row; null when the cursor is null or empty. try-with-resources
        // closes the cursor either way.
        try (Cursor c = SettingStore.queryValue(host.app, key)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int listCount() {
        ListView lv = (ListView) host.view("lv_list");
        // Footers are not channels, e.g. an adapter count of 4 with one footer gives 3.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void channelUpDownPlaysTheNextAndPreviousChannelOfTheGroupAndIsRestored() {
        startWatching();
        // Up goes from CCTV-1 to CCTV-5 and down comes back. A second down from the first channel
        // reaches 东方卫视, whose id, 6, must then be stored as the last channel.
        zap("DPAD_UP");
        assertEquals("CCTV-5 体育", host.text("channel_name"));
        await(() -> playing("cctv5"), 10);
        zap("DPAD_DOWN");
        await(() -> playing("cctv1"), 10);
        zap("DPAD_DOWN");
        assertEquals("东方卫视", host.text("channel_name"));
        await(() -> playing("dfws"), 10);
        await(() -> "6".equals(stored("lastChannelId")), 5);

        // AppHost tears the finishing activity down on the next step. A fresh FragmentLiveActivity
        // must then resume on the saved channel, not the first.
        host.top().finish();
        host.run(1);
        host.start(FragmentLiveActivity.class, new Intent(host.app, FragmentLiveActivity.class));
        await(() -> playing("dfws") && "东方卫视".equals(host.text("channel_name")), 20);
    }

    @Test
    public void digitsTuneByNumberWithinTheGroupFromAllChannelsOrShowNoNumber() {
        startWatching();
        // Center opens the channel list, and right is pressed until the header reads 央视频道, at most
        // six times.
        press("DPAD_CENTER");
        for (int i = 0; i < 6 && !"央视频道".equals(host.text("funlistname")); i++) {
            press("DPAD_RIGHT");
        }
        // That group has three channels; picking the second plays cctv5 and hides lv_list.
        await(() -> listCount() == 3, 3);
        zap("DPAD_DOWN", "DPAD_CENTER");
        await(() -> playing("cctv5") && host.text("lv_list") == null, 10);

        // Number 3 within this group is CCTV-6, shown in the hint and then played.
        press("3");
        assertEquals("3", host.text("digital"));
        // the hint shows the chosen channel for 2 s, which a slow start of its stream may outlast
        await(() -> "CCTV-6 电影".equals(host.text("no_digital")), 5);
        await(() -> playing("cctv6"), 5);

        // Number 5 is 湖南卫视, outside the current group. Reopening the list shows 全部频道 with all six
        // channels, so the number was found in all channels and the group changed with it.
        press("5", "DPAD_CENTER");
        await(() -> playing("hnws") && "湖南卫视".equals(host.text("channel_name")), 5);
        host.run(2);
        press("DPAD_CENTER");
        await(() -> "全部频道".equals(host.text("funlistname")) && listCount() == 6, 5);
        press("BACK");

        // Number 99 matches no channel: the no-number hint shows and the playing channel stays.
        press("9", "9");
        await(() -> "没有该频道号".equals(host.text("no_digital")), 5);
        assertTrue(playing("hnws"));
    }

    @Test
    public void channelListSwitchesGroupsMovesAndPlaysTheChosenChannel() {
        startWatching();
        press("DPAD_CENTER");
        await(() -> "全部频道".equals(host.text("funlistname")) && listCount() == 6, 5);
        List<String> groups = new ArrayList<>();
        // Right is pressed up to ten times, recording each group as name:count, or as name:hint
        // when nostorechannel shows, until 全部频道:6 comes round again. No order of groups is
        // assumed.
        for (int i = 0; i < 10 && !groups.contains("全部频道:6"); i++) {
            press("DPAD_RIGHT");
            host.run(0.5);
            groups.add(host.text("funlistname") + ":" + (host.text("nostorechannel") != null ? host.text("nostorechannel") : listCount()));
        }
        assertTrue(groups.toString(), groups.containsAll(Arrays.asList("收藏频道:暂无内容", "本地频道:1", "央视频道:3", "卫视频道:3", "全部频道:6")));
        press("DPAD_LEFT");
        // Left must return to the group recorded before the last one, so groups step back in the
        // same order.
        await(() -> groups.get(groups.size() - 2).startsWith(host.text("funlistname") + ":"), 3);
        for (int i = 0; i < 10 && !"卫视频道".equals(host.text("funlistname")); i++) {
            press("DPAD_LEFT");
        }
        await(() -> "卫视频道".equals(host.text("funlistname")) && listCount() == 3, 3);

        ListView lv = (ListView) host.view("lv_list");
        // From row 0 of three: down gives 1, two ups give 0 and then wrap to 2, and down from 2
        // wraps to 0.
        press("DPAD_DOWN");
        assertEquals(1, lv.getSelectedItemPosition());
        press("DPAD_UP", "DPAD_UP");
        assertEquals(2, lv.getSelectedItemPosition());
        press("DPAD_DOWN");
        assertEquals(0, lv.getSelectedItemPosition());
        press("DPAD_CENTER");
        await(() -> playing("gdws") && host.text("lv_list") == null, 10);
        host.run(1);
        press("DPAD_CENTER");
        await(() -> "卫视频道".equals(host.text("funlistname")), 3);
        // The rtip arrow must show the group recorded after 卫视频道, and two ltip clicks must reach
        // 本地频道.
        host.click("rtip");
        await(() -> groups.get(groups.indexOf("卫视频道:3") + 1).equals(host.text("funlistname") + ":"
                + (host.text("nostorechannel") != null ? host.text("nostorechannel") : listCount())), 3);
        host.click("ltip");
        host.click("ltip");
        await(() -> "本地频道".equals(host.text("funlistname")) && listCount() == 1, 3);
        lv = (ListView) host.view("lv_list");
        // A touch click on the local group's only row must play gdws and hide the list.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        await(() -> playing("gdws") && host.text("lv_list") == null, 10);

        host.run(1);
        // A list opened and left alone is still shown after 9 s and gone by 11 s.
        press("DPAD_CENTER");
        host.run(9);
        assertEquals("本地频道", host.text("funlistname"));
        host.run(2);
        assertNull(host.text("funlistname"));
    }

    @Test
    public void theListFollowsTheDatabaseAfterTheUserLeftAndReturnedAndAnEmptyGroupIsNotZapped() {
        startWatching();
        // After stop and restart the screen syncs again. Renaming channel 2 in the provider must
        // then reach the list, so the list still follows the database.
        host.leaveAndReturn();
        // the return syncs again
        host.run(8);
        ContentValues v = new ContentValues();
        v.put("name", "CCTV-5 高清");
        assertTrue(host.app.getContentResolver().update(DBProvider.CHANNEL_URI, v, "channelId=?", new String[] {"2"}) > 0);
        host.run(3);
        press("DPAD_CENTER");
        await(() -> host.screenTexts().toString().contains("CCTV-5 高清"), 5);

        // On the empty favourites group, stepping to the next group and back must leave the header
        // on 收藏频道, not skip past the empty group.
        for (int i = 0; i < 6 && !"收藏频道".equals(host.text("funlistname")); i++) {
            press("DPAD_RIGHT");
        }
        await(() -> "暂无内容".equals(host.text("nostorechannel")), 3);
        ChannelListFragment list = (ChannelListFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("channelsFragment");
        list.notifyNextGroup();
        list.notifyPrevGroup();
        host.run(1);
        assertEquals("收藏频道", host.text("funlistname"));
    }

    @Test
    public void channelBarShowsTheProgrammeOfThePlayingChannelWithCloudsOff() throws Exception {
        // Turned back on at the end of the test, which is reached only if every check passed.
        Servers.setClouds(host.app, false);
        startWatching();
        zap("DPAD_UP");
        await(() -> "CCTV-5 体育".equals(host.text("channel_name")) && host.text("cur_program") != null
                && !host.text("cur_program").isEmpty(), 10);
        assertEquals("2", host.text("channel_num"));
        assertTrue(host.text("cur_time").matches("\\d\\d:\\d\\d"));
        assertTrue(host.text("next_program").length() > 0);
        // the share of the slot passed, at this minute or the one before (the bar was set then)
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // Example: a 10:00–11:00 slot read at 10:15 gives 15 * 100 / 60 = 25; the minute before
        // gives 14 * 100 / 60 = 23, with long division.
        long cur = hm.parse(host.text("cur_startend_time")).getTime();
        long next = hm.parse(host.text("next_startend_time")).getTime();
        long now = hm.parse(hm.format(new Date())).getTime();
        int progress = ((ProgressBar) host.view("program_progress")).getProgress();
        assertTrue(progress == (now - cur) * 100 / (next - cur)
                || progress == (now - 60000 - cur) * 100 / (next - cur));
        assertTrue(((ImageView) host.view("bar_ad")).getDrawable() != null);
        String sport = host.text("cur_program");

        ContentValues v = new ContentValues();
        v.put("info", "00:00 改版节目\n23:59 午夜节目");
        // With one programme starting at midnight, it is current at any time before 23:59, and the
        // bar must show it within 3 s without a zap.
        assertTrue(host.app.getContentResolver().update(EpgColumns.EPG_URI, v, "serviceid=?", new String[] {"2"}) > 0);
        await(() -> "改版节目".equals(host.text("cur_program")), 3);

        zap("DPAD_DOWN");
        await(() -> "CCTV-1 综合".equals(host.text("channel_name")), 5);
        await(() -> host.text("cur_program") != null && !host.text("cur_program").isEmpty(), 5);
        // CCTV-1's programme must differ from both CCTV-5 ones, so nothing carries over from the
        // channel before.
        assertNotEquals(sport, host.text("cur_program"));
        assertNotEquals("改版节目", host.text("cur_program"));
        // Waits until the bar hides, so the next zap shows it afresh.
        await(() -> host.text("channel_name") == null, 8);

        // a guide with nothing after now shows nothing of the channel shown before
        v.put("info", "00:00 改版节目");
        assertTrue(host.app.getContentResolver().update(EpgColumns.EPG_URI, v, "serviceid=?", new String[] {"2"}) > 0);
        zap("DPAD_UP");
        await(() -> "CCTV-5 体育".equals(host.text("channel_name")), 5);
        host.run(2);
        // next_program must be shown and empty, rather than holding CCTV-1's next programme.
        assertEquals("", host.text("next_program"));
        Servers.setClouds(host.app, true);
    }

    @Test
    public void menuSwitchesTheSourceTogglesTheFavouriteAndShowsTheVersion() {
        startWatching();
        press("MENU");
        // The source shows as 源1 of 3, optionally after a quality tag. Right steps to 源2 and must
        // open a new player within 3 s.
        await(() -> host.text("src_url") != null && host.text("src_url").matches("(\\((HDTV|SDTV)\\) )?源1  \\[ 3 \\]"), 3);
        assertTrue(host.text("version").startsWith("版本号："));
        int players = host.players.size();
        press("DPAD_RIGHT");
        assertTrue(host.text("src_url"), host.text("src_url").matches("(\\((HDTV|SDTV)\\) )?源2  \\[ 3 \\]"));
        await(() -> host.players.size() > players, 3);
        // The playing channel has id 1; after this the favourites group holds exactly that one
        // channel.
        host.click("store_channel");
        assertEquals("取消收藏", host.text("txt_store"));
        assertTrue(ChannelCategoryRepository.isChannelStored(host.app, "1"));
        press("MENU");
        // A second MENU hides the menu at once.
        assertNull(host.text("src_url"));

        press("DPAD_CENTER", "DPAD_RIGHT");
        await(() -> "收藏频道".equals(host.text("funlistname")) && listCount() == 1, 5);
        press("BACK");

        // Opened again and left alone, the menu hides itself within 7 s.
        press("MENU");
        await(() -> host.text("src_url") == null, 7);

        // With changeSource on and the bar gone, left on the bare screen must also open a new
        // player.
        AppPrefs.setChangeSource(host.app, true);
        await(() -> host.text("channel_name") == null, 8);
        int opened = host.players.size();
        press("DPAD_LEFT");
        await(() -> host.players.size() > opened, 3);
    }

    /** The multi-play setting's player keeps the old player until the new one plays, then lets it go. */
    @Test
    public void multiPlayPlayerReportsPlayingAndReleasesEachPlayerItHeld() {
        LivePlayer p = new LivePlayer();
        p.setListener(new PlayerEventListener() {
            public void onPlayerError(MediaPlayer mp, int what, int extra) { }
            public void onPlayerInfo(MediaPlayer mp, int what, int extra) { }
        });
        p.initSurface(new SurfaceView(host.app));
        p.setTestMode(true);
        // Under AppHost's provider a player prepares on an http URL only if a GET of it answers
        // 200.
        String live = server.baseUrl() + "/live/cctv1.m3u8", dead = server.baseUrl() + "/none/cctv1.m3u8";
        p.open(live, false);
        await(() -> playing("cctv1"), 5);
        // a source that never opens, then one that does: the first player plays until the second switch
        p.open(dead, false);
        host.run(1);
        p.open(live, false);
        // Three players now: the first live one, the dead one and the second live one, which has
        // reached STARTED.
        await(() -> host.players.size() == 3 && shadowOf(host.players.get(2)).getState() == ShadowMediaPlayer.State.STARTED, 5);
        assertTrue(p.isPlaying());
        // a channel switch, closed before its player is prepared
        p.open(dead, true);
        await(() -> host.players.size() == 4, 5);
        // close must release all four players, the unprepared one included, leaving each in END.
        p.close();
        for (MediaPlayer m : host.players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
        }
    }
}
