/*
 * Drives the add-on's screen under Robolectric through the shared host: it starts the activity,
 * presses keys, moves simulated time with run and runUntil, and reads what the activity started
 * from the application's queue of started intents. The tests cover the five-second hand-off from
 * the splash to the launcher, the big-screen button, the store button's request, download and
 * install flow, a retry after a failed request, and the cleanup when a package-installed event
 * arrives. nextStarted consumes each intent it returns, so assertNull on it means nothing more was
 * started since the last read.
 */
package com.galtedex.GamePackageOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lorretec.live.R;
import com.lorretec.live.host.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AdsGameTest extends StandInTest {
    /**
     * The intent action the launcher is started with; both the splash timeout and the big-screen
     * button are expected to use it.
     */
    static final String LAUNCHER = "com.galtedex.otttogeter.launcher";

    /** The add-on's screen; what it starts stays queued for the test to see. */
    private AdsGameActivity start() {
        host.followActivities = false;
        return host.start(AdsGameActivity.class, new Intent(host.app, AdsGameActivity.class));
    }

    private Intent nextStarted() {
        // Pops the oldest unread started intent, or null when the queue is empty, which is how the
        // tests show that nothing else was started.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void splashGoesToTheLauncherAfterFiveSecondsUnlessTheFocusMoves() {
        // First case: nothing moves the focus, so the splash timer runs out.
        AdsGameActivity idle = start();
        assertTrue(host.view("yezi").isShown());
        assertTrue(host.view("bigTv").isFocused());
        // 4.8 s stays just under the five-second deadline and 0.4 s more crosses it at 5.2 s, so
        // the launcher must start between the two.
        host.run(4.8);
        assertNull(nextStarted());
        host.run(0.4);
        Intent launcher = nextStarted();
        assertEquals(LAUNCHER, launcher.getAction());
        assertTrue(idle.isFinishing());

        // Second case: a fresh activity whose focus moves left to the store button before the
        // deadline; six seconds later nothing has started and the activity is still open, so a
        // focus move cancels the hand-off.
        AdsGameActivity moved = start();
        host.press("DPAD_LEFT");
        assertTrue(host.view("yezi").isFocused());
        host.run(6);
        assertNull(nextStarted());
        assertFalse(moved.isFinishing());
    }

    @Test
    public void bigScreenButtonStartsTheLauncher() {
        AdsGameActivity a = start();
        host.press("DPAD_CENTER");
        Intent launcher = nextStarted();
        assertEquals(LAUNCHER, launcher.getAction());
        // The launcher must be started in a new task.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void appStoreButtonDownloadsAndInstallsTheStoreOrOpensIt() throws IOException {
        AdsGameActivity a = start();
        // Left moves the focus to the store button, and centre sends the request that opens the
        // download dialog.
        host.press("DPAD_LEFT");
        host.press("DPAD_CENTER");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DownloadDialog && d.isShowing());
        // A click on the store button while the dialog is open must not start a second request or
        // download; the counts below stay at one each.
        a.findViewById(R.id.yezi).performClick();
        // The dialog reaches progress 100 when the download completes and then closes itself; each
        // wait allows up to ten simulated seconds.
        assertTrue(host.runUntil(() -> ((DownloadDialog) d).getProgress() == 100, 10));
        assertTrue(host.runUntil(() -> !d.isShowing(), 10));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at game.apk in the download folder, and its size must equal
        // the server's content length for the store file, so the whole body was written.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(GameApkDownload.getDownloadApkPath(), "game.apk"), apk);
        // One more second with no further intent: the install is started only once.
        host.run(1);
        assertNull(nextStarted());
        assertEquals(1, java.util.Collections.frequency(server.requests, "/api/"));
        assertEquals(1, java.util.Collections.frequency(server.requests, "/appstore/appstore.apk"));
        assertEquals(new URL(server.baseUrl() + "/appstore/appstore.apk").openConnection().getContentLength(), apk.length());

        // Once the store package is installed, the same button opens it instead of downloading,
        // and no new request goes to the api path.
        host.installPackage("com.lorretec.appstore");
        host.press("DPAD_CENTER");
        Intent open = nextStarted();
        assertEquals("com.lorretec.appstore", open.getComponent().getPackageName());
        assertEquals(1, java.util.Collections.frequency(server.requests, "/api/"));
    }

    @Test
    public void aFailedRequestClosesTheDialogForAnotherTry() {
        // Keeps the static path so the finally block can restore it for later tests even when an
        // assertion fails.
        String path = GameApkRequestData.serverPath;
        try {
            // Replacing the method name in the path makes the request fail; the dialog must then
            // close so the button can be pressed again.
            GameApkRequestData.serverPath = path.replace("getAppStoreUpgradeInfo", "none");
            start();
            host.press("DPAD_LEFT");
            host.press("DPAD_CENTER");
            assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
            // With the path restored, the second press reaches an install intent, so a failed try
            // leaves nothing that blocks a retry.
            GameApkRequestData.serverPath = path;
            host.press("DPAD_CENTER");
            assertTrue(host.runUntil(() -> {
                Intent i = nextStarted();
                return i != null && "application/vnd.android.package-archive".equals(i.getType());
            }, 10));
        } finally {
            GameApkRequestData.serverPath = path;
        }
    }

    @Test
    public void installDeletesTheDownloadedApkAndShowsTheMessage() throws IOException {
        // A 1024-byte file is written where a download would leave it.
        File apk = new File(GameApkDownload.getDownloadApkPath(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1024]);
        }
        start();
        // An install event for another package keeps the file and shows no message; only the store
        // package's event deletes the file and shows the install toast.
        host.installPackage("com.other.app");
        assertTrue(apk.exists());
        assertFalse(host.screenTexts().contains("toast: 安装完成，请进入游戏"));
        host.installPackage("com.lorretec.appstore");
        assertFalse(apk.exists());
        assertTrue(host.screenTexts().contains("toast: 安装完成，请进入游戏"));
    }
}
