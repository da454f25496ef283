/*
 * Main-thread dispatcher for the live view, where each what code runs one step of source search,
 * playback, logo hiding, digit input or UI refresh on LiveViewFragment and its sibling fragments.
 * Several codes chain: 7 schedules 1, 6 sends 257, and 35 re-sends itself every second and ends
 * with 34. Messages 34 and 899 together hide the start logo. This happens only after 34 has
 * arrived and either a deferred prepare is pending or 899 has set isPaused. Nothing runs once the
 * activity is finishing.
 */
package com.lorretec.live.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorretec.live.data.PlayStats;
import com.lorretec.live.util.AppLog;

import java.util.List;

/**
 * 直播界面的消息处理
 */
class LiveViewHandler extends Handler {
    final LiveViewFragment lvf;

    LiveViewHandler(LiveViewFragment liveViewGroupFragment) {
        lvf = liveViewGroupFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Assumes the fragment is still attached, because getActivity() is dereferenced here.
        if (lvf.getActivity().isFinishing()) {
            return;
        }
        // Any of the three sibling fragments can be absent, so each use below checks for null.
        SettingFragment sgf = lvf.findSettingFragment();
        ChannelListFragment clf = lvf.findChannelsFragment();
        ChannelBarFragment vbf = lvf.findViewBarFragment();

        switch (msg.what) {
            // Tries the source at the channel's sort index. A check state from 0 to 403 inclusive
            // counts as playable and is played without a new search. Any other state, such as 404
            // or -1, goes to scheduleRetry instead.
            case 1: {
                int sortIndex = lvf.mChannel.getSortIndex();
                if (sgf != null) {
                    sgf.setSourceIndex(sortIndex);
                }
                lvf.mSearchUrlText.setVisibility(View.VISIBLE);
                int state = ((PlayStats) lvf.mChannel.getChannelList().get(sortIndex)).getCheckState();
                if (state >= 0 && state <= 403) {
                    lvf.showSearchMessage(3, sortIndex);
                    lvf.playCurrentUrl(false);
                    break;
                }
                lvf.scheduleRetry();
                break;
            }
            /**
             * 清空搜索状态的提示信息
             */
            case 2: {
                // Clears the text but leaves the view visible, then arms scheduleHideTimer.
                lvf.clearText(lvf.mSearchUrlText);
                lvf.mSearchUrlText.setVisibility(View.VISIBLE);
                lvf.scheduleHideTimer();
                break;
            }
            // The search runs before playback starts, and playCurrentUrl gets true here but false
            // in the check-state paths of cases 1 and 19.
            case 3: {
                lvf.searchBestUrl();
                lvf.playCurrentUrl(true);
                break;
            }
            case 4: {
                // Shows the two integers carried in arg1 and arg2 as the player error.
                lvf.mSearchUrlText.setText("播放器出现异常：" + msg.arg1 + "," + msg.arg2);
                lvf.mSearchUrlText.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                // Removing queued copies of 5 collapses repeated show requests into this one.
                removeMessages(5);
                FragmentNavigator.getInstance().showWaitProgress();
                break;
            }
            case 6: {
                // Same collapsing for hide, then 257 asks the channel bar to recheck the system
                // time.
                removeMessages(6);
                FragmentNavigator.getInstance().hideWaitProgress();
                sendEmptyMessage(257);
                break;
            }
            case 7: {
                // With at least one source, the first attempt runs through message 1 after 200 ms.
                // A null channel or an empty list clears the pause flag and shows search message
                // 4.
                if (lvf.mChannel != null && lvf.mChannel.getChannelList().size() > 0) {
                    sendEmptyMessageDelayed(1, 200);
                    break;
                }
                // 没有可用的频道源
                lvf.onPauseFlag = false;
                lvf.showSearchMessage(4, 0);
                break;
            }
            case 8: {
                // Digits collected in mStringBuffer select a group, and the buffer is emptied for
                // the next entry. Message 9 hides the digit overlay two seconds later.
                String number = lvf.mStringBuffer;
                AppLog.logDebug(lvf.logTag, "str_number:" + number);
                if (clf != null) {
                    clf.selectGroup(number);
                }
                lvf.mStringBuffer = "";
                sendEmptyMessageDelayed(9, 2000);
                break;
            }
            case 9: {
                lvf.mSimpleDigitalLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 10: {
                lvf.digitalInputCount = 0;
                AppLog.logDebug(lvf.logTag, "nBackAction:" + lvf.digitalInputCount);
                break;
            }
            // If the player is not playing when this runs, the error UI is shown; otherwise the
            // play state is reset.
            case 16: {
                if (!lvf.mOTTPlayer.isPlaying()) {
                    lvf.logDebug("delay show progress bar");
                    lvf.showPlaybackError();
                    break;
                }
                lvf.resetPlayState();
                break;
            }
            // displayMode is reset to 0 before retrying.
            case 18: {
                lvf.displayMode = 0;
                lvf.scheduleRetry();
                break;
            }
            case 19: {
                // Uses the same 0 to 403 test as case 1 but does nothing for a null channel or an
                // empty list. For example, sort index 2 with state 200 plays source 2, while state
                // 500 retries.
                if (lvf.mChannel != null && lvf.mChannel.getChannelList().size() > 0) {
                    if (sgf != null) {
                        sgf.setSourceIndex(lvf.mChannel.getSortIndex());
                    }
                    lvf.mSearchUrlText.setVisibility(View.VISIBLE);
                    int sortIndex = lvf.mChannel.getSortIndex();
                    PlayStats url = (PlayStats) lvf.mChannel.getChannelList().get(sortIndex);
                    int state = url.getCheckState();
                    AppLog.logDebug(lvf.logTag, "SHOW_NEXT_URL index:" + sortIndex + ", firstIndex:" + lvf.firstIndex + ", state:" + state);
                    if (state >= 0 && state <= 403) {
                        lvf.showSearchMessage(3, sortIndex);
                        lvf.playCurrentUrl(false);
                        break;
                    }
                    lvf.scheduleRetry();
                }
                break;
            }
            case 20: {
                lvf.switchNextUrl();
                break;
            }
            case 22: {
                lvf.startStatPage();
                break;
            }
            case 23: {
                lvf.endStatPage();
                break;
            }
            case 24: {
                lvf.clearText(lvf.mMediaInfoText);
                break;
            }
            /**
             * 加载指定频道的频道列表(所有源)
             */
            case 32: {
                // String.valueOf turns a null obj into the channel name "null".
                lvf.fetchChannelAsync(String.valueOf(msg.obj));
                break;
            }
            /**
             * 获取频道列表后，再校验当前与频道列表
             */
            case 33: {
                // 设置当前频道的播放源
                lvf.mChannel.setChannelList((List<PlayStats>) msg.obj);
                // 比较当前的频道与频道列表
                if (!lvf.containsPlayUrl(lvf.mChannel.getChannelList())) {
                    // Source availability is rechecked only when containsPlayUrl reports false for
                    // the new list; this case assumes mChannel is non-null.
                    lvf.checkSourceAvailable();
                }
                break;
            }
            /**
             * 隐藏logo，显示播放界面
             */
            case 34: {
                // isStopped records that 34 arrived even when the logo cannot hide yet, so 899 can
                // re-send 34 later.
                lvf.isStopped = true;
                if (lvf.pendingRunnable != null) {
                    AppLog.logDebug(lvf.logTag, " media play was prepared , hide logo .");
                    lvf.hideInitLogo();
                    // hideInitLogo must come first, because the replay calls
                    // LogoPreparedListener.onPrepared again, which would defer once more while
                    // isInitLogoShown is true. Clearing the field makes the replay run once.
                    lvf.pendingRunnable.run();
                    lvf.pendingRunnable = null;
                } else if (lvf.isPaused) {
                    AppLog.logDebug(lvf.logTag, " hasChannel , hide logo .");
                    lvf.hideInitLogo();
                } else {
                    AppLog.logWarn(lvf.logTag, " not channel or media is not init over.");
                    // Neither condition is met, so the logo stays and neither fragment 0 nor the
                    // error is shown.
                    break;
                }
                FragmentNavigator.getInstance().showFragment(0);
                // An error recorded while the logo was up is shown now.
                if (lvf.isError) {
                    lvf.showPlaybackError();
                }
                break;
            }
            /**
             * 倒计时，每秒更新一次剩余秒数
             */
            case 35: {
                // arg1 holds the remaining milliseconds and is divided down to whole seconds. For
                // example, 3000 shows 3, 2, 1, 0, then -1000 gives -1 and sends 34. Java division
                // truncates toward zero, so a start of 500 shows 0 twice (500 and -500) before
                // -1500 ends it.
                int count = msg.arg1;
                int left = count / 1000;
                if (left < 0) {
                    lvf.sendDelayedMessage(34, 0);
                } else {
                    lvf.mToTimeText.setText(String.valueOf(left));
                    lvf.sendMessageWithObj(35, null, count - 1000, 0, 1000);
                }
                break;
            }
            // Same effect as 9: hides the digit overlay.
            case 36: {
                lvf.mSimpleDigitalLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 256: {
                FragmentNavigator.getInstance().showFragment(0);
                break;
            }
            case 257: {
                if (vbf != null) {
                    vbf.checkSystemTime();
                }
                break;
            }
            case 899: {
                // Sets the pause flag and, if 34 already came, re-sends it so the logo can hide
                // now.
                lvf.isPaused = true;
                if (lvf.isStopped) {
                    lvf.sendDelayedMessage(34, 0);
                }
                break;
            }
            default:
                break;
        }
    }
}
