/*
 * Surface lifecycle callback for the live view that only logs each event under the fragment's log
 * tag. It keeps no state and does not hand the surface to a player, so creation, size changes,
 * destruction and redraw requests have no effect beyond the log line.
 */
package com.lorretec.live.fragment;

import android.view.SurfaceHolder;

import com.lorretec.live.util.AppLog;

/**
 * 直播界面的Surface Callback
 *
 */
class SurfaceCallback implements SurfaceHolder.Callback2 {
    /**
     * 外部类项
     */
    final LiveViewFragment lvf;

    /**
     * 构造器
     *
     * @param lvgf 直播Fragment
     */
    SurfaceCallback(LiveViewFragment lvgf) {
        lvf = lvgf;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.logDebug(lvf.logTag, "-surfaceChanged-");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.logDebug(lvf.logTag, "-surfaceCreated-");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.logDebug(lvf.logTag, "-surfaceDestroyed-");
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        AppLog.logDebug(lvf.logTag, "-surfaceRedrawNeeded-");
    }
}
