/*
 * Shows a channel information strip over the player, with channel number and name, a clock, an
 * HD/SD label, the current and next programme times and titles, and a bar for how far the current
 * programme has run. init creates the single instance and getInstance returns it. Its view is
 * inflated on the first showChannel and added to the given parent layout. showChannel fills the
 * fixed fields and sends message 1 to ChannelBarHandler, which starts an EpgLoadTask thread; that
 * thread sends message 2 with the EPG text back, and parseEpg posts ChannelBarUpdateTask to the
 * main looper. A content observer repeats the load after EPG changes, and HideChannelBarTask hides
 * the strip 5 seconds after each showAndAutoHide.
 */
package com.lorretec.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.IpListener;
import com.lorretec.live.data.ListenerHolder;
import com.lorretec.live.data.PlayStats;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.server.UpdateService;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.view.channellist.ChannelListView;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 频道信息条
 */
public class ChannelBar implements IpListener, Panel {

	static final String TAG = ChannelBar.class.getSimpleName();
	/**
	 * Set only by init. ChannelBarHandler drops every message while this is still null.
	 */
	static ChannelBar instance = null;
	Context context = null;
	private View rootView = null;
	private RelativeLayout parentLayout = null;
	
	//频道数字和名称
	private TextView channelNumView;
	private TextViewFocuseForever channelNameView;
	private TextView currentTimeView;
	private TextView hdSdView;
	
	/**
	 * Runs hideTask on the looper of the thread that constructed this object.
	 */
	private Handler handler = new Handler();
	ProgressBar progressBar = null;
	TextViewFocuseForever currentProgramView;
	TextViewFocuseForever nextProgramView;
	/**
	 * Last channel passed to showChannel; show() and ChannelObserver reuse it, and with null both
	 * end up doing nothing because showChannel and loadEpg return early.
	 */
	Channel channel = null;

	/* 更新EPG的handle */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new ChannelBarHandler(this);
	/**
	 * The four programme fields are written by parseEpg and read by ChannelBarUpdateTask on the
	 * main thread.
	 */
	String currentProgramStart = null;
	TextView currentProgramTimeView;
	String nextProgramStart = null;
	TextView nextProgramTimeView;
	String currentProgramTitle = null;
	String nextProgramTitle = null;
	/**
	 * Percent of the current programme already elapsed; parseEpg only overwrites it when both
	 * start times are known and the arithmetic succeeds, otherwise the previous value stays.
	 */
	int progress = 0;
	/**
	 * Zero-padded 24-hour times compare correctly as strings ("09:30" sorts before "10:00"), which
	 * parseEpg relies on.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	
	//隐藏频道条
	Runnable hideTask = new HideChannelBarTask(this);

	/**
	 * Registers for descendants too, so a change to any URI under the EPG URI triggers a reload.
	 */
	private ChannelBar(Context context, RelativeLayout layout) {
		this.context = context;
		parentLayout = layout;		
		Uri uri = EpgColumns.EPG_URI;
		context.getContentResolver().registerContentObserver(uri,
				true, new ChannelObserver(this, new Handler()));
		
	}

	/**
	 * Removing pending messages with the same code first means a burst of requests collapses into
	 * a single load or parse, each burst counted from the latest request.
	 */
	final void sendMessage(int what, Object obj, int arg1, int arg2,
			long delayMillis) {
		if (messageHandler == null) {
			return;
		} else {
			messageHandler.removeMessages(what);
			Message msg = messageHandler.obtainMessage(what);
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			messageHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public static ChannelBar getInstance() {
		return instance;
	}

	public static void init(Context context, RelativeLayout layout) {
		instance = new ChannelBar(context, layout);
	}

	/**
	 * Null stats clears the label; 1920x1080 gives the HD string and 720x576 the SD string; a zero
	 * or negative dimension leaves the label as it was.
	 */
	private void setHdSdText(PlayStats stats) {
        if (hdSdView != null) {

            if (stats == null) {
                hdSdView.setText(null);

            } else {
                int width = stats.getWidthPixel();
                int height = stats.getHeightPixel();
                if (width > 0 && height > 0) {
					if(width >= 1280 && height >= 720){
						hdSdView.setText(context.getString(R.string.channellist_HDTV));
					}else{
						hdSdView.setText(context.getString(R.string.channellist_SDTV));
					}                    
                }
            }
        }
    }

	/**
	 * The query runs on a new thread so the handler's looper is not blocked; its result comes back
	 * as message 2.
	 */
	final void loadEpg(final Channel channel) {
		if (channel == null) {
			return;
		}

		new Thread(new EpgLoadTask(this, channel)).start();
	}

	/* 准备频道信息条界面 */
	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.channelbarview, null);
		channelNumView = (TextView) rootView.findViewById(R.id.channel_num);
		channelNameView = (TextViewFocuseForever) rootView.findViewById(R.id.channel_name);
		currentTimeView = (TextView) rootView.findViewById(R.id.cur_time);
		
		currentProgramTimeView = (TextView) rootView.findViewById(R.id.cur_startend_time);
		nextProgramTimeView = (TextView) rootView.findViewById(R.id.next_startend_time);
		currentProgramView = (TextViewFocuseForever) rootView.findViewById(R.id.cur_program);
		nextProgramView = (TextViewFocuseForever) rootView.findViewById(R.id.next_program);		
		hdSdView = (TextView) rootView.findViewById(R.id.hd_sd);
		progressBar = (ProgressBar) rootView.findViewById(R.id.program_progress);
		// Sets the new root to GONE before it is attached; showChannel decides whether to make it
		// visible.
		resetViews();

		if (rootView != null) {
			parentLayout.addView(rootView);
		}

		// Registers this bar as the IpListener kept by ListenerHolder.
		ListenerHolder.setListener(this);

	}

	private void resetViews() {
		channelNumView.setText("");
	    channelNameView.setText("");
	    currentTimeView.setText("");
		hdSdView.setText("");
		
		currentProgramTimeView.setText("正在获取");
		nextProgramTimeView.setText("正在获取");		
		currentProgramView.setText("");
		nextProgramView.setText("");		
		
		progressBar.setProgress(0);
		progressBar.setMax(100);		
		
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	/**
	 * The channel's type selects which PlayStats entry applies; if the list is missing or has no
	 * entry at that index, the HD/SD label is cleared.
	 */
	public void updateProgramInfo(Channel ch) {
		PlayStats playStats = null;
		if (ch != null) {
			List<PlayStats> channelList = ch.getChannelList();
			int type = ch.getType();

			if (channelList != null && channelList.size() > type) {
				playStats = channelList.get(type);
			}
		}

		setHdSdText(playStats);
	}

	public void parseEpg(String epg) {
		// Each parse starts empty, so another channel's programme is never shown.
		currentProgramStart = currentProgramTitle = nextProgramStart = nextProgramTitle = null;
		if (TextUtils.isEmpty(epg)) {
			return;
		}
		
		Date curDate = new Date();
		String now = format.format(curDate);		
		
		try {
			BufferedReader bufReader = new BufferedReader(new StringReader(epg));
			String line = bufReader.readLine();
			while(line != null) {
				String time = line.substring(0, 5);
				String title = line.substring(6, line.length());
				
				if(time.compareTo(now) > 0) {	
					nextProgramStart = time;
					nextProgramTitle = title;
					break;
				} else {
					currentProgramStart = time;
					currentProgramTitle = title;
					line = bufReader.readLine();					
				}
			}
			bufReader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The views are only updated when both a current and a next entry were found; otherwise
		// they keep the blanks showChannel set.
		if (!TextUtils.isEmpty(currentProgramStart) && !TextUtils.isEmpty(nextProgramStart)) {
			try {
				Date ctime = format.parse(now);
				Date startime = format.parse(currentProgramStart);
				Date endtime = format.parse(nextProgramStart);
				
				long ctimestamp = ctime.getTime();
				long starttimestamp = startime.getTime();
				long endtimestamp = endtime.getTime();
				
				// Example: start 10:00, next 11:00, now 10:15 gives 15 * 100 / 60 = 25.
				progress = (int) ((ctimestamp - starttimestamp) * 100 / (endtimestamp - starttimestamp));							
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			// Posting to the main looper keeps all view writes on the UI thread, whichever looper
			// delivered the parse message.
			Handler handler = new Handler(Looper.getMainLooper()); // 获取Android主线程的一个handler
			handler.post(new ChannelBarUpdateTask(this));
		}
	}	
	
	/* 显示频道信息条 */
	public void showChannel(Channel channel) {
		AppLog.logInfo(TAG, "showChannelBar");
		this.channel = channel;
		if (channel != null && !LivePlayer.getInstance().isLogoShown()) {
			//try to init the whole view
			if (rootView == null) {
				initView();
			}

			channelNumView.setText(channel.getChannelId());
			channelNameView.setText(channel.getName());
			currentProgramTimeView.setText("");
			nextProgramTimeView.setText("");
			currentProgramView.setText("");
			nextProgramView.setText("");
			progressBar.setProgress(0);
			hdSdView.setText("");
			String curTime = format.format(new Date());
			currentTimeView.setText(curTime);
			
			updateProgramInfo(channel);				

			// While the channel list is shown the strip stays hidden, but the EPG request and
			// auto-hide still go ahead.
			if (rootView != null && !ChannelListView.getInstance().isShown()) {
				rootView.setVisibility(View.VISIBLE);
			}

			//查询EPG
			sendMessage(1, this.channel, 0, 0, 0);
			showAndAutoHide();
		}
	}

	@Override
	public boolean isShown() {
		// Reports false both before the first inflate and while the root is not attached to a
		// parent.
		if (rootView == null) {
			return false;
		}
		if (rootView.getParent() == null) {
			return false;
		}
		return rootView.isShown();
	}

	@Override
	public void show() {
		AppLog.logInfo(TAG, "showChannelBar show...");
		// Acts only when the strip is not already visible; the pending hide is cancelled here and
		// showChannel schedules a fresh one.
		if (rootView == null || !rootView.isShown()) {
			handler.removeCallbacks(hideTask);
			showChannel(channel);
		}
	}

	public void showAndAutoHide() {
		// The clock and the current/next matching both read the system time, so the user is warned
		// when UpdateService says it is invalid.
		if (!UpdateService.isTimeValid()) {
			Toast toast = Toast.makeText(
					context,
					"系统时间貌似不正确，请退出并设置正确的系统时间后重新进入",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// Only one hide stays queued, so the 5000 ms count restarts from the latest call.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, 5000);
	}

	@Override
	public void hide() {
		// Cancelling the pending hide keeps an old timer from firing after the strip is shown
		// again.
		if (handler != null && hideTask != null) {
			handler.removeCallbacks(hideTask);
		}
		if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
			rootView.setVisibility(View.GONE);
		}
	}

}
