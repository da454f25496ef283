/*
 * Drives the real launch path from OttLiveActivity while a ShadowMediaPlayer provider decides, per
 * data source, whether a player ever prepares. The app's switching between sources is then
 * observed through AppHost's player list and playingSource. The test first makes only the dead URL
 * fail, then every source, then none, and checks what the app tries at each stage.
 */
package com.lorretec.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.host.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Job 6 of the main screen, source failover, in a process of its own: its players never prepare. */
@RunWith(RobolectricTestRunner.class)
public class SourceFailoverTest extends StandInTest {

    @Test
    public void sourceFailoverGivesWayToTheNextSourceAndRetriesAfterAllFailed() {
        // The starting channel's cctv1 stream. The provider below keeps any player on it from
        // preparing, while every other source prepares after 300 ms whether or not the server
        // answers.
        String dead = server.baseUrl() + "/live/cctv1.m3u8";
        List<String> tried = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The provider gets a DataSource whose private dataSource field holds the URL string,
            // read as AppHost.playingSource reads it.
            String url = org.robolectric.util.ReflectionHelpers.getField(ds, "dataSource");
            tried.add(url);
            return new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, url.contains(dead) ? -1 : 300);
        });
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        WatchingTest.await(host, () -> host.top() instanceof FragmentLiveActivity && host.playingSource() != null, 40);
        // On failure the message lists every URL tried, so a different first attempt shows at
        // once.
        assertTrue(tried.toString(), tried.get(0).contains(dead));
        assertNotEquals(dead, host.playingSource());

        host.run(3);
        // From here every new player stays unprepared, so each source of the next channel fails.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, -1));
        host.press("DPAD_UP");
        WatchingTest.await(host, () -> "CCTV-5 体育".equals(host.text("channel_name")), 5);
        WatchingTest.await(host, () -> "所有源都无法播放，稍后自动重试".equals(host.text("search_url")), 30);
        // Once the all-failed hint shows, no player may be made in the next 14 s: the app waits
        // before trying again.
        int players = host.players.size();
        host.run(14);
        assertEquals(players, host.players.size());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 300));
        host.run(5);
        // With sources opening again, a new player must appear within 5 s without any key, so the
        // retry is automatic.
        assertTrue(host.players.size() > players);
        WatchingTest.await(host, () -> (server.baseUrl() + "/live/cctv5.m3u8").equals(host.playingSource()), 20);
    }
}
