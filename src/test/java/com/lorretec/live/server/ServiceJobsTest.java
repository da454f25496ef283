package com.lorretec.live.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorretec.live.activity.OttLiveActivity;
import com.lorretec.live.download.UpdateManager;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.util.ConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
            host.followActivities = false;
            host.click("btn_update_confirm");
            assertTrue(host.runUntil(() -> {
                Intent i = shadowOf(host.app).getNextStartedActivity();
                return i != null && "application/vnd.android.package-archive".equals(i.getType())
                        && i.getData().getPath().endsWith("OTT_Together_2.apk");
            }, 10));
            assertTrue(new File(UpdateManager.DOWNLOAD_DIR, "OTT_Together_2.apk").length() > 65536);
        } finally {
            server.versionFile = "version.json";
        }
    }

    @Test
    public void adFileAtStartGivesTheImagesOfEachPlacement() {
        assertNull(ConfigCache.getConfig(host.app, ConfigCache.barKey));
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        String base = server.baseUrl() + "/update/";
        assertTrue(host.runUntil(() -> (base + "ad_exit.png").equals(ConfigCache.getConfig(host.app, ConfigCache.exitKey)), 20));
        assertEquals(base + "ad_start.png", ConfigCache.getConfig(host.app, ConfigCache.KEY_START_AD_URL));
        assertEquals(base + "ad_bar.png", ConfigCache.getConfig(host.app, ConfigCache.barKey));
        assertEquals(base + "ad_list.png", ConfigCache.getConfig(host.app, ConfigCache.listKey));
    }
}
