/*
 * Shows the channel bar for the current channel: number, name, clock, the now and next programme
 * with a progress bar, an advertisement image and a scaled background. A refresh fills the header
 * and posts message 1 to ChannelBarHandler, which starts an EpgFetchTask thread. That thread posts
 * message 2 with the guide text, parseEpg splits it into the current and next entries, and
 * ProgramUpdateTask writes them to the views on the main looper. An EpgObserver repeats the load
 * when the guide content changes, and message 3 hides the bar five seconds after each refresh.
 * setChannel must be called before a refresh for the header and guide to fill.
 */
package com.lorretec.live.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.data.Channel;
import com.lorretec.live.data.IpListener;
import com.lorretec.live.data.ListenerHolder;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.server.UpdateService;
import com.lorretec.live.util.ConfigCache;
import com.lorretec.live.view.TextViewFocuseForever;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelBarFragment extends Fragment implements IpListener{
	
	final static String TAG = ChannelBarFragment.class.getSimpleName();
	
	//相关的View
	private View rootView;
	private RelativeLayout barLayout = null;
	private TextView channelNumText;
	private TextViewFocuseForever channelNameText;
	private TextView hdSdText;
	private TextView currentTimeText;
	TextView curStartEndText;
	TextView nextStartEndText;
	TextViewFocuseForever curProgramText;
	TextViewFocuseForever nextProgramText;
	ProgressBar progressBar = null;
	private ImageView adImage = null;
	
	//当前频道
	Channel channel = null;
	
	//频道观察
	private EpgObserver epgObserver = null;
	
	/**
	 * Carries the bar's three message codes: 1 loads the guide, 2 parses it and 3 hides the bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ChannelBarHandler(this);
	
	/**
	 * Filled by parseEpg and read by ProgramUpdateTask; they stay null when the guide has no
	 * matching entry.
	 */
	String curStartTime = null;
	String nextStartTime = null;
	String curProgramName = null;
	String nextProgramName = null;
	
	/**
	 * Percent of the current programme already elapsed, from 0 to 100 for a time between the two
	 * start times.
	 */
	int progressValue = 0;
	

	/**
	 * Zero-padded 24-hour times, so parseEpg can order them by plain string comparison.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * A pending message with the same code is dropped first, so only the latest request runs. With
	 * EpgObserver's 350 ms delay, three changes 100 ms apart lead to one guide load 350 ms after
	 * the last.
	 */
	final void postDelayedMessage(int what,Object obj,int arg1,int arg2,long delay) {
		if(handler != null) {
			handler.removeMessages(what);
			Message message = handler.obtainMessage(what);
			message.obj = obj;
			message.arg1 = arg1;
			message.arg2 = arg2;
			handler.sendMessageDelayed(message, delay);
		}
	}
	
	/**
	 * The guide is fetched on a new thread for each call; a null channel starts nothing.
	 */
	final void loadEpg(Channel program) {
		if(program != null) {
			new Thread(new EpgFetchTask(this, program)).start();
		}
	}
	
	/**
	 * The image URL comes from the cached configuration under barKey. The logo drawable shows
	 * while loading or when the URL is empty, and loaded images are kept in memory so repeated
	 * refreshes reuse them.
	 */
	private void loadAd() {
		if(adImage != null) {
			String url = ConfigCache.getConfig(getActivity(), ConfigCache.barKey);
	    	DisplayImageOptions options =  new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.logo_shine)    
	        .showImageForEmptyUri(R.drawable.logo_shine)
	        .cacheInMemory(true).build();
	    	
			ImageLoader.getInstance().displayImage(url, adImage, options);
		}
	}
	
	
	/**
	 * Blank state for a freshly created view: both time slots show a fetching placeholder until
	 * the guide arrives, and the bar gets a 0 to 100 range to match progressValue.
	 */
	private void resetViews() {
		channelNumText.setText("");
		channelNameText.setText("");
		currentTimeText.setText("");
		hdSdText.setText("");
		curStartEndText.setText("正在获取");
		nextStartEndText.setText("正在获取");
		
		curProgramText.setText("");
		nextProgramText.setText("");
		progressBar.setProgress(0);
		progressBar.setMax(100);
	}
	
	
	/**
	 * Frees the bitmap set by loadBackground; called from onDestroy.
	 */
	private void recycleBackground() {
		if(barLayout != null) {
			Drawable drawable = barLayout.getBackground();
			if(drawable != null) {
				((BitmapDrawable)drawable).getBitmap().recycle();
			}
		}
	}
	
	/**
	 * Reads only the image size first, then picks a sample size from the larger of the height and
	 * width ratios to the screen, rounded up. A 1920 by 1080 image on a 1280 by 720 screen gives
	 * ratios of 1.5 and a sample size of 2, so it is decoded at 960 by 540.
	 */
	private void loadBackground() {
		final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.channelbar_bg, opts);
		final float scaleHeight = (float)opts.outHeight / (float)metrics.heightPixels;  
	    final float scaleWidth = (float)opts.outWidth / (float)metrics.widthPixels; 
	    opts.inSampleSize = (int)Math.ceil(Float.compare(scaleHeight, scaleWidth) >= 0 ? scaleHeight : scaleWidth);
	    opts.inJustDecodeBounds = false;
	    opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
	    
	    // Running out of memory leaves the bar without a background instead of failing the view.
	    try {
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.channelbar_bg, opts);
	    	barLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	
	//刷新频道栏
	public void refresh() {
		loadAd();
		
		// A pending auto-hide is cancelled here, and checkSystemTime re-arms it for five seconds,
		// so each refresh keeps the bar up that long.
		handler.removeMessages(3);
		if(channel != null) {
			channelNumText.setText(channel.getChannelId());
			channelNameText.setText(channel.getName());
			
			// Guide fields are emptied, not set to the placeholder, so a slow or empty fetch
			// leaves them blank.
			curStartEndText.setText("");
			nextStartEndText.setText("");
			curProgramText.setText("");
			nextProgramText.setText("");
			progressBar.setProgress(0);
			hdSdText.setText("");
			
			currentTimeText.setText(timeFormat.format(new Date()));
			onChannelSet(channel);
			
			// Delay 0: the guide load starts as soon as the handler runs, on a separate thread.
			postDelayedMessage(1, channel, 0, 0, 0);
			
			checkSystemTime();
		}
	}
	
	/**
	 * Empty hook, called once the number, name and clock are filled and before the guide load is
	 * posted.
	 */
	public void onChannelSet(Channel channel) {
		
	}

	public void parseEpg(String data) {
		// Each parse starts empty, so another channel's programme is never shown.
		curStartTime = nextStartTime = curProgramName = nextProgramName = null;
		if(!TextUtils.isEmpty(data)) {
			Date nowDate = new Date();
			String currentTime = timeFormat.format(nowDate);
			try {
				final BufferedReader reader = new BufferedReader(new StringReader(data));
				String line = reader.readLine();
				while(line != null) {
					final String time = line.substring(0, 5);
					final String program = line.substring(6, line.length());
					
					// An entry starting exactly now counts as current, since only a strictly later
					// time ends the loop.
					if(time.compareTo(currentTime) > 0) {
						nextStartTime = time;
						nextProgramName = program;
						break;
					}
					curStartTime = time;
					curProgramName = program;
					
					line = reader.readLine();
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Progress is computed and the views are updated only when both start times exist;
			// otherwise the views keep what refresh set.
			if(!TextUtils.isEmpty(curStartTime) && !TextUtils.isEmpty(nextStartTime)) {
				try {
					final Date now = timeFormat.parse(currentTime);
					final Date cur = timeFormat.parse(curStartTime);
					final Date next = timeFormat.parse(nextStartTime);
					
					long nowVal = now.getTime();
					long curVal = cur.getTime();
					long nextVal = next.getTime();
					
					// In the example, 15 minutes elapsed of a 60-minute slot gives 900000 * 100 /
					// 3600000 = 25.
					progressValue = (int)((nowVal - curVal)*100 / (nextVal - curVal));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The views are written from the main looper through ProgramUpdateTask.
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new ProgramUpdateTask(this));
			}
		}
	}
	
	
	//system time is valid?
	public void checkSystemTime() {
		// The warning asks the user to set the system time and re-enter; the auto-hide below is
		// armed whether the time is valid or not.
		if (!UpdateService.isTimeValid()) {
			Toast toast = Toast.makeText(getActivity(), "系统时间貌似不正确，请退出并设置正确的系统时间后重新进入", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		if(handler != null) {
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 5000);
		}
	}
	
	public void setChannel(Channel channel) {
		this.channel = channel;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The observer watches the guide URI and its descendants for as long as the fragment
		// exists; onDestroy unregisters it.
		epgObserver = new EpgObserver(this, new Handler());
		getActivity().getContentResolver().registerContentObserver(EpgColumns.EPG_URI, true, epgObserver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,Bundle bundle) {
		rootView = inflater.inflate(R.layout.channelbarview,null);
		barLayout = (RelativeLayout)rootView.findViewById(R.id.bar_layout);

		channelNumText = (TextView)rootView.findViewById(R.id.channel_num);
		channelNameText = (TextViewFocuseForever)rootView.findViewById(R.id.channel_name);
		currentTimeText = (TextView)rootView.findViewById(R.id.cur_time);
		curStartEndText = (TextView)rootView.findViewById(R.id.cur_startend_time);
		nextStartEndText = (TextView)rootView.findViewById(R.id.next_startend_time);
		
		curProgramText = (TextViewFocuseForever)rootView.findViewById(R.id.cur_program);
		nextProgramText = (TextViewFocuseForever)rootView.findViewById(R.id.next_program);
		hdSdText = (TextView)rootView.findViewById(R.id.hd_sd);
		progressBar = (ProgressBar)rootView.findViewById(R.id.program_progress);
		adImage = (ImageView)rootView.findViewById(R.id.bar_ad);
		
		// barLayout must be found before loadBackground, and every view before resetViews, since
		// both read these fields.
		loadBackground();
		
		resetViews();
		
		// Registers this fragment as the IpListener held by ListenerHolder.
		ListenerHolder.setListener(this);

		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregisters the observer and drops every pending message, so no load, parse or hide runs
		// after destruction. Then it frees the background bitmap.
		if(epgObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(epgObserver);
		}
		
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		recycleBackground();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the bar again refreshes it for the current channel; hiding does nothing extra.
		if(!hidden) {
			refresh();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Resuming also refreshes, so the bar is current after returning to the screen.
		refresh();
	}


	@Override
	public void onStop() {
		super.onStop();
	}
}
