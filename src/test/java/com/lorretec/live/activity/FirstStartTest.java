/*
 * Checks a first start from OttLiveActivity: within 30 simulated seconds it must hand over to
 * FragmentLiveActivity showing the first channel as number 1, play that channel's stream from the
 * test server, and fill both the current and the next programme texts on the bar.
 */
package com.lorretec.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorretec.live.host.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends StandInTest {

    @Test
    public void firstStartPlaysTheFirstChannelWithItsProgrammeOnTheBar() {
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        assertTrue(host.runUntil(() -> host.top() instanceof FragmentLiveActivity
                && "CCTV-1 综合".equals(host.text("channel_name")), 30));
        assertTrue(host.runUntil(() -> (server.baseUrl() + "/live/cctv1.m3u8").equals(host.playingSource()), 10));
        assertEquals("1", host.text("channel_num"));
        assertTrue(host.runUntil(() -> host.text("cur_program") != null && !host.text("cur_program").isEmpty(), 10));
        assertTrue(host.text("next_program").length() > 0);
    }
}
