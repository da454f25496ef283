package com.lorretec.live.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretec.live.activity.DebugMediaActivity;
import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.ChannelCategoryRepository;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.view.channellist.ChannelListView;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * OttLiveActivity's own screen: its redirect is not followed (as the start command's --no-follow),
 * so its overlays are driven while it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OttLiveScreenTest extends StandInTest {

    /**
     * For example live("cctv5") gives the server's base URL followed by "/live/cctv5.m3u8".
     */
    private String live(String name) {
        return server.baseUrl() + "/live/" + name + ".m3u8";
    }

    /** Starts the activity and waits until the first channel plays with the logo gone. */
    private OttLiveActivity startPlaying(String url) {
        // Set before host.start, so the activity's redirect is not followed from the first frame.
        host.followActivities = false;
        Intent intent = new Intent(host.app, OttLiveActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        OttLiveActivity a = host.start(OttLiveActivity.class, intent);
        String expected = url != null ? url : live("cctv1");
        // Both must hold at once: the expected source playing and the logo hidden.
        assertTrue(host.runUntil(() -> expected.equals(host.playingSource())
                && !LivePlayer.getInstance().isLogoShown(), 30));
        return a;
    }

    /**
     * Lets the first sync and its reloads pass: each reload puts the list back on the saved channel,
     * which a zap saves only a second later.
     */
    private void settle() {
        host.run(8);
    }

    private MediaPlayer playing() {
        // Walks players from newest to oldest and returns the newest one in STARTED state, so a
        // player left from an earlier channel is passed over; null when none is started.
        for (int i = host.players.size() - 1; i >= 0; i--) {
            if (shadowOf(host.players.get(i)).getState() == ShadowMediaPlayer.State.STARTED) {
                return host.players.get(i);
            }
        }
        return null;
    }

    private boolean shown(String id) {
        View v = host.view(id);
        // isShown also checks every ancestor, so a view inside a hidden panel counts as not shown,
        // and an absent view returns false.
        return v != null && v.isShown();
    }

    /** The text of the wheel's row i (2, the middle one, is the current channel of the list). */
    private String wheelRow(int i) {
        ViewGroup row = (ViewGroup) ((ViewGroup) host.view("wheel")).getChildAt(i);
        // A row without children reads as the empty string.
        return row.getChildCount() == 0 ? "" : ((TextView) row.getChildAt(0)).getText().toString();
    }

    private String wheelCenter() {
        return wheelRow(2);
    }

    @Test
    public void playsTheFirstChannelOrTheGivenUrl() {
        startPlaying(null);
        assertTrue(host.runUntil(() -> "CCTV-1 综合".equals(host.text("channel_name")), 10));
        assertEquals("1", host.text("channel_num"));
        // Up to three BACK presses, stopping as soon as LivePlayer is gone, so the second start
        // begins without a running player.
        for (int i = 0; i < 3 && LivePlayer.getInstance() != null; i++) {
            host.press("BACK");
        }

        startPlaying(live("cctv6"));
        // A URL given as an extra plays with no channel attached.
        assertNull(LivePlayer.getInstance().getChannel());
    }

    @Test
    public void failsOverToTheNextSource() {
        // Turned on before the start, so a completed stream moves on to the next source.
        AppPrefs.setChangeUrl(host.app, true);
        startPlaying(null);
        settle();
        // The live stream ends.
        shadowOf(playing()).invokeCompletionListener();
        assertTrue(host.runUntil(() -> "正在切换到第1个源".equals(host.text("search_url")), 5));
        // The next source is chosen a second later and opened a second after that; the second
        // source of the stand-in data goes through a resolver, which is not this screen's part.
        assertTrue(host.runUntil(() -> "正在检测源2".equals(host.text("search_url")), 3));
        // 0-based: index 1 is the second source, the one named 源2 on screen.
        assertEquals(1, LivePlayer.getInstance().getCurrentIndex());
    }

    @Test
    public void settingsPanelSwitchesSourceStarsAndOpensTheDebugView() {
        startPlaying(null);
        host.press("MENU");
        assertEquals("源1  [ 3 ]", host.text("src_url"));
        assertTrue(host.text("version").startsWith("版本号："));

        // DOWN moves focus from the source row to store_channel, and CENTER stores channel "1" in
        // the favourites repository.
        host.press("DPAD_DOWN");
        assertTrue(host.view("store_channel").hasFocus());
        host.press("DPAD_CENTER");
        assertTrue(ChannelCategoryRepository.isChannelStored(host.app, "1"));

        // This key sequence in the open panel must replace it with the debug view, which has
        // http_url; BACK then closes that view.
        for (String k : new String[] {"RIGHT", "RIGHT", "RIGHT", "LEFT", "LEFT", "LEFT"}) {
            host.press("DPAD_" + k);
        }
        assertFalse(shown("src_url"));
        assertTrue(shown("http_url"));
        host.press("BACK");
        assertFalse(shown("http_url"));

        // The source is opened a second after the switch (its resolver is not this screen's part).
        host.press("MENU");
        // RIGHT on the source row switches to source 2 at once: the label, the checking text and
        // the player's index all change before the source is opened.
        host.press("DPAD_RIGHT");
        assertEquals("源2  [ 3 ]", host.text("src_url"));
        assertEquals("正在检测源2", host.text("search_url"));
        assertEquals(1, LivePlayer.getInstance().getCurrentIndex());
    }

    @Test
    public void channelWheelSwitchesGroupsAndPlaysTheChosenChannel() {
        startPlaying(null);
        host.press("DPAD_CENTER");
        assertTrue(host.runUntil(() -> shown("wheel") && wheelCenter().contains("CCTV-1"), 5));
        // the six channels of the whole list wrap around, each shown once
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < ((ViewGroup) host.view("wheel")).getChildCount(); i++) {
            assertTrue(rows.add(wheelRow(i)));
        }
        // funlistname shows the current group; RIGHT moves to another group and LEFT back to the
        // first, with CCTV-1 in the middle row again.
        String all = host.text("funlistname");
        host.press("DPAD_RIGHT");
        assertTrue(host.runUntil(() -> !all.equals(host.text("funlistname")), 5));
        host.press("DPAD_LEFT");
        assertTrue(host.runUntil(() -> all.equals(host.text("funlistname")) && wheelCenter().contains("CCTV-1"), 5));
        // DOWN moves the middle row to CCTV-5; CENTER closes the wheel and plays that channel.
        host.press("DPAD_DOWN");
        assertTrue(wheelCenter().contains("CCTV-5"));
        host.press("DPAD_CENTER");
        assertFalse(shown("wheel"));
        assertTrue(host.runUntil(() -> live("cctv5").equals(host.playingSource()), 10));

        // the favourites group is empty: no channel to move to
        host.press("DPAD_CENTER");
        // At most six RIGHT presses, so the loop ends even if the favourites group never comes up.
        for (int i = 0; i < 6 && !"收藏频道".equals(host.text("funlistname")); i++) {
            host.press("DPAD_RIGHT");
        }
        assertTrue(host.runUntil(() -> ChannelListView.getInstance().getChannels().size() == 0, 3));
        // On an empty group, next and previous must leave cctv5 playing.
        ChannelListView.getInstance().nextChannel();
        ChannelListView.getInstance().previousChannel();
        host.run(1);
        assertEquals(live("cctv5"), host.playingSource());
    }

    @Test
    public void zapsAndTunesByNumber() {
        startPlaying(null);
        settle();
        // UP tunes to number 2, the cctv5 stream, and DOWN back to cctv1; settle runs between zaps
        // so each one is saved before the next.
        host.press("DPAD_UP");
        assertTrue(host.runUntil(() -> live("cctv5").equals(host.playingSource()), 10));
        assertEquals("2", host.text("channel_num"));
        settle();
        host.press("DPAD_DOWN");
        assertTrue(host.runUntil(() -> live("cctv1").equals(host.playingSource()), 10));
        settle();
        // The pressed digit shows in digital at once and the tune to 4 follows; the test only
        // requires a stream other than cctv1 to play.
        host.press("4");
        assertEquals("4", host.text("digital"));
        assertTrue(host.runUntil(() -> "4".equals(host.text("channel_num")), 5));
        assertTrue(host.runUntil(() -> host.playingSource() != null
                && !live("cctv1").equals(host.playingSource()), 10));
    }

    @Test
    public void channelBarShowsTheProgrammesAndHidesAfterFiveSeconds() {
        startPlaying(null);
        settle();
        host.press("DPAD_UP");
        assertTrue(host.runUntil(() -> "2".equals(host.text("channel_num"))
                && host.text("cur_program") != null && !host.text("cur_program").isEmpty(), 5));
        assertTrue(host.text("next_program").length() > 0);
        // The start time shows as two digits, a colon and two digits, e.g. 20:00.
        assertTrue(host.text("cur_startend_time").matches("\\d\\d:\\d\\d"));
        // Still shown four units after the zap and hidden within four more, so the bar goes away
        // about five after the zap.
        host.run(4);
        assertTrue(shown("channel_name"));
        assertTrue(host.runUntil(() -> !shown("channel_name"), 4));

        // a guide with nothing after now shows nothing of the channel shown before
        ContentValues v = new ContentValues();
        // The guide of service 1 is replaced by a single item at 00:00, leaving nothing after now;
        // the update count above 0 confirms that row exists.
        v.put("info", "00:00 改版节目");
        assertTrue(host.app.getContentResolver().update(EpgColumns.EPG_URI, v, "serviceid=?", new String[] {"1"}) > 0);
        host.press("DPAD_DOWN");
        assertTrue(host.runUntil(() -> "1".equals(host.text("channel_num")), 5));
        host.run(2);
        assertEquals("", host.text("next_program"));
    }

    @Test
    public void volumeBarByKeysAndButtons() {
        startPlaying(null);
        AudioManager am = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is set with flags 0 so the test starts from a known level.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host.press("VOLUME_UP");
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("6", host.text("volume_value_tx"));
        host.press("VOLUME_DOWN");
        host.press("VOLUME_DOWN");
        assertEquals("4", host.text("volume_value_tx"));
        host.click("volume_plus_btn");
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.click("volume_decress_btn");
        assertEquals("4", host.text("volume_value_tx"));
        // sound_flg mutes to 0 and a second click brings back 4, the level before muting; the MUTE
        // key behaves the same.
        host.click("sound_flg");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.click("sound_flg");
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.press("MUTE");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.press("MUTE");
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 3.5 after the last press the volume bar must be gone.
        host.run(3.5);
        assertFalse(shown("volume_layout"));
    }

    @Test
    public void waitSpinnerWhileBuffering() {
        startPlaying(null);
        // BUFFERING_START does not show the spinner at once: it must still be hidden after 1 and
        // show within 2 more, while BUFFERING_END hides it within 0.2.
        shadowOf(playing()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        host.run(1);
        assertFalse(shown("progress"));
        assertTrue(host.runUntil(() -> shown("progress"), 2));
        shadowOf(playing()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        host.run(0.2);
        assertFalse(shown("progress"));
    }

    @Test
    public void debugConfigViewFieldsOkRefreshAndPlay() {
        startPlaying(null);
        // Seven taps at (20, 700), the bottom-left corner of the 1280x720 screen, open the debug
        // config view.
        for (int i = 0; i < 7; i++) {
            host.tap(20, 700);
        }
        assertTrue(shown("http_url"));
        boolean clouds = AppPrefs.getClouds(host.app);
        // http_url shows the balance setting when clouds is on and the AcList setting otherwise.
        assertEquals(clouds ? AppPrefs.getBalance(host.app) : AppPrefs.getAcList(host.app), host.text("http_url"));
        assertEquals(String.valueOf(AppPrefs.getPort(host.app)), host.text("web_port"));
        assertEquals(live("cctv1"), host.text("play_url"));
        assertEquals(AppPrefs.getChangeUrl(host.app), ((CheckBox) host.view("change_url")).isChecked());
        assertEquals(clouds, ((CheckBox) host.view("clouds_dep")).isChecked());

        host.click("change_url");
        boolean change = ((CheckBox) host.view("change_url")).isChecked();
        assertEquals(change, AppPrefs.getChangeUrl(host.app));
        // The category URL with "?v=2" appended is saved by Refresh into Version when clouds is on
        // and into AcType otherwise; the other of the two must stay unchanged.
        String category = host.text("category_url") + "?v=2";
        String other = clouds ? AppPrefs.getAcType(host.app) : AppPrefs.getVersion(host.app);
        host.type("category_url", category);
        host.click("btn_refresh");
        assertTrue(host.screenTexts().contains("toast: 正在刷新频道数据"));
        assertEquals(category, clouds ? AppPrefs.getVersion(host.app) : AppPrefs.getAcType(host.app));
        assertEquals(other, clouds ? AppPrefs.getAcType(host.app) : AppPrefs.getVersion(host.app));
        host.click("btn_play_url");
        Intent started;
        // Skips other started activities until DebugMediaActivity, whose data must be the playing
        // URL.
        do {
            started = shadowOf(host.app).getNextStartedActivity();
        } while (started != null && !DebugMediaActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(live("cctv1"), String.valueOf(started.getData()));
        host.type("update_api", server.baseUrl() + "/update/other");
        host.click("config_ok");
        assertFalse(shown("http_url"));
        assertEquals(server.baseUrl() + "/update/other", AppPrefs.getUpApi(host.app));

        // a source renamed meanwhile shows its new name on the next opening
        ContentValues v = new ContentValues();
        v.put("name", "TJ2");
        // Renames the row with from_src 2 to TJ2; reopening the view must show the new name at
        // spinner position 1.
        assertTrue(host.app.getContentResolver().update(DBProvider.SOURCE_URI, v, "from_src=?", new String[] {"2"}) > 0);
        for (int i = 0; i < 7; i++) {
            host.tap(20, 700);
        }
        assertEquals("TJ2", ((Spinner) host.view("spinner_data")).getAdapter().getItem(1));
    }

    @Test
    public void backHidesThePanelTwiceLeavesAndTouchesActByArea() {
        startPlaying(null);
        // Taps by area: the middle opens the settings panel, the right edge the volume bar, the
        // bottom middle the channel bar and the left edge the wheel, each hiding the one before; a
        // top-right tap closes the wheel.
        host.tap(600, 300);
        assertTrue(shown("src_url"));
        host.tap(1200, 300);
        assertTrue(shown("volume_layout"));
        assertFalse(shown("src_url"));
        host.tap(600, 650);
        assertTrue(shown("channel_name"));
        assertFalse(shown("volume_layout"));
        host.tap(100, 300);
        assertTrue(shown("wheel"));
        host.tap(1000, 50);
        assertFalse(shown("wheel"));

        host.press("MENU");
        assertTrue(shown("src_url"));
        // The first BACK only closes the panel, with no exit hint; the second shows the 再按一次退出
        // hint and keeps playing; the third leaves, so LivePlayer becomes null.
        host.press("BACK");
        assertFalse(shown("src_url"));
        assertTrue(host.screenTexts().stream().noneMatch(t -> t.contains("再按一次退出")));
        host.press("BACK");
        assertTrue(host.screenTexts().stream().anyMatch(t -> t.contains("再按一次退出")));
        assertTrue(LivePlayer.getInstance() != null);
        host.press("BACK");
        assertNull(LivePlayer.getInstance());
    }
}
