/*
 * Handles ChannelBar's two message codes on the looper of the thread that created it: 1 carries a
 * Channel and starts an EPG load, 2 carries EPG text and parses it. Every message is ignored while
 * ChannelBar.instance is still null.
 */
package com.lorretec.live.view;

import android.os.Handler;
import android.os.Message;

import com.lorretec.live.data.Channel;

class ChannelBarHandler extends Handler {
    final ChannelBar owner;

    ChannelBarHandler(ChannelBar channelBar) {
        super();
        owner = channelBar;
    }

    @Override
    public void handleMessage(Message msg) {
        if (ChannelBar.instance != null) {
            switch (msg.what) {
                case 1:
                    owner.loadEpg((Channel) msg.obj);
                    break;
                //解析EPG结果
                case 2:
                    owner.parseEpg((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
