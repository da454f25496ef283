package com.lorretec.live.fragment;

import android.database.ContentObserver;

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
        // A null handler means onChange is delivered on the notifying thread.
        super(null);
    }
}
