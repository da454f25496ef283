/*
 * Registered on the SurfaceView's holder by LivePlayer.initSurface. Losing the surface closes the
 * player and releases its MediaPlayers, while creation and size changes are ignored.
 */
package com.lorretec.live.player;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	
	final LivePlayer player;
	
	
	SurfaceCallback(LivePlayer player) {
		this.player = player;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		player.onSurfaceLost();
	}
	
}
