/*
 * Adapts the generic network receiver for the live activity. APK-update broadcasts are handed to a
 * new UpdateManager together with their url. Text messages reach the shared LivePlayer only while
 * AppPrefs.loggingEnabled is true.
 */
package com.lorretec.live.activity;

import android.content.Context;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.receiver.NetworkStateReceiver;
import com.lorretec.live.download.UpdateManager;
import com.lorretec.live.view.LivePlayer;

class ActivityNetReceiver extends NetworkStateReceiver {

    final OttLiveActivity activity ;

    ActivityNetReceiver(OttLiveActivity activity) {
        this.activity = activity ;
    }

    @Override
    protected void onApkUpdate(Context context, String url) {
        new UpdateManager(context).handleUpdateResponse(context, url);
    }

    @Override
    protected void onMessage(String message) {
        if(AppPrefs.loggingEnabled) {
            // Any exception while showing the message is printed and dropped, so a failed display
            // cannot escape onReceive.
            try { LivePlayer.getInstance().showBroadcastInfo(message); }
            catch (Exception ex){ ex.printStackTrace(); }
        }
    }
}
