/*
 * Runs playback and overlay actions by message code, always against the LivePlayer passed in, and
 * ignores every message while the static LivePlayer.instance is null. Some codes chain. Code 7
 * posts 1 after 200 ms when the channel has URLs. Code 6 hides the spinner and then posts 257 to
 * show the channel bar. Code 8 selects the typed channel and then posts 9, which hides the digits
 * two seconds later. Codes 1 and 19 share one rule: a current URL whose check state lies between 0
 * and 403 is played at once, and any other state schedules a check of other URLs.
 */
package com.lorretec.live.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lorretec.live.data.PlayStats;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.view.channellist.ChannelListView;

import java.util.List;

@SuppressLint("HandlerLeak")
class PlaybackHandler extends Handler {

	final LivePlayer controller;

	PlaybackHandler(LivePlayer controller) {
		this.controller = controller;
	}

	// 处理message
	@Override
	public void handleMessage(Message msg) {
		if (LivePlayer.instance != null) {
			final LivePlayer c = controller;
			switch (msg.what) {
			case 33:
				// The message obj is taken as the channel's URL list; if that list lacks the
				// current play URL, a new search starts.
				c.channel.setChannelList((List) msg.obj);
				if (!c.containsPlayUrl(c.channel.getChannelList())) {
					c.retrySearch();
				}
				break;
			case 1: {
				final int index = c.channel.getSortIndex();
				ProgramListView.getInstance().selectIndex(index);
				c.searchUrlText.setVisibility(View.VISIBLE);
				final int state = ((PlayStats) c.channel.getChannelList()
						.get(index)).getCheckState();
				// For example, state 200 plays at once, while -1 or 404 schedules a check.
				if (state < 0 || state > 403) {
					c.scheduleUrlCheck();// 安排检查其他地址
				} else {
					c.showSearchMessage(3, index);// connect successful->ok
					c.playCurrentUrl(false);// 播放地址
				}
				break;
			}
			case 4:
				c.searchUrlText
						.setText("播放器出现异常：" + msg.arg1 + "," + msg.arg2);
				c.searchUrlText.setVisibility(View.VISIBLE);
				break;
			case 3://正式检查地址
				// The best URL is chosen before playing; this call passes true, while the
				// successful-check paths in codes 1 and 19 pass false.
				c.searchBestUrl();// 更新最佳地址
				c.playCurrentUrl(true);// 播放地址
				break;
			case 24:
				c.clearText(c.mediaInfoText);
				break;
			case 2:
				c.clearText(c.searchUrlText);
				c.searchUrlText.setVisibility(View.VISIBLE);
				c.scheduleHideInfo();// 使检测结果消失
				break;
			case 19:
				// Unlike code 1, this does nothing when the channel is null or its list is empty.
				if (c.channel != null && c.channel.getChannelList().size() > 0) {
					ProgramListView.getInstance().selectIndex(
							c.channel.getSortIndex());
					c.searchUrlText.setVisibility(View.VISIBLE);
					final int index = c.channel.getSortIndex();//currentIndex
					final int state = ((PlayStats) c.channel.getChannelList()
							.get(index)).getCheckState();
					AppLog.logDebug(c.TAG, "SHOW_NEXT_URL index:" + index
							+ ", firstIndex:" + c.firstIndex + ", state:"
							+ state);
					if (state < 0 || state > 403) {
						c.scheduleUrlCheck();// 安排检查其他地址
					} else {
						c.showSearchMessage(3, index);// connect successful->ok
						c.playCurrentUrl(false);// 播放地址
					}
				}
				break;
			case 16:// 播放未就绪时延迟显示进度条
				// When the player is already playing, the spinner is hidden instead, so a late
				// message cannot leave it showing.
				if (!c.player.isPlaying()) {
					c.appendLog("delay show progress bar");
					WaitProgressView.getInstance().setVisibility(View.VISIBLE);
				} else {
					WaitProgressView.getInstance().setVisibility(View.GONE);
				}
				break;
			case 10:
				c.retryCount = 0;
				Log.d(c.TAG, "nBackAction:" + c.retryCount);
				break;
			case 18:
				c.defaultIndex = 0;
				c.scheduleUrlCheck();// 安排检查其他地址
				break;
			case 32:
				c.startPlayUrlTask(String.valueOf(msg.obj));
				break;
			case 20:
				c.switchNextUrl();
				break;
			case 5:
				// 收到切换换台的通知，显示转轮
				removeMessages(5);
				WaitProgressView.getInstance().setVisibility(View.VISIBLE);
				break;
			case 6:// 隐藏进度条
				removeMessages(6);
				WaitProgressView.getInstance().setVisibility(View.GONE);
				sendEmptyMessage(257);
				break;
			case 256:
				ChannelBar.getInstance().show();
				break;
			case 257:
				ChannelBar.getInstance().showAndAutoHide();
				break;
			
			case 22:
				c.startPageStat();
				break;
			case 23:
				c.endPageStat();
				break;
			case 8:// 按输入的数字选台
				String number = c.digitalBuffer;
				AppLog.logDebug(c.TAG, "str_number:" + number);
				ChannelListView.getInstance().selectChannel(number);
				// The buffer is cleared after use so the next digit starts a new number.
				c.digitalBuffer = "";
				sendEmptyMessageDelayed(9, 2000L);
				break;
			case 9:// 隐藏数字
				c.digitalText.setVisibility(View.GONE);
				break;
			case 7:
				// With an empty list, search message 4 is shown and code 1 is never posted.
				if (c.channel.getChannelList().size() <= 0) {
					c.wasPlayingLast = false;
					c.showSearchMessage(4, 0);
				} else {
					sendEmptyMessageDelayed(1, 200L);
				}
				break;
			default:
				break;
			}
		}
	}

}
