/*
 * Opens the live view's config screen through the menu's hidden key sequence and checks that it
 * shows the stored settings, pushes edited ones into the process's static values on OK, follows a
 * source renamed in the provider, and reloads everything from storage after a restart. Boxes are
 * looked up in the config fragment's own view because one id also names a text on the live view.
 * The static helpers are public so other tests can open the screen and read its boxes.
 */
package com.lorretec.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorretec.live.activity.FragmentLiveActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.host.AppHost;
import com.lorretec.live.host.StandInTest;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.server.ApkUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest extends StandInTest {

    private void startAndOpenConfig() {
        host.start(FragmentLiveActivity.class, new Intent(host.app, FragmentLiveActivity.class));
        // Waits for the first channel, then lets start-up run six more seconds before the keys are
        // sent.
        assertTrue(host.runUntil(() -> host.text("channel_name") != null, 30));
        host.run(6);
        openConfig(host);
    }

    /** The hidden key sequence on the menu's star, which opens the config screen. */
    public static void openConfig(AppHost host) {
        // Menu, down to the star, then three rights and three lefts; half a second later the
        // screen is open.
        for (String k : "MENU,DPAD_DOWN,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_LEFT,DPAD_LEFT,DPAD_LEFT".split(",")) {
            host.press(k);
        }
        host.run(0.5);
    }

    /** A box of the config screen ("show_debug" also names a text of the live view). */
    private CheckBox box(String id) {
        return box(host, id);
    }

    public static CheckBox box(AppHost host, String id) {
        // The id name is resolved through the package's resources at run time, inside the config
        // fragment's view only.
        return (CheckBox) FragmentNavigator.getInstance().fragments[FragmentNavigator.CONFIG_INDEX].getView()
                .findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
    }

    private boolean checked(String id) {
        return box(id).isChecked();
    }

    @Test
    public void configScreenShowsChangesAndKeepsTheSettings() {
        startAndOpenConfig();
        // With the clouds box on, http_url shows the balance address, the timeout field shows 5
        // and the data spinner is on its first entry.
        assertEquals(AppPrefs.getBalance(host.app), host.text("http_url"));
        assertEquals("5", host.text("play_timeout"));
        assertEquals("Fiship", ((Spinner) host.view("spinner_data")).getSelectedItem());

        // refresh with the clouds box on keeps the cloud addresses that its fields show
        String version = AppPrefs.getVersion(host.app) + "?v=2", type = AppPrefs.getAcType(host.app);
        // A refresh with clouds on stores the category address as typed and leaves the type as it
        // was.
        host.type("category_url", version);
        host.click("btn_refresh");
        assertEquals(version, AppPrefs.getVersion(host.app));
        assertEquals(type, AppPrefs.getAcType(host.app));

        // Clicking the clouds box turns it off, and the field switches to the list address.
        host.click("clouds_dep");
        assertEquals(AppPrefs.getAcList(host.app), host.text("http_url"));
        String list = server.baseUrl() + "/cap-video-api/channel/list?v=2";
        host.type("http_url", list);
        host.type("play_timeout", "7");
        host.type("update_api", server.baseUrl() + "/update/version.dat?v=2");
        // Each click flips one box; after the restart show_log, show_debug, multi_source,
        // multi_play and chk_netSpeed are checked and change_url and change_source are not.
        for (String box : new String[]{"show_log", "show_debug", "multi_source", "multi_play", "change_url", "change_source", "chk_netSpeed"}) {
            box(box).performClick();
        }
        // Item 2 is picked in both the source list and the data spinner.
        host.select("list_from", 2);
        host.select("spinner_data", 2);
        host.click("btn_refresh");

        assertTrue(host.screenTexts().contains("toast: 正在刷新频道数据"));
        // Only OK pushes the values into the statics: 7 in the field becomes 7000 ms, and the
        // picks give mode 5 and level 4.
        host.click("config_ok");
        assertEquals(list, CloudUrls.channelListUrl);
        assertEquals(7000, AppPrefs.playTimeout);
        assertTrue(AppPrefs.loggingEnabled && AppPrefs.debug && AppPrefs.multiSource && !AppPrefs.cloudsEnabled);
        assertEquals(5, AppPrefs.mode);
        assertEquals(4, AppPrefs.level);

        // a source renamed meanwhile shows its new name on the next opening
        ContentValues v = new ContentValues();
        v.put("name", "TJ2");
        // The update must touch at least one row with from_src 2; reopening then shows the new
        // name at spinner position 1.
        assertTrue(host.app.getContentResolver().update(DBProvider.SOURCE_URI, v, "from_src=?", new String[] {"2"}) > 0);
        openConfig(host);
        assertEquals("TJ2", ((Spinner) host.view("spinner_data")).getAdapter().getItem(1));
        host.click("config_ok");

        // a restart, after the refresh: the process's values come back from the stored settings
        host.run(10);
        host.top().finish();
        host.run(1);
        AppPrefs.mode = AppPrefs.level = 1;
        AppPrefs.loggingEnabled = AppPrefs.debug = AppPrefs.multiSource = false;
        AppPrefs.cloudsEnabled = true;
        AppPrefs.playTimeout = 5000;
        CloudUrls.channelListUrl = ApkUpdater.versionUrl = null;
        AppPrefs.loadSettings(host.app);
        startAndOpenConfig();
        // Fields, boxes, list checks and the spinner all match what was saved.
        assertEquals(list, host.text("http_url"));
        assertEquals("7", host.text("play_timeout"));
        assertEquals(server.baseUrl() + "/update/version.dat?v=2", host.text("update_api"));
        assertTrue(checked("show_log") && checked("show_debug") && checked("multi_source") && checked("multi_play")
                && checked("chk_netSpeed"));
        assertFalse(checked("clouds_dep") || checked("change_url") || checked("change_source"));
        ListView sources = (ListView) host.view("list_from");
        // Source rows 0 and 2 are checked and row 1 is not.
        assertTrue(sources.isItemChecked(0) && !sources.isItemChecked(1) && sources.isItemChecked(2));
        // The spinner is back on the item picked at index 2.
        assertEquals("VST", ((Spinner) host.view("spinner_data")).getSelectedItem());
        assertEquals(4, AppPrefs.level);
    }
}
