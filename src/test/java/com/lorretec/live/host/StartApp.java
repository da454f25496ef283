package com.lorretec.live.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app under Robolectric, its host here, against the stand-in server.
 *
 * <pre>
 * --activity CLASS   the activity to start (default: the manifest's launcher)
 * --url URL          the "url" extra of the start intent
 * --no-follow        do not run the activities that the app starts (nor finish the first one)
 * --server BASE      use a running server at BASE instead of starting the stand-in
 * --clouds on|off    the clouds setting, written as the config screen does
 * --seconds N        looper seconds to run after the start (default 10)
 * --input A,B,...    keys by name (DPAD_UP, DPAD_CENTER, MENU, BACK, VOLUME_UP, 0-9...), and
 *                    WAIT:s, CLICK:id, TYPE:id=text, TAP:x:y, SWIPE:x1:y1:x2:y2, INFO:what (the
 *                    newest player reports a media info: 701 buffering start, 702 end),
 *                    SELECT:id=n (item n of a list or spinner, from 0), INSTALL:package (the
 *                    system installs the package and sends PACKAGE_ADDED)
 * --pause S          looper seconds between two inputs (default 1)
 * --after S          looper seconds after the last input (default 3)
 * --png FILE         where the screen picture goes (default target/screen.png)
 * --network TYPE     the device's network: wifi (default), mobile or none
 * --version FILE     the stand-in's data file for the published version (default version.json)
 * </pre>
 */
public class StartApp {
    static String activity = "com.lorretec.live.activity.OttLiveActivity";
    static String url;
    static boolean follow = true;
    static String server;
    static String clouds;
    static double seconds = 10;
    static List<String> inputs = new ArrayList<>();
    static double pause = 1;
    static double after = 3;
    static String png = "target/screen.png";
    static String version;
    static String network = "wifi";

    /** Reads the options; the sandboxed Host class reads them again from the system properties. */
    static void parse(String[] args) {
        // Every option but --no-follow takes the next argument, and a later option overrides an
        // earlier one.
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--no-follow")) {
                follow = false;
                continue;
            }
            String v = args[++i];
            switch (a) {
                case "--activity": activity = v; break;
                case "--url": url = v; break;
                case "--server": server = v; break;
                case "--clouds": clouds = v; break;
                case "--seconds": seconds = Double.parseDouble(v); break;
                // Empty pieces are dropped and the rest trimmed: "A,,B" gives A and B.
                case "--input": for (String s : v.split(",")) { if (!s.isEmpty()) inputs.add(s.trim()); } break;
                case "--pause": pause = Double.parseDouble(v); break;
                case "--after": after = Double.parseDouble(v); break;
                case "--png": png = v; break;
                case "--version": version = v; break;
                case "--network": network = v; break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        parse(args);
        StandInServer standIn = null;
        if (server == null) {
            standIn = StandInServer.start(0);
            server = standIn.baseUrl();
            if (version != null) {
                standIn.versionFile = version;
            }
            System.out.println("[host] stand-in server at " + server);
        }
        // --server is appended last, so the sandboxed parse always ends with the address in use.
        // Arguments must not contain newlines.
        System.setProperty("startapp.args", String.join("\n", args) + "\n--server\n" + server);
        // Host runs under Robolectric's class loader, where these static fields start at their
        // defaults, which is why it parses again.
        Result r = new JUnitCore().run(Host.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        if (standIn != null) {
            standIn.stop();
        }
        // The exit code is 0 only when the run passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            parse(System.getProperty("startapp.args").split("\n"));
            AppHost host = new AppHost();
            host.followActivities = follow;
            // Any value other than none or mobile means wifi.
            host.setNetwork(network.equals("none") ? -1 : network.equals("mobile") ? android.net.ConnectivityManager.TYPE_MOBILE : android.net.ConnectivityManager.TYPE_WIFI);
            Servers.use(host.app, server);
            if (clouds != null) {
                // Any value other than on turns the clouds setting off.
                Servers.setClouds(host.app, clouds.equals("on"));
            }
            Class<? extends Activity> cls = Class.forName(activity).asSubclass(Activity.class);
            Intent intent = new Intent(host.app, cls);
            if (url != null) {
                intent.putExtra("url", url);
            }
            host.start(cls, intent);
            // Looper time in all: seconds, then each input followed by pause, then after; 10 + 1
            // per input + 3 by default.
            host.run(seconds);
            for (String in : inputs) {
                System.out.println("[host] input " + in);
                input(host, in);
                host.run(pause);
            }
            host.run(after);
            String playing = host.playingSource();
            System.out.println(playing == null ? "[host] no player plays" : "[host] playing " + playing);
            // When the app has left the front there is no screen to list or save.
            if (host.top() == null) {
                System.out.println("[host] no activity of this app left in front");
                return;
            }
            System.out.println("[host] screen of " + host.top().getClass().getSimpleName() + ":");
            for (String line : host.screenTexts()) {
                System.out.println("  " + line);
            }
            host.savePng(new File(png));
            System.out.println("[host] saved " + png);
        }

        private static void input(AppHost host, String in) {
            // The split keeps only the first colon, so TAP:10:20 gives TAP and 10:20; a key name
            // has no colon and falls to the default.
            String[] p = in.split(":", 2);
            switch (p[0]) {
                case "WAIT": host.run(Double.parseDouble(p[1])); break;
                case "INFO": host.mediaInfo(Integer.parseInt(p[1])); break;
                case "INSTALL": host.installPackage(p[1]); break;
                case "CLICK": host.click(p[1]); break;
                // Splits at the first "=", so the text itself may contain "=".
                case "TYPE": host.type(p[1].substring(0, p[1].indexOf('=')), p[1].substring(p[1].indexOf('=') + 1)); break;
                case "SELECT": host.select(p[1].substring(0, p[1].indexOf('=')), Integer.parseInt(p[1].substring(p[1].indexOf('=') + 1))); break;
                case "TAP": {
                    String[] c = p[1].split(":");
                    host.tap(Float.parseFloat(c[0]), Float.parseFloat(c[1]));
                    break;
                }
                case "SWIPE": {
                    String[] c = p[1].split(":");
                    // A swipe always takes 200 ms of looper time.
                    host.swipe(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]), 200);
                    break;
                }
                // Anything else is a key name, and an unknown one throws.
                default: host.press(in);
            }
        }
    }
}
