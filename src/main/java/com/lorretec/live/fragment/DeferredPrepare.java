/*
 * Runnable that holds back one onPrepared call, with the listener and MediaPlayer it needs, while
 * the start logo shows. LiveViewHandler runs it once on message 34, after hiding the logo, and
 * then clears it.
 */
package com.lorretec.live.fragment;

import android.media.MediaPlayer;

import com.lorretec.live.player.LivePlayer;

/**
 * logo显示期间被推迟执行的onPrepared回调
 *
 */
class DeferredPrepare implements Runnable {
    /**
     * 原始监听器
     */
    final LogoPreparedListener outer;

    /**
     * 被推迟调用的监听器
     */
    final LivePlayer listener;

    /**
     * 媒体播放器
     */
    final MediaPlayer player;

    /**
     * 构造器
     *
     * @param outer    原始监听器
     * @param listener 被推迟调用的监听器
     * @param player   媒体播放器
     */
    DeferredPrepare(LogoPreparedListener outer, LivePlayer listener, MediaPlayer player) {
        this.outer = outer;
        this.listener = listener;
        this.player = player;
    }

    @Override
    public void run() {
        listener.onPrepared(player);
    }
}
