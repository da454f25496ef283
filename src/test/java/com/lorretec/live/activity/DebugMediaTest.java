/*
 * Walks from a first start into the debug player: it waits for the live screen, enters the menu's
 * hidden key sequence that reveals the play-url field, and checks the toast for an empty field,
 * playback of a typed url with its log, and switching to a channel url picked from the expandable
 * list.
 */
package com.lorretec.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.host.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugMediaTest extends StandInTest {

    @Test
    public void configPlayButtonOpensTheDebugPlayerThatPlaysLogsAndListsTheChannelUrls() {
        host.start(OttLiveActivity.class, new Intent(host.app, OttLiveActivity.class));
        assertTrue(host.runUntil(() -> host.top() instanceof FragmentLiveActivity && host.text("channel_name") != null, 30));
        host.press("MENU");
        // Three rights then three lefts on the open menu show the url field and its button.
        for (String key : new String[]{"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT"}) {
            host.press(key);
        }
        host.click("btn_play_url");
        // With the field empty the button only shows a toast.
        assertTrue(host.screenTexts().contains("toast: " + host.app.getString(R.string.txt_play_url_not_null)));

        String url = server.baseUrl() + "/live/cctv5.m3u8";
        host.type("play_url", url);
        host.click("btn_play_url");
        assertTrue(host.runUntil(() -> host.top() instanceof DebugMediaActivity && url.equals(host.playingSource()), 10));
        assertEquals(url, host.text("url_text"));
        String log = host.text("log_text");
        // The log must hold both the play line for the url and the player's onPrepared callback.
        assertTrue(log, log.contains("play:" + url) && log.contains("onPrepared"));

        ExpandableListView list = (ExpandableListView) host.view("channel_list");
        list.expandGroup(0);
        host.run(0.5);
        // Child 1 is the first url row under the expanded group 0; its url is the text after the
        // last space.
        View child = list.getChildAt(1);
        String text = ((TextView) child).getText().toString();
        String childUrl = text.substring(text.lastIndexOf(' ') + 1);
        list.performItemClick(child, 1, list.getItemIdAtPosition(1));
        assertTrue(host.runUntil(() -> childUrl.equals(host.playingSource()), 10));
        // Once the picked url plays, url_text ends with " : " and that url.
        assertTrue(host.text("url_text").endsWith(" : " + childUrl));
    }
}
