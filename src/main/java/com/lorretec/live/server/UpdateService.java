/*
 * Runs update work on a lazily created "update" HandlerThread driven by UpdateHandler. Each
 * request method removes any queued message of its kind and queues one with a fresh NodeCursor
 * from serverFactory, so repeated requests collapse into one. Results come back as broadcasts and
 * as toast messages to uiHandler. releaseHandler stops the thread, and the next request creates a
 * new one.
 */
package com.lorretec.live.server;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorretec.live.provider.CategoryColumns;
import com.lorretec.live.provider.MediaInfoColumns;
import com.lorretec.live.server.parser.NodeCursor;
import com.lorretec.live.server.parser.ServerFactory;

import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class UpdateService implements CategoryColumns {


    static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Compares the current calendar year with a fixed threshold.
     */
    public static boolean isTimeValid() {
        return Calendar.getInstance().get(Calendar.YEAR) >= 2014;
    }

    Context context;

    static String[] PROJECTION = { "channel_id" };

    UrlChecker urlChecker;

    Handler uiHandler;

    Handler workerHandler;
    HandlerThread thread;
    ServerFactory serverFactory;

    public UpdateService(Context context, Handler uiHandler) {
        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;
        serverFactory = ServerFactory.create(getContext());
    }

    static void logDebug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    Context getContext() {
        return context;
    }

    public void requestUpdate(int cid) {
        ensureHandler();
        Handler h = workerHandler;
        // 17784: update request
        h.removeMessages(17784);

        // arg2 carries cid; a non-zero cid makes the handler advance the cursor once before the
        // first parse.
        Message
                .obtain(h, 17784, 0, cid,
                        new NodeCursor(serverFactory)).sendToTarget();
    }

    /**
     * newMsgIntentWith takes (msg, type, level), so level lands in "-t" and "-f" is 0.
     */
    void broadcastMessage(String msg, int level) {
        Intent intent = ServerIntents.newMsgIntentWith(msg, level, 0);
        getContext().sendBroadcast(intent);
    }

    /**
     * The main-thread check applies only when a new thread must be built, and it throws
     * IllegalAccessError from any other thread. The worker thread is a daemon.
     */
    @SuppressLint("HandlerLeak")
    void ensureHandler() {
        HandlerThread t = thread;
        Handler h = workerHandler;

        if (t == null) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new IllegalAccessError("不允许从主线程外的线程访问");
            }
            t = new HandlerThread("update");
            thread = t;
            t.setDaemon(true);

            if (h == null) {
                t.start();
                workerHandler = h = new UpdateHandler(this, t.getLooper());
            }
        }
    }

    void requestCheck() {
        ensureHandler();
        Handler h = workerHandler;
        // 17783: check request
        h.removeMessages(17783);

        Message.obtain(h, 17783,
                new NodeCursor(serverFactory)).sendToTarget();
    }

    void requestCheckUrl() {
        ensureHandler();
        Handler h = workerHandler;
        // 17667: url check request
        h.removeMessages(17667);

        Message.obtain(h, 17667).sendToTarget();
    }

    /**
     * Returns the channel_id of the first media-info row, or -1 when the query gives no cursor or
     * no rows.
     */
    int queryChannelId() {
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(MediaInfoColumns.MEDIA_INFO_URI, PROJECTION, null, null, null);
        int id = -1;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        return id;
    }

    public void checkActivity() {

        int id = queryChannelId();
        if (id > 0) {
            logDebug("Activity is checking:" + id);
        }
    }

    /**
     * The fields are cleared first so ensureHandler builds a fresh thread; pending messages are
     * dropped before the looper quits.
     */
    void releaseHandler() {
        Handler h = workerHandler;
        workerHandler = null;
        thread = null;

        if (h != null) {
            h.removeCallbacksAndMessages(null);
            h.getLooper().quit();
        }
    }

}
