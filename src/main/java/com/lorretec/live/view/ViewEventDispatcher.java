/*
 * Routes remote keys and screen touches to the player's overlay panels and to LivePlayer. The
 * panel list holds the debug, program list, channel list, volume bar and channel bar singletons in
 * that order, and it is rebuilt on each touch so that instances created after this dispatcher are
 * included. showOnly shows one panel and hides the rest, and back hides the first visible one.
 * Channel, number, OK and menu keys go to LivePlayer through sendKeyToManager after the panels are
 * hidden. Touches map screen regions to synthetic keys or panels, and seven lifts in the
 * bottom-left corner, each within 2 seconds of the last, open the debug view.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.view.channellist.ChannelListView;

import java.util.ArrayList;
import java.util.List;

public class ViewEventDispatcher {

    private static String logTag = ViewEventDispatcher.class.getSimpleName();
    /**
     * Refreshed from LivePlayer on every sendKeyToManager call.
     */
    private static LivePlayer programManager = null;
    /**
     * Panels in priority order; hideVisibleView hides the first shown one. Entries are null for
     * singletons not yet created.
     */
    private List views = new ArrayList();
    /**
     * Clears keyCounter on message 11; it holds this dispatcher only weakly.
     */
    private Handler handler;
    public int dispatchCount = 0;

    public ViewEventDispatcher() {
        handler = new DispatcherHandler(this);
        this.views = listOf(new Panel[] {DebugConfigView.getInstance(), ProgramListView.getInstance(),
                ChannelListView.getInstance(), VolumeBarView.getInstance(), ChannelBar.getInstance()});// 菜单实例
    }

    /**
     * 创建一个包含指定元素的列表
     *
     * @param elements 要添加到列表中的元素
     * @return 新创建的 ArrayList，包含传入的元素
     */
    public static ArrayList listOf(Object... elements) {
        // Copies the elements in order, nulls included, into a new list.
        ArrayList list = new ArrayList();
        for (Object element : elements) {
            list.add(element);
        }
        return list;
    }

    /**
     * 检查指定的 Panel 是否正在显示
     *
     * @param panel 要检查的 Panel
     * @return 如果 panel 存在并且正在显示，返回 true；否则返回 false
     */
    private boolean isViewShowing(Panel panel) {
        return panel == null ? false : panel.isShown();
    }

    public void hideAll() {
        // Passing null matches no panel, because null entries are skipped before the identity
        // test, so every panel is hidden.
        showOnly((Panel)null);
    }

    /**
     * Reset to 0 by a completed or broken sequence and by the handler's message 11.
     */
    int keyCounter = 0;// 序列计数
    /**
     * The values are MotionEvent.ACTION_UP, so seven lifts in the bottom-left corner within 2
     * seconds of each other open the debug view.
     */
    int[] keyCodeSequence = new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_UP,
            MotionEvent.ACTION_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_UP};// 连续7次触摸抬起

    /**
     * 检查按键序列是否满足隐藏的按键组合，否则重置序列
     * 
     * @param keyCode 按键码
     */
    void handleSequenceKey(int keyCode) {
        // Callers pass the touch action, which is always ACTION_UP, so each call matches and the
        // counter simply counts corner taps.
        if (keyCode == keyCodeSequence[keyCounter]) {
            keyCounter++;
            if (keyCounter >= keyCodeSequence.length) {
                // 隐藏配置
                if (!DebugConfigView.getInstance().isShown()) {
                    showOnly(DebugConfigView.getInstance());
                }
                keyCounter = 0;
            }
        } else {
            keyCounter = 0;
        }
    }

    /**
     * 处理屏幕触摸事件的入口。
     *
     * @param event 触摸事件
     * @param context 当前上下文
     * @param parentLayout 父布局
     */
    public void onTouchEvent(MotionEvent event, Context context, RelativeLayout parentLayout) {
        Log.v(logTag, "viewOnTouchEvent event " + event.getAction());

        // getInstance() may have returned null when the constructor ran, so the list is rebuilt
        // here.
        this.views = listOf(new Panel[] {DebugConfigView.getInstance(), ProgramListView.getInstance(),
                ChannelListView.getInstance(), VolumeBarView.getInstance(), ChannelBar.getInstance()});

        // Only lifts act; down and move events change nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A lift left of dp380 acts as the OK key: all panels hide and LivePlayer receives
            // DPAD_CENTER.
            if (event.getX() < context.getResources().getDimension(R.dimen.dp380)) {// 频道按钮
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER), parentLayout);

                // 触摸左下角激活序列
                if (event.getX() < context.getResources().getDimension(R.dimen.dp70) &&
                        event.getY() > context.getResources().getDimension(R.dimen.dp680)) {
                    // Restarting message 11 on each corner tap clears the count only after 2
                    // seconds without one.
                    handler.removeMessages(11);
                    handler.sendEmptyMessageDelayed(11, 1000 * 2);
                    handleSequenceKey(event.getAction());
                }

            } else if ((event.getX() > context.getResources().getDimension(R.dimen.dp380)) &&
                    event.getX() < context.getResources().getDimension(R.dimen.dp900) &&
                    event.getY() < context.getResources().getDimension(R.dimen.dp550) &&
                    event.getY() > context.getResources().getDimension(R.dimen.dp130)) {

                // The middle band, between dp380 and dp900 across and between dp130 and dp550
                // down, acts as the menu key and so toggles the program list.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU),
                        parentLayout);// 菜单

            } else if (event.getX() > context.getResources().getDimension(R.dimen.dp1050)) {// 音量按钮
                // Tested before the channel bar region, so a lift right of dp1050 opens the volume
                // bar even low on the screen.
                showOnly(VolumeBarView.getInstance());
            } else if ((event.getX() > context.getResources().getDimension(R.dimen.dp380)) &&
                    event.getX() < context.getResources().getDimension(R.dimen.dp1050) &&
                    event.getY() > context.getResources().getDimension(R.dimen.dp550)) {// 频道信息板
                // Lower band between dp380 and dp1050. A lift at exactly dp380, or between dp900
                // and dp1050 above dp550, matches no region and hides all panels.
                showOnly(ChannelBar.getInstance());
            } else {
                hideAll();
            }
        }
    }

    /**
     * 仅显示指定的 panel，隐藏其他所有面板
     * 
     * @param panel 需要显示的面板，null 表示全部隐藏
     */

    public void showOnly(Panel panel) {
        // Panels are compared by identity, and every non-null panel other than the target gets
        // hide().
        Panel p;
        int i = 0;
        while (i < views.size()) {
            p = (Panel)views.get(i);
            if (p != null) {
                if (panel == p) {
                    p.show();
                } else {
                    p.hide();
                }
            }
            i++;
        }
    }

    /**
     * 处理返回键与音量键
     *
     * @param event 按键事件
     * @return 如果事件被处理返回 true，否则返回 false
     */
    public boolean handleSystemKey(KeyEvent event) {
        // Acts on down events only. Back, escape and numpad dot hide at most one panel and return
        // false when none was shown.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    return handleBackKey(event.getKeyCode());
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    // Only shows the bar and consumes the key; VolumeKeyListener steps the volume
                    // on key up while the bar has focus.
                    showOnly(VolumeBarView.getInstance());
                    return true;
            }
        }
        return false;
    }

    /**
     * 处理按键事件分发逻辑，依据当前显示的面板决定拦截或转发到管理器
     *
     * @param event 按键事件
     * @param parentLayout 父布局
     * @return 如果事件被处理返回 true，否则返回 false
     */
    public boolean dispatchKeyEvent(KeyEvent event, RelativeLayout parentLayout) {
        boolean result = false;
        AppLog.logVerbose(logTag, "event: " + event.getKeyCode() + ", action:" + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Any open panel closes and the key also reaches LivePlayer.
                    hideAll();
                    result = true;
                    sendKeyToManager(event);// 发送按键事件
                    break;
                case KeyEvent.KEYCODE_MENU:// 菜单键
                    Log.d(logTag, "---menu:" + event);
                    // Menu toggles: an open program list is only hidden and the key is not
                    // forwarded; otherwise all panels hide and LivePlayer gets the key.
                    if (isViewShowing(ProgramListView.getInstance())) {
                        ProgramListView.getInstance().hide();
                    } else {
                        hideAll();
                        sendKeyToManager(event);// 发送按键事件
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Forwarded only when no debug view, program list or channel list is open;
                    // otherwise false is returned and nothing is done here.
                    if (!isViewShowing(DebugConfigView.getInstance()) &&
                            !isViewShowing(ProgramListView.getInstance()) &&
                            !isViewShowing(ChannelListView.getInstance())) {// 上下 只有隐藏后才发送给入口程序管理
                        hideAll();
                        if (isViewShowing(WaitProgressView.getInstance())) {// 上下切换频道时隐藏等待框
                            WaitProgressView.getInstance().hide();
                        }
                        sendKeyToManager(event);// 发送按键事件
                        result = true;
                    }
                    break;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digit keys always close the panels and go to LivePlayer.
                    hideAll();// 隐藏所有菜单
                    result = true;
                    sendKeyToManager(event);// 数字键0-9 发送给入口程序管理
                    break;
            }
        }
        // Up events and all other keys return false.
        return result;
    }

    /**
     * 获取入口程序管理，发送按键事件
     *
     * @param event 按键事件
     */
    public void sendKeyToManager(KeyEvent event) {
        programManager = LivePlayer.getInstance();
        // A key is dropped when LivePlayer has no instance.
        if (programManager != null) {
            programManager.dispatchKey(event);
        }
    }

    public boolean hideVisibleView() {
        int i = 0;
        // The index advances only past null or hidden panels. At most one panel is hidden: if the
        // debug view and the volume bar are both shown, only the debug view goes.
        while (i < views.size()) {
            Panel p = (Panel)views.get(i);
            if (p == null || !p.isShown()) {
                i++;
            } else {
                p.hide();
                return true;
            }
        }

        return false;
    }

    public boolean handleBackKey(int keyCode) {
        // keyCode is not used; every back-type key hides the same way.
        return hideVisibleView();
    }
}
