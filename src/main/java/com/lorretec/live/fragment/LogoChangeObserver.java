package com.lorretec.live.fragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.lorretec.live.util.AppLog;

/**
 * 监听启动logo的变化
 *
 */
public class LogoChangeObserver extends ContentObserver {
    LiveViewFragment lvf;

    @Override
    public void onChange(boolean selfChange) {
        // 启动logo有变化时重新加载
        AppLog.logDebug(lvf.logTag, "ContentObserver StartLogoChange onChange");
        lvf.loadAdFromUrl();
    }

    protected LogoChangeObserver() {
        // onChange reloads the start logo view, so it is delivered on the main thread.
        super(new Handler(Looper.getMainLooper()));
    }
}
