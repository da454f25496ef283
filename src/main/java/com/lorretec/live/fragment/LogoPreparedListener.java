/*
 * LivePlayer that holds back onPrepared while the start logo is visible. It stores a
 * DeferredPrepare in the fragment's pendingRunnable, which LiveViewHandler runs after hiding the
 * logo.
 */
package com.lorretec.live.fragment;

import android.media.MediaPlayer;

import com.lorretec.live.player.LivePlayer;
import com.lorretec.live.util.AppLog;

/**
 * 播放logo时的监听器
 *
 */
class LogoPreparedListener extends LivePlayer {
    /**
     * 外部类项
     */
    final LiveViewFragment lvf;

    /**
     * 构造器
     *
     * @param lvgf 直播Fragment
     */
    LogoPreparedListener(LiveViewFragment lvgf) {
        lvf = lvgf;
    }

    /**
     * 媒体准备就绪；若logo仍在显示，则推迟到logo隐藏后再处理
     *
     * @param mediaplayer 已准备就绪的播放器
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        if (lvf.isInitLogoShown()) {
            AppLog.logVerbose(lvf.logTag, "===========>onPrepared but logo is show .");
            // A later onPrepared replaces an earlier pending one, so only the latest player is
            // replayed.
            lvf.pendingRunnable = new DeferredPrepare(this, this, mediaplayer);
            return;
        }
        super.onPrepared(mediaplayer);
    }
}
