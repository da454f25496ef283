/*
 * Spins a progress image for as long as the layout is attached to a window. onFinishInflate finds
 * the children by the platform ids hint, progress and message and makes the message visible.
 * Attaching starts an endless rotation and detaching clears it. The rotation needs the image found
 * during inflation, so the layout must be inflated from XML with those ids; without a message
 * child the inflate step throws a NullPointerException.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView extends RelativeLayout {
	
	private RotateAnimation rotateAnimation = null;
	private TextView hintView;
	private ImageView progressImage;
	private TextView messageView;

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void startRotation() {
		// The animation is built once and reused; reset rewinds it so a view that is attached
		// again starts from 0 degrees.
		if(rotateAnimation == null) {
			// Pivots at the centre of the image (0.5, 0.5 of its own size), sweeping 0 to 360
			// degrees every 2500 ms.
			rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnimation.setDuration(2500);
			
		} else {
			rotateAnimation.reset();
		}
		 
		progressImage.startAnimation(rotateAnimation);
	}

	private void stopRotation() {
		// Clearing the animation on detach stops the endless repeat for a view that is no longer
		// shown.
		progressImage.clearAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRotation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotation();
	}
	
	@Override
	protected void onFinishInflate() {
		hintView = (TextView) findViewById(android.R.id.hint);  
        progressImage = (ImageView) findViewById(android.R.id.progress);
        messageView = (TextView) findViewById(android.R.id.message);
        messageView.setVisibility(View.VISIBLE);
	}	
	
}
