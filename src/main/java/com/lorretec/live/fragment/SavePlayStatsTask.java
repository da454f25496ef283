/*
 * Writes the fragment's accumulated playStatMap to the database in one batch, then empties it so
 * the same entries are not written again.
 */
package com.lorretec.live.fragment;

import com.lorretec.live.data.ChannelUrlDao;

/**
 * 保存所有频道源的状态
 *
 */
class SavePlayStatsTask implements Runnable {
    /**
     * 外部类项
     */
    final LiveViewFragment lvf;

    /**
     * 构造器
     *
     * @param lvgf 直播Fragment
     */
    SavePlayStatsTask(LiveViewFragment lvgf) {
        lvf = lvgf;
    }

    /**
     * 频道源保存至数据库，然后清空
     */
    @Override
    public void run() {
        ChannelUrlDao.batchUpdateStats(lvf.getActivity(), lvf.playStatMap);
        lvf.playStatMap.clear();
    }
}
