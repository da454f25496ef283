package com.lorretec.live.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the dispatcher weakly, so pending messages do not keep it alive.
 */
class DispatcherHandler extends Handler {
    private final WeakReference dispatcherRef;// 使用 弱引用事件钟清空按键序列列表

    public DispatcherHandler(ViewEventDispatcher dispatcher) {
        this.dispatcherRef = new WeakReference(dispatcher);
    }

    /**
     * 处理消息：在按键序列超时时重置序列索引
     * 
     * @param msg 接收到的消息
     */
    @Override
    public void handleMessage(Message msg) {
        ViewEventDispatcher viewEventDispatcher = (ViewEventDispatcher)this.dispatcherRef.get();// 清空按键序列列表计数器
        switch (msg.what) {
            case 11:// 序列超时
                // get() returns null once the dispatcher is collected; there is then nothing to reset.
                if (viewEventDispatcher != null) {
                    viewEventDispatcher.keyCounter = 0;
                }
                break;
            default:
                break;
        }
    }
}
