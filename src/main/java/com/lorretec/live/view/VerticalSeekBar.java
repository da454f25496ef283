/*
 * A SeekBar drawn and touched vertically. onMeasure and onSizeChanged hand the superclass swapped
 * dimensions, so it lays itself out as a horizontal bar whose length is the view's height, and
 * onDraw rotates the canvas so that bar appears upright. onTouchEvent maps the touch's y position
 * to progress itself, with the bottom of the track at 0 and the top at max. Inside a scrolling
 * container a drag starts only once the finger has moved past the touch slop, and from then on the
 * parent is asked not to intercept events.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * 垂直SeekBar
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * True from the start of a drag until ACTION_UP; while set, moves update the progress
     * directly.
     */
    private boolean tracking;
    /**
     * When true, ACTION_DOWN only records the y position so the parent can still scroll.
     */
    private boolean inScrollingContainer = false;
    private int touchSlop;
    private float downY;
    /**
     * Added to the computed progress only when the touch lies inside the track.
     */
    float progressOffset;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    /**
     * Works in the rotated frame, where the height is the track length and the top and bottom
     * padding are its ends. Example: height 220, paddings 10, available 200, max 100, touch y 60
     * gives scale (200 - 50) / 200 = 0.75 and progress 75. A touch below the track gives 0, and
     * one above it gives max.
     */
    private void updateProgress(MotionEvent event) {
        int width = getHeight();
        int paddingLeft = getPaddingTop();
        int paddingRight = getPaddingBottom();
        int available = width - paddingLeft - paddingRight;
        int x = (int) event.getY();
        float scale;
        float progress;

        if (x > width - paddingRight) {
            scale = 0.0f;
            progress = 0;
        } else if (x < paddingLeft) {
            scale = 1.0f;
            progress = 0;
        } else {
            scale = (float) (available - (x - paddingLeft)) / (float)available;
            progress = progressOffset;
        }

        setProgress((int)(progress + scale * getMax()));
    }

    private void requestParentNoIntercept() {
        //请求Scroll类容器（如ListView）不要拦截touch事件，使Scroll类容器变的不可scroll，
        //这样才能保证该事件得到正常响应且有滑动效果
        final ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs makes the bar's natural horizontal length be measured
        // against the available height, and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped-size pass after each change so the superclass lays out again with
        // the rotated dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // With the rotation of -90 degrees and a shift by the height, a point at horizontal offset
        // x is drawn at height - x, so progress 0 appears at the bottom and max at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the event goes elsewhere.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInScrollingContainer()) {
                    downY = event.getY();
                } else {
                    setPressed(true);

                    invalidate();
                    beginTracking();
                    updateProgress(event);
                    requestParentNoIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgress(event);
                } else {
                    final float y = event.getY();
                    // Only vertical movement larger than the slop turns a touch in a scrolling
                    // container into a drag.
                    if (Math.abs(y - downY) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        beginTracking();
                        updateProgress(event);
                        requestParentNoIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateProgress(event);
                    endTracking();
                    setPressed(false);
                } else {
                    // A tap with no drag still sets the progress once, through a single begin,
                    // update and end.
                    beginTracking();
                    updateProgress(event);
                    endTracking();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }
        return true;
    }

    void beginTracking() {
        tracking = true;
    }

    void endTracking() {
        tracking = false;
    }
}
