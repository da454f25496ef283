/*
 * Broadcast receiver that turns connectivity changes and three app-defined intents into
 * overridable callbacks. register subscribes it to the connectivity action plus two custom
 * actions. onReceive sorts each intent by kind, and checkNetwork splits network state into
 * onNetConnected or onNetworkChanged. The default callbacks only log, and the message-style
 * callbacks prefix their text and forward it to onMessage, which subclasses override.
 */
package com.lorretec.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorretec.live.server.ServerIntents;

public class NetworkStateReceiver extends BroadcastReceiver {

    final static String tag = NetworkStateReceiver.class.getSimpleName();

    static void log(Object msg) { Log.d(tag, String.valueOf(msg)) ; }


    /**
     * Returns false when there is no active network.
     */
    public static boolean isConnected(ConnectivityManager connManager) {
        final NetworkInfo ni = connManager.getActiveNetworkInfo();
        return null != ni ? ni.isConnected() : false ;
    }

    /**
     * Returns true for any active network type other than Ethernet or Wi-Fi, and false when no
     * network is active.
     */
    public static boolean isMobileNetwork(ConnectivityManager connManager) {
        final NetworkInfo ni = connManager.getActiveNetworkInfo();
        return null != ni && ni.getType() != ConnectivityManager.TYPE_ETHERNET &&
                ni.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A network counts as usable only if it is connected and not a failover. Otherwise
     * onNetworkChanged receives the network info, which may be null, and the method returns false.
     */
    private boolean checkNetwork(Context ctx) {
        final ConnectivityManager connManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = connManager.getActiveNetworkInfo();
        if (null != ni && ni.isConnected() && !ni.isFailover()) {
            onNetConnected(ctx, connManager, ni); return true;
        } else {
            onNetworkChanged(ctx, connManager, ni); return false;
        }
    }

    /**
     * Returns this so a caller can keep the instance. The receiver stays registered until
     * unregisterReceiver is called on the same context.
     */
    public NetworkStateReceiver register(Context appContext) {
        IntentFilter filter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) ;
        filter.addAction("com.otttogether.msg");
        filter.addAction("com.lorretec.live.updateapk");
        appContext.registerReceiver(this, filter);
        return this ;
    }


    protected void onCheck(Context ctx, Intent intent) { log("-onCheck-") ; }

    /**
     * By default the message text is treated as an authentication failure.
     */
    protected void onNetworkMessage(Context ctx, Intent intent, int code, String msg) {
        onAuthFail(msg) ;
    }


    protected void onNoneActiveNetwork(Context ctx, ConnectivityManager manager) {
        log("-onNoneActiveNetwork-");
    }

    protected void onNetConnected(Context ctx, ConnectivityManager manager, NetworkInfo ni) {
        log("-onNetConnected-");
        onNetConnectedHook(ctx) ;
    }

    protected void onApkUpdate(Context context, String url) {
        log("-onApkUpdate-") ;
    }

    protected void onMessage(String message) { }

    protected void onNetConnectedHook(Context context) { log("-onNetConnected-"); }

    protected void onDebugIntent(Context context, Intent intent, int code, String msg) {
        onDebugMsg(msg) ;
    }

    /**
     * onNetDisconnected always runs first, and the type-specific callback follows. An active but
     * unusable Wi-Fi network, or any other type, gets no further callback.
     */
    protected void onNetworkChanged(Context ctx, ConnectivityManager manager, NetworkInfo ni) {
        log("-onNetDisconnected-");
        onNetDisconnected(ctx) ;
        if (null == ni) {
            onNoneActiveNetwork(ctx, manager) ;
        } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
            onEthernetDisconnected(ctx, manager, ni);
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
        }
    }

    /**
     * The text passed on is prefixed; for example, msg "x" reaches onMessage as "-onAuthFail- x".
     */
    protected void onAuthFail(String msg) {
        log("-onAuthFail- ," + msg) ;
        onMessage("-onAuthFail- "+msg) ;
    }

    protected void onNetDisconnected(Context context) {
        log("-onNetDisconnected-");
    }

    protected void onRetryIntent(Context ctx, Intent intent, final int code, String msg) {
        log("-onRetry- "+code+","+msg);
        onRetry(msg) ;
    }

    protected void onEthernetDisconnected(
            Context ctx, ConnectivityManager manager, NetworkInfo ni) {
        log("-onEthernetDisconnected-") ;
    }

    protected void onDebugMsg(String message) { onMessage("-onDebugMsg- "+message); }

    protected void onRetry(String message) {
        log("-onRetry- ," + message);
        onMessage("-onRetry- "+message);
    }

    /**
     * Checks run in a fixed order: app message intents first, then check intents, connectivity
     * changes, and finally APK-update intents.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        log("-onReceive-"+String.valueOf(intent));
        if(ServerIntents.isMsgIntent(intent)) {
            log("isMessageIntent");
            // The code defaults to -1 when the extra is absent. Any code other than 17, 18 or 19
            // is ignored.
            final int code = intent.getIntExtra("-t", -1) ;
            final String msg = intent.getStringExtra("msg") ;
            switch (code) {
                case 17 :
                    // The message is delivered only while the network is usable. Otherwise
                    // checkNetwork has already reported the change through onNetworkChanged.
                    if(checkNetwork(context)) {
                        onNetworkMessage(context, intent, code, msg);
                    } break ;
                case 18 :
                    // The network state is refreshed, but the retry is delivered whatever the
                    // result.
                    checkNetwork(context) ;
                    onRetryIntent(context, intent, code, msg);
                    break ;
                case 19 :
                    onDebugIntent(context, intent, code, msg);
                    break ;
            }
        } else if(ServerIntents.isCheck(intent)) {
            log("isCheckIntent");
            onCheck(context, intent) ;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            log("ConnectivityManager");
            checkNetwork(context) ;
        } else if(ServerIntents.isUpdateApk(intent)) {
            log("isUpdateApkIntent");
            // url is null if the "-d" extra is missing and is passed on as it is.
            String url = intent.getStringExtra("-d") ;
            onApkUpdate(context, url);
        }
    }
}
