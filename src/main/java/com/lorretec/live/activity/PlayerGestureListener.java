/*
 * Turns touch gestures on the player into playback actions sent to a PlaybackController. Vertical
 * flings in the left third become D-pad up or down keys, and vertical drags in the right third
 * become volume keys. Horizontal drags become a scaled adjustment with a direction, and taps
 * either drive the gesture-hint callbacks or become a D-pad centre key. onDown and onSingleTapUp
 * reset the per-gesture state that onScroll reads; the screen size is read once in the
 * constructor, and every controller call checks for null.
 */
package com.lorretec.live.activity;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.util.AppLog;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Last x position used for horizontal drag deltas; -1 means measuring restarts from the
     * gesture's down point.
     */
    private float lastX = 0;
    /**
     * Running sum of horizontal scroll steps; it restarts whenever the step direction reverses.
     */
    private float scrollDistanceX = 0; // 滑动距离
    /**
     * Running sum of vertical scroll steps, positive when the finger moves up; it is reset to 0
     * after each volume key.
     */
    private float scrollDistanceY = 0; // 滑动距离
    final int flingDistance = 100; // 判断滑动时滑动距离阈值
    final int flingVelocity = 200; // 判断滑动时滑动速率阈值
    private boolean dragging = false; // 判断是否为拖动事件
    /**
     * Set in onDown and cleared by a fling or tap; onScroll sends volume keys only while it is
     * set.
     */
    private boolean gestureActive = false; // 在抬手时停止时间监听
    private int xTicks = 0;

    private int yTicks = 0;

    private int screenWidth; // 屏幕宽度
    private int screenHeight; // 屏幕高度
    final float scrollThreshold = 25f; // 判定屏幕滑动事件阈值
    private Context context = null;
    /**
     * Stays true until a tap reaches onFirstTap while gestures are enabled in AppPrefs.
     */
    private boolean firstTap = true;

    private PlaybackController controller = null;

    public PlayerGestureListener(Activity activity) {
        context = activity;
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public void setController(PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * 触摸屏幕时刻被调用。一个ACTION_DOWN触发，包含一个down事件。
     */
    @Override
    public boolean onDown(MotionEvent e) {
        AppLog.logDebug("MyGestureListener", ">>>>>onDown>>");

        /* 要返回true否则会收不到touch消息.*/
        xTicks = 0;
        yTicks = 0;
        dragging = true;
        gestureActive = true; // 用于onScroll中判断是否拖动事件
        lastX = -1;

        return true;
    }

    /**
     * 滑动时调用
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        xTicks = 0;
        yTicks = 0;
        dragging = false;
        gestureActive = false;

        // A fling counts only if it covers more than 100 px vertically at over 200 px/s and starts
        // in the left third. For example, on a 1080 px wide screen the start x must be below 360.
        if (e1 != null && e2 != null) {
            // Vertical flinging
            if (e1.getY() - e2.getY() > flingDistance && Math.abs(velocityY) > flingVelocity) {
                AppLog.logInfo("MyGestureListener", "Fling up...");
                if (e1.getX() < (screenWidth / 3)) {
                    KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                    if (controller != null) {
                        controller.onKeyEvent(ke);
                    }
                }
            } else if (e2.getY() - e1.getY() > flingDistance && Math.abs(velocityY) > flingVelocity) {
                AppLog.logInfo("MyGestureListener", "Fling down...");
                if (e1.getX() < (screenWidth / 3)) {
                    KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                    if (controller != null) {
                        controller.onKeyEvent(ke);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 长按时调用
     */
    @Override
    public void onLongPress(MotionEvent e) {
        AppLog.logDebug("MyGestureListener", ">>>>>onLongPress");
    }

    /**
     * 手指按在持续滚动，滚屏时被调用
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {

            // A change of sign between the running sum and this step restarts the sum, so a
            // reversal does not first have to cancel earlier movement. For example, a sum of 20
            // followed by a step of -5 becomes -5.
            if (scrollDistanceX * distanceX < 0) {
                scrollDistanceX = distanceX;
            } else {
                scrollDistanceX += distanceX;
            }
            if (scrollDistanceY * distanceY < 0) {
                scrollDistanceY = distanceY;
            } else {
                scrollDistanceY += distanceY;
            }

            // The total displacement since the down event decides whether the gesture is vertical
            // or horizontal, not this single step.
            if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                // Vertical move
                if (Math.abs(scrollDistanceY) > 2 && gestureActive) {
                    dragging = false;
                    // For example, steps of 10, 10 and 10 px upward in the right third add up to
                    // 30, which is over the 25 threshold. One VOLUME_UP is then sent and the sum
                    // restarts at 0.
                    if (scrollDistanceY > scrollThreshold && e2.getX() > screenWidth * 2 / 3) {
                        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
                        if (controller != null) {
                            controller.onKeyEvent(ke);
                        }
                        scrollDistanceY = 0;
                    }

                    if (scrollDistanceY < -scrollThreshold && e2.getX() > screenWidth * 2 / 3) {
                        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
                        if (controller != null) {
                            controller.onKeyEvent(ke);
                        }
                        scrollDistanceY = 0;
                    }
                }
            } else {
                // Horizontal move
                int index = 0;
                // Faster steps get a larger multiplier: under 10 px gives 1, under 50 gives 2,
                // under 100 gives 3, and anything larger gives 4.
                if (Math.abs(distanceX) < 10) {
                    index = 1;
                } else if (Math.abs(distanceX) < 50) {
                    index = 2;
                } else if (Math.abs(distanceX) < 100) {
                    index = 3;
                } else {
                    index = 4;
                }

                int direction = -1;
                // After onDown or a tap, lastX is -1, so the first step is measured from the down
                // point.
                if (lastX < 0) {
                    lastX = e1.getX();
                }
                if (lastX < e2.getX()) {
                    direction = 1;
                } else {
                    direction = -1;
                }

                // For example, with a width of 1920, lastX 1000 and e2 at x 1040, a 40 px step
                // gives index 2 and delta 2 * 40 * 0.05 / 1920 ≈ 0.0021, with direction 1.
                float delta = index * Math.abs(lastX - e2.getX()) * 0.05F / screenWidth;

                if (controller != null) {
                    controller.onScrollAdjust(delta, direction);
                }

                lastX = e2.getX();
            }

        }
        return true;
    }

    /**
     * 手指按在持续，并且没有移动时调用
     */
    @Override
    public void onShowPress(MotionEvent e) {
        AppLog.logDebug("MyGestureListener", ">>>>>onShowPress");
    }

    /**
     * 点击屏幕时执行
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        AppLog.logDebug("MyGestureListener", ">>>>>onSingleTapUp X:" + e.getX() + ", mWidth/3:" + screenWidth / 3);

        xTicks = 0;
        yTicks = 0;
        dragging = false;
        gestureActive = false;
        lastX = -1;

        // With gestures enabled in AppPrefs, the first tap calls onFirstTap, and the next calls
        // onTap and turns the preference off. After that, or while gestures are disabled, a tap in
        // the left third sends D-pad centre and taps elsewhere do nothing.
        if (context != null && controller != null && firstTap && AppPrefs.getGesture(context)) {
            controller.onFirstTap();
            firstTap = false;
        } else if (context != null && controller != null && AppPrefs.getGesture(context)) {
            controller.onTap();
            AppPrefs.setGesture(context, false);
        } else {

            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
            if (controller != null && e.getX() < (screenWidth / 3)) {
                controller.onKeyEvent(ke);
            }
        }
        return true;
    }
}
