/*
 * Plays a stream on the SurfaceView set through setSurfaceView. playChannel and onChannelSelected
 * both lead to playUrl, which releases any previous player before creating a new one.
 */
package com.lorretec.live.server;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoPlayer {
    SurfaceView surfaceView;
    SurfaceHolder holder;
    MediaPlayer player;

    public void playChannel(int cid) {
        playUrl(String.valueOf(cid));
    }

    /**
     * Sets the surface view; a null argument keeps the current one.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null) {
            this.surfaceView = surfaceView;
            this.holder = surfaceView.getHolder();
        }
        if (this.surfaceView != null) {
            Log.i("Decodeurl", "getsurfaceview-->" + this.surfaceView);
        }
    }

    /** Plays a fixed stream; the argument is not used. */
    public void playUrl(String string) {
        release();
        final MediaPlayer mPlayer = new MediaPlayer();
        player = mPlayer;
        // holder stays null until setSurfaceView receives a non-null view; each call adds another
        // callback to the same holder.
        holder.addCallback(new SurfaceCallback(this));
        try {
            mPlayer.setDataSource("http://live.example/live/6E4E314D5379374F423336737642515153F64D.m3u8");
            mPlayer.setDisplay(holder);
            // prepare() is synchronous and blocks the calling thread until the stream is ready. On
            // any caught error the player stays assigned but unstarted, and release frees it.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void onChannelSelected(int cid) {
        playChannel(cid);
    }

    /**
     * Has no effect; release is what frees the player.
     */
    public void stop(int cid) {

    }
}
