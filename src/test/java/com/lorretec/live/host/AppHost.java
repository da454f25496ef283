package com.lorretec.live.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.provider.UrlDecodeCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app under Robolectric, as the system would: runs the activities and
 * services that the app asks to start, gives each SurfaceView its surface and each MediaPlayer a
 * stand-in media, runs the main looper, and delivers keys and touches to the window in front.
 */
public class AppHost {
    /** Real milliseconds slept for each 100 ms of looper time, so background threads keep pace. */
    public long realMillisPerStep = 100;
    /** Whether activities that the app starts are run (and finishing ones torn down). */
    public boolean followActivities = true;

    /**
     * Activities in start order; the front one is the newest that is not destroyed.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so a second start of the same service reaches the same
     * instance.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Callbacks that have already been given a surface, so each one hears surfaceCreated only once
     * across all steps.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<SurfaceHolder.Callback> surfaced = new HashSet<>();
    /** Every MediaPlayer the app has made, oldest first. */
    public final List<MediaPlayer> players = new ArrayList<>();
    private int startId;
    private int toastsSeen;

    public AppHost() {
        // A live stream: prepared after 300 ms, never ends; an http(s) one only if a GET of its URL
        // answers 200, else it never prepares, as a dead stream on a device.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE,
                opens(ReflectionHelpers.getField(ds, "dataSource")) ? 300 : -1));
        // Runs for each MediaPlayer made after this host is built, so players made before it are
        // not in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Each test is a new app run, as a new process: the decoder that UrlDecodeCache builds once
        // per process must write to this run's database, not to an earlier test's in the same JVM.
        ReflectionHelpers.setStaticField(UrlDecodeCache.class, "decodeTracker", null);
    }

    /** Whether the stream opens: a URL other than http(s), or one that a short GET reads with 200. */
    static boolean opens(String source) {
        // Files, other schemes and a null source count as opening, without any network access.
        if (source == null || !source.matches("(?i)https?://.*")) {
            return true;
        }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(source).openConnection();
            // Each of the connect and the read waits at most 2 s, so a dead address costs a few
            // seconds of real time, not a hang.
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try {
                return c.getResponseCode() == 200;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, a timeout included, gives the never-preparing media.
            return false;
        }
    }

    /** The device's active network: a ConnectivityManager type, or -1 for none. */
    public void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, as a device with no connection.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The activity is created, started and resumed before it is recorded.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        // Delivers whatever the activity started or posted while it was being set up.
        step(0);
        return c.get();
    }

    /** The user leaves the front activity and comes back: it stops and starts again. */
    public void leaveAndReturn() {
        for (ActivityController<? extends Activity> c : activities) {
            // Compares by identity, so only the front activity goes through the stop and start.
            if (c.get() == top()) {
                c.pause().stop().restart().start().resume();
            }
        }
        step(0);
    }

    /** Runs the main looper for the given looper time, in steps of 100 ms. */
    public void run(double seconds) {
        // The step count is rounded up: 0.25 s gives 3 steps, 300 ms of looper time; 0 gives none.
        for (long t = 0; t < seconds * 1000; t += 100) {
            step(100);
        }
    }

    /** Runs until the condition holds, at most the given looper time; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, double maxSeconds) {
        // The condition is checked before each step and once more at the end, so a zero limit
        // still checks it once.
        for (long t = 0; t < maxSeconds * 1000; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Order matters: starts are followed first so a newly started activity is on top before
     * surfaces and videos are handed out, and the last idle runs what those callbacks posted.
     */
    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        if (millis > 0 && realMillisPerStep > 0) {
            try {
                // With 10 real ms per step, a 100 ms step sleeps 10 ms; step(0) never sleeps.
                Thread.sleep(realMillisPerStep * millis / 100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        followStarts();
        giveSurfaces();
        playVideoViews(top() == null ? null : top().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void followStarts() {
        Intent i;
        // Stopping a service that was never run is ignored.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            startService(i);
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(serviceClass(i));
            if (c != null) {
                c.destroy();
            }
        }
        // With following off, started activities are left unconsumed and finishing ones stay in
        // the list.
        if (!followActivities) {
            return;
        }
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
            // An intent for another package is consumed and only logged, as if another app took
            // it.
            if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("[host] no activity of this app for " + i);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, i).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Iterates over a copy because finished activities are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    private Class<?> serviceClass(Intent i) {
        ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
        try {
            // Null when no service of the installed packages resolves the intent.
            return ri == null ? null : Class.forName(ri.serviceInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent i) {
        Class<?> cls = serviceClass(i);
        if (cls == null) {
            System.out.println("[host] no service for " + i);
            return;
        }
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) cls, i).create();
            services.put(cls, c);
        }
        // Start ids begin at 1 and rise across all services, as the platform numbers start
        // commands.
        c.withIntent(i).startCommand(0, ++startId);
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        return c == null ? null : cls.cast(c.get());
    }

    private void giveSurfaces() {
        Activity a = top();
        if (a != null) {
            giveSurfaces(a.getWindow().getDecorView());
        }
    }

    private void giveSurfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                // Views that are not laid out have size 0; the surface is reported as at least
                // 1x1.
                if (surfaced.add(cb)) {
                    cb.surfaceCreated(h);
                    cb.surfaceChanged(h, PixelFormat.RGBA_8888, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                giveSurfaces(g.getChildAt(i));
            }
        }
    }

    /** The data source of the newest MediaPlayer that is playing, or null. */
    public String playingSource() {
        // Newest first; only a STARTED player counts, so a paused or merely prepared one is
        // skipped.
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer p = shadowOf(players.get(i));
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                return ReflectionHelpers.getField(p.getDataSource(), "dataSource");
            }
        }
        return null;
    }

    /** The activity in front, or null. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            // A finishing activity that is not yet destroyed still counts as in front.
            if (!a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    private Dialog frontDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is looked at; when it is dismissed, an older one that still shows
        // is not found.
        return d != null && d.isShowing() ? d : null;
    }

    private View frontWindow() {
        Dialog d = frontDialog();
        // Needs an activity in front when no dialog shows.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * Presses a key by its KeyEvent name without the KEYCODE_ prefix (DPAD_UP, MENU, 5...), through
     * the front window's ViewRootImpl as the system does: it leaves touch mode, and D-pad keys that
     * nothing handles move the focus.
     */
    public void press(String name) {
        // A name such as 5 becomes KEYCODE_5.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        long now = SystemClock.uptimeMillis();
        ViewRootImpl root = frontWindow().getViewRootImpl();
        // The window gets focus first so the key reaches its focused view as on a device.
        focus(root);
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        // 50 ms between down and up makes a short press, not a long one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The up event keeps the down time of the press.
        root.dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        step(0);
    }

    /** Finds a view of the front window by its id name in the app's R. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier gives 0 for an unknown name, and then no view is looked up.
        return id == 0 ? null : frontWindow().findViewById(id);
    }

    /** The text of a TextView of the front window, or null when there is none or it isn't shown. */
    public String text(String idName) {
        View v = view(idName);
        return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    public void click(String idName) {
        view(idName).performClick();
        step(0);
    }

    public void type(String idName, String text) {
        View v = view(idName);
        // Focus comes before the text, so listeners that react to focus see it first.
        v.requestFocus();
        ((TextView) v).setText(text);
        step(0);
    }

    /** A finger moved from (x1,y1) to (x2,y2) in the given time, through the activity. */
    public void swipe(float x1, float y1, float x2, float y2, long millis) {
        Activity a = top();
        long t0 = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Five moves at equal times and distances: a 200 ms swipe from x 0 to 100 moves to 20, 40,
        // ... 100, 40 ms apart.
        int n = 5;
        for (int i = 1; i <= n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / n));
            a.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        step(0);
    }

    public void tap(float x, float y) {
        // A tap is a swipe without movement: down, five moves at the same point 10 ms apart, then
        // up.
        swipe(x, y, x, y, 50);
    }

    /** The texts shown in the front window (id: text), and the toasts shown since the last call. */
    public List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), out);
        Dialog d = frontDialog();
        if (d != null) {
            collectTexts(d.getWindow().getDecorView(), out);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // toastsSeen persists across calls, so each toast is reported once.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast t = toasts.get(toastsSeen);
            // A toast built with a custom view has no text of its own; the texts inside its view
            // are joined.
            String text = ReflectionHelpers.getField(shadowOf(t), "text");
            if (text == null && t.getView() != null) {
                List<String> inner = new ArrayList<>();
                collectTexts(t.getView(), inner);
                text = String.join(" ", inner);
            }
            out.add("toast: " + text);
        }
        return out;
    }

    private void collectTexts(View v, List<String> out) {
        // Hidden or gone views are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                // Views without an id (NO_ID is -1) are labelled "text".
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "text";
                out.add(id + ": " + text);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the front window (needs GraphicsMode NATIVE). */
    public void savePng(File file) throws IOException {
        View root = frontWindow();
        View base = top().getWindow().getDecorView();
        // The activity's window gives the picture its size, at least 1x1; a dialog is drawn over
        // it at its screen position.
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        base.draw(canvas);
        if (root != base) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
        }
        // getAbsoluteFile gives a bare name such as screen.png a parent directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Gives the window its input focus, as the system does for the window in front. */
    private void focus(ViewRootImpl root) {
        // Only when focus is missing, so repeated presses do not repeat onWindowFocusChanged.
        if (!root.getView().hasWindowFocus()) {
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(root)).callWindowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Installs a package with a launcher activity, as the system's installer does, and sends the
     * system's PACKAGE_ADDED broadcast for it to the app's receivers.
     */
    public void installPackage(String pkg) {
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".MainActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        // The MAIN/LAUNCHER filter lets the app's launcher queries find the new package.
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // Robolectric matches manifest receivers by action only, so it is sent to each receiver
        // that the package manager resolves for it, as the system does.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.fromParts("package", pkg, null));
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            app.sendBroadcast(new Intent(added).setClassName(app, r.activityInfo.name));
        }
        step(0);
    }

    /**
     * The last path opened for each VideoView, so a path is opened only once.
     */
    private final Map<View, String> videoPaths = new HashMap<>();

    /**
     * Robolectric's VideoView only records its path and listeners; as on a device, each new path
     * of a VideoView in front is opened by the VideoView's own code with a MediaPlayer, which
     * reports to the listeners that the app set.
     */
    private void playVideoViews(View v) {
        if (v instanceof android.widget.VideoView) {
            org.robolectric.shadows.ShadowVideoView s = shadowOf((android.widget.VideoView) v);
            String path = s.getVideoPath() != null ? s.getVideoPath() : s.getVideoURIString();
            // put returns the previous path; the view is opened only when its path has changed.
            if (path != null && !path.equals(videoPaths.put(v, path))) {
                // The real VideoView reports to these fields, so the listeners must be copied in
                // before setVideoURI opens the player.
                ReflectionHelpers.setField(v, "mOnPreparedListener", s.getOnPreparedListener());
                ReflectionHelpers.setField(v, "mOnErrorListener", s.getOnErrorListener());
                ReflectionHelpers.setField(v, "mOnCompletionListener", s.getOnCompletionListener());
                ((android.widget.VideoView) v).setVideoURI(android.net.Uri.parse(path), null);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                playVideoViews(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Picks item n of a list or spinner as a user does: a list's item is clicked, a spinner's chosen. */
    public void select(String idName, int position) {
        // The view must be an AdapterView.
        android.widget.AdapterView<?> a = (android.widget.AdapterView<?>) view(idName);
        if (a instanceof android.widget.Spinner) {
            a.setSelection(position);
        } else {
            // Children are counted from the first visible item: with item 3 first on screen,
            // position 5 is child 2.
            a.performItemClick(a.getChildAt(position - a.getFirstVisiblePosition()), position, a.getItemIdAtPosition(position));
        }
        step(100);
    }

    /** The newest MediaPlayer reports a media info (701 buffering start, 702 end), as the media framework does. */
    public void mediaInfo(int what) {
        // Needs at least one player.
        shadowOf(players.get(players.size() - 1)).invokeInfoListener(what, 0);
        step(0);
    }
}
