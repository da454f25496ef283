/*
 * Runnable that reads every stored source URL for one channel name and posts the list as message
 * 33, which LiveViewHandler handles by making it the current channel's source list.
 */
package com.lorretec.live.fragment;

import com.lorretec.live.data.ChannelUrlDao;

import java.util.List;

/**
 * 加载指定频道的所有源
 *
 */
class ChannelLoader implements Runnable {
    /**
     * 外部类项
     */
    final LiveViewFragment lvf;

    /**
     * 频道名
     */
    final String chn;

    /**
     * 构造器
     *
     * @param lvgf 直播Fragment
     * @param chn  频道名
     */
    ChannelLoader(LiveViewFragment lvgf, String chn) {
        this.lvf = lvgf;
        this.chn = chn;
    }

    @Override
    public void run() {
        // 读取指定频道的所有源
        List chnUrls = ChannelUrlDao.getUrlsByChannel(lvf.getActivity(), chn);
        // 向主线程发送消息
        lvf.sendMessageWithObj(33, chnUrls, 0, 0, 0);
    }
}
