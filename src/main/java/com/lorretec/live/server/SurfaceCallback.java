/*
 * SurfaceHolder callback that VideoPlayer.playUrl registers on its holder; it keeps that player,
 * and all three surface events are ignored.
 */
package com.lorretec.live.server;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final VideoPlayer owner;

    SurfaceCallback(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
