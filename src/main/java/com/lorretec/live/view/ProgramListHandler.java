/*
 * Handles the program list's delayed messages on the thread that created it: message 1 hides the
 * panel, and message 11 clears its partial key sequence.
 */
package com.lorretec.live.view;

import android.os.Handler;
import android.os.Message;

class ProgramListHandler extends Handler {
    final ProgramListView programListView;

    ProgramListHandler(ProgramListView listView) {
        programListView = listView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:// 设置界面钟过一段时间隐藏
                programListView.hide();
                break;
            case 11:
                programListView.keyCounter = 0;
                break;
        }
    }
}
