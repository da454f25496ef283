/*
 * Exercises the overlays of the live view through the host's keys, clicks, taps, swipes, player
 * events and network state: volume, the back and exit panels, the buffering indicator, the start
 * image, touch gestures and the network dialogs. startWatching waits up to 30 simulated seconds
 * until the first channel plays and the start image is hidden, and most tests begin from that
 * point. Stream checks compare the host's playing source with the test server's live path for a
 * channel name.
 */
package com.lorretec.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.host.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest extends StandInTest {

    private FragmentLiveActivity start() {
        return host.start(FragmentLiveActivity.class, new Intent(host.app, FragmentLiveActivity.class));
    }

    private boolean playing(String name) {
        // True when the player's source is the server's m3u8 for that name, e.g. cctv1 gives the
        // live/cctv1.m3u8 path.
        return (server.baseUrl() + "/live/" + name + ".m3u8").equals(host.playingSource());
    }

    private void startWatching() {
        start();
        // On a timeout the message gives the playing source and the screen texts.
        assertTrue("playing " + host.playingSource() + " " + host.screenTexts(), host.runUntil(() -> playing("cctv1") && !shown("init_logo"), 30));
    }

    private boolean shown(String id) {
        View v = host.view(id);
        // A view that cannot be found counts as not shown.
        return v != null && v.isShown();
    }

    private int volume() {
        // The music stream's level, read from AudioManager.
        return ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void tapCenterOf(String id, float yFraction) {
        View v = host.view(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Taps at the view's horizontal centre and at yFraction of its height, in window
        // coordinates.
        host.tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() * yFraction);
    }

    @Test
    public void volumeKeysButtonsAndSeekBarStepOrMuteTheMusicVolume() {
        startWatching();
        // Two ups and one down leave level 1, so the level starts at 0, and the overlay shows it.
        host.press("VOLUME_UP");
        host.press("VOLUME_UP");
        host.press("VOLUME_DOWN");
        assertEquals(1, volume());
        assertEquals("1", host.text("volume_value_tx"));
        // Mute drops to 0; after 3.5 s the number is gone while the mute mark stays, and unmuting
        // brings back level 1.
        host.press("VOLUME_MUTE");
        assertEquals(0, volume());
        host.run(3.5);
        assertNull(host.text("volume_value_tx"));
        assertTrue(shown("mute_state"));
        host.press("VOLUME_MUTE");
        assertEquals(1, volume());
        assertFalse(shown("mute_state"));
        host.click("volume_plus_btn");
        assertEquals(2, volume());
        // Plus gives 2 and minus 1; then the speaker icon mutes to 0 and a second click restores
        // 1.
        host.click("volume_decress_btn");
        host.click("sound_flg");
        assertEquals(0, volume());
        assertEquals("0", host.text("volume_value_tx"));
        host.click("sound_flg");
        assertEquals(1, volume());
        // A tap halfway up the vertical bar sets a middle level, strictly between 1 and the
        // stream's maximum.
        tapCenterOf("vertical_progressbar", 0.5f);
        int max = ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume() > 1 && volume() < max);
        assertEquals(String.valueOf(volume()), host.text("volume_value_tx"));
    }

    @Test
    public void backHidesThePanelThenOpensTheExitPanelWhoseButtonsCancelOrExit() {
        startWatching();
        // Centre opens the channel list; the first back hides it without the exit panel, and the
        // second back opens the exit panel.
        host.press("DPAD_CENTER");
        assertTrue(host.runUntil(() -> shown("lv_list"), 3));
        host.press("BACK");
        assertFalse(shown("lv_list"));
        assertFalse(shown("btn_exit"));
        host.press("BACK");
        assertTrue(shown("btn_exit"));
        // Centre on the exit panel's focused button cancels: the panel closes and cctv1 keeps
        // playing.
        host.press("DPAD_CENTER");
        assertFalse(shown("btn_exit"));
        assertFalse(shown("lv_list"));
        assertTrue(playing("cctv1"));
        host.press("BACK");
        // Right moves to the exit button, and pressing it leaves the live activity.
        host.press("DPAD_RIGHT");
        host.press("DPAD_CENTER");
        assertTrue(host.top() == null || host.top().isFinishing() || !(host.top() instanceof FragmentLiveActivity));
    }

    @Test
    public void waitIndicatorShowsWhileTheStreamBuffersWithSourceAndSpeed() {
        // The speed display must be switched on for net_speed to appear.
        AppPrefs.setNetSpeed(host.app, true);
        startWatching();
        // A buffering start shows the indicator after 2.5 s, with the source text giving source 1
        // of n, where n is the number of urls of the current channel, or -1 when the fragment is
        // missing.
        host.mediaInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        host.run(2.5);
        assertTrue(shown("progress"));
        int sources = ((FragmentLiveActivity) host.top()).getSupportFragmentManager().findFragmentByTag("liveViewFragment") instanceof LiveViewFragment
                ? ((LiveViewFragment) ((FragmentLiveActivity) host.top()).getSupportFragmentManager().findFragmentByTag("liveViewFragment")).getChannel().getChannelList().size() : -1;
        assertEquals("源【1/" + sources + "】", host.text("source_info").trim());
        assertNotNull(host.text("net_speed"));
        // each reading closes the files it opens
        FragmentWaitProgress wait = (FragmentWaitProgress) ((FragmentLiveActivity) host.top()).getSupportFragmentManager().findFragmentByTag("waitFragment");
        // Counts the open descriptors, then reads the byte counters 50 times; growth under 25
        // shows the readings do not keep files open.
        int fds = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            wait.getTotalNetBytes();
            wait.readNetBytes("/proc/self/net/dev");
        }
        assertTrue(new File("/proc/self/fd").list().length < fds + 25);
        // A buffering end hides the indicator within half a second.
        host.mediaInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
        host.run(0.5);
        assertFalse(shown("progress"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startImageShowsTheStartAdThenHidesForTheBarAndTheStream() {
        start();
        assertTrue(shown("init_logo"));
        // The ad shows once a player exists but before any source is set; only after the logo
        // hides does cctv1 play.
        assertTrue(host.runUntil(() -> host.players.size() > 0, 5));
        assertTrue(host.runUntil(() -> adShown(), 5));
        assertNull(host.playingSource());
        assertTrue(host.runUntil(() -> !shown("init_logo"), 5));
        assertTrue(playing("cctv1"));
        assertEquals("CCTV-1 综合", host.text("channel_name"));
    }

    private boolean adShown() {
        ImageView logo = (ImageView) host.view("init_logo");
        // The ad is told apart from the plain logo by the red channel of pixel (2,2), which must
        // be above 90.
        return logo != null && logo.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(2, 2) >> 16 & 0xff) > 90;
    }

    @Test
    public void touchFlingsZapDragsSetVolumeAndTapsShowTheGuideThenTheList() {
        startWatching();
        // A fast upward fling on the left zaps from cctv1 to cctv5; a slow upward drag on the
        // right raises the volume.
        host.swipe(100, 600, 100, 200, 200);
        assertTrue(host.runUntil(() -> playing("cctv5"), 10));
        host.swipe(1200, 600, 1200, 300, 2000);
        assertTrue(volume() > 0);
        host.run(3.5);
        // After 3.5 s, a tap at the centre shows the gesture guide and a second tap hides it; a
        // tap near the left edge then opens the list.
        host.tap(640, 360);
        assertTrue(shown("gesture_logo"));
        host.run(1);
        host.tap(640, 360);
        assertFalse(shown("gesture_logo"));
        host.run(1);
        host.tap(100, 360);
        assertTrue(host.runUntil(() -> shown("lv_list"), 3));
    }

    @Test
    public void networkDialogsLeaveOrStartAndServiceMessagesShowWhenDebugIsOn() {
        // With network -1 the no-network message is shown.
        host.setNetwork(-1);
        ChannelListFragment list = (ChannelListFragment) start().getSupportFragmentManager().findFragmentByTag("channelsFragment");
        assertTrue(host.screenTexts().toString().contains(host.app.getString(com.lorretec.live.R.string.no_net_msg)));
        // the first sync and its list loads end before the screen is left
        host.run(8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Its positive button leaves the screen, so no activity is on top.
        host.run(0.5);
        assertNull(host.top());
        // a list load that ends after the screen is gone, as the last-channel load does
        list.sendLoadMessage(22, "1", 0, 0, 0);
        // Half a second for that late load to be handled with no screen left.
        host.run(0.5);

        // On mobile data a message dialog appears, and button2 leaves the screen.
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        start();
        assertNotNull(host.text("msgText"));
        host.run(8);
        host.click("button2");
        host.run(0.5);
        assertNull(host.top());

        // With debug and log display saved and reloaded, button1 starts playback, and service
        // messages show in broadcast_info, here naming a channel, before cctv1 plays.
        AppPrefs.setDebug(host.app, true);
        SourceSettings.saveShowLog(true, host.app);
        AppPrefs.loadSettings(host.app);
        start();
        host.click("button1");
        assertTrue(host.runUntil(() -> host.text("broadcast_info") != null && host.text("broadcast_info").contains("东方卫视"), 10));
        assertTrue(host.runUntil(() -> playing("cctv1"), 20));
    }
}
