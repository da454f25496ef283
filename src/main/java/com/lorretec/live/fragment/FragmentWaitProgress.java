/*
 * Shows load progress for the player together with a network speed reading taken from /proc.
 * getTotalNetBytes finds the net/dev file of the process whose name contains mediaserver, caches
 * that path in netDevPath and, through readNetBytes, sums the received bytes for eth0 and wlan0.
 * Two runnables share one Handler: they are posted when the fragment is shown and removed when it
 * is hidden or destroyed, and progressUpdater is posted only while autoRefresh is true.
 */
package com.lorretec.live.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.Channel;
import com.lorretec.live.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

//流量
public class FragmentWaitProgress extends Fragment {

	private static final String TAG = FragmentWaitProgress.class.getSimpleName();
	private final String emptyValue = "";
	View rootView = null;
	private TextView percentText = null;
	private TextView loadRateText = null;
	ProgressBar progressBar = null;
	TextView speedText = null;
	TextView netSpeedText = null;
	TextView sourceInfoText = null;
	Channel currentChannel = null;
	Handler handler = new Handler();
	private boolean autoRefresh=true;
	int appUid=-1;
	private String procPath="/proc/";
	private String netDevPath=null;
	private String cachedName=null;

	Runnable speedUpdater = new WaitProgressShowTask(this);
	Runnable progressUpdater = new TrafficSpeedTask(this);

	/**
	 * Uses the cached path when it is set. Otherwise it reads the status file of each /proc entry
	 * that DirectoryFilter accepts until a Name line holds mediaserver, and returns -1 if no
	 * process matches. For example, "Name:\tmediaserver" splits on ':' into two parts, and the
	 * first token of the trimmed second part is "mediaserver".
	 */
	public long getTotalNetBytes(){
		long total = 0;
		if(netDevPath!=null && !"".equals(netDevPath)){
			total = this.readNetBytes(this.netDevPath);
		}else{
			File rootPath = new File(this.procPath);
			File[] pidArr = rootPath.listFiles(new DirectoryFilter(this));
			for (int i = 0; i < pidArr.length; i++) {
				File statusFile = new File(pidArr[i],"status");
				if(statusFile.isFile()&&statusFile.exists()){
					FileReader reader = null;
					BufferedReader buffer = null;
					try {
						reader = new FileReader(statusFile);
						buffer = new BufferedReader(reader);
						String line = "";
						while ((line = buffer.readLine()) != null) {
							if(line.contains("Name")){
								String[] split = line.trim().split(":");
								if(split!=null&&split.length==2){
									String[] pname = split[1].trim().split(" ");
									if(pname!=null&& pname.length>0){
										String name = pname[0];
										if(name.contains("mediaserver")){
											Log.i("Decodeurl", "name-->"+name);
											// Caching the path skips this scan on later calls
											// until readNetBytes finds the file gone.
											this.netDevPath = pidArr[i].toString()+"/net/dev";
											return this.readNetBytes(this.netDevPath);
										}
									}
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						IoUtils.closeQuietly(buffer);
					}
				}
			}
			total = -1L;
		}
		return total;
	}

	/**
	 * Adds, for each line naming eth0 or wlan0, the first number after the colon, which is the
	 * received byte count in the /proc/net/dev layout: "  eth0: 5000 40 0 ..." adds 5000. A
	 * missing file clears netDevPath so the next call scans /proc again, and read errors return
	 * -1.
	 */
	public long readNetBytes(String netDevPath){
		File netDev = new File(netDevPath);
		if(!netDev.exists()){
			this.netDevPath = null;
			return -1;
		}
		FileReader reader = null;
		BufferedReader buffer = null;
		long total=0;
		try {
			reader = new FileReader(netDev);
			buffer = new BufferedReader(reader);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				if(line.contains("eth0")||line.contains("wlan0")){
					String[] split = line.trim().split(":");
					if(split!=null&&split.length==2){
						String[] trafficArr = split[1].trim().split(" ");
						if(trafficArr!=null&&trafficArr.length>0){
							total += Long.parseLong(trafficArr[0]);
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			IoUtils.closeQuietly(buffer);
		}
		return total;
	}

	public void setAutoRefresh(boolean refresh){
		autoRefresh=refresh;
	}

	/**
	 * Clears the speed text, then posts progressUpdater after one second (only when autoRefresh is
	 * true) and speedUpdater after two. Only stopRefresh removes them, so two starts without a
	 * stop post each runnable twice.
	 */
	public void startRefresh()
	{
		this.netSpeedText.setText(this.emptyValue);
		if(autoRefresh){
			this.handler.postDelayed(this.progressUpdater, 1000L);
		}
		this.handler.postDelayed(this.speedUpdater, 2000L);
	}

	public void stopRefresh() {
		this.handler.removeCallbacks(this.speedUpdater);
		this.handler.removeCallbacks(this.progressUpdater);
	}

	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		this.rootView = inflater.inflate(R.layout.waitview, null);
		this.percentText = ((TextView)this.rootView.findViewById(R.id.percent));
		this.loadRateText = ((TextView)this.rootView.findViewById(R.id.load_rate));
		this.speedText = ((TextView)this.rootView.findViewById(R.id.txt_speed));
		this.netSpeedText = ((TextView)this.rootView.findViewById(R.id.net_speed));
		this.sourceInfoText = ((TextView)this.rootView.findViewById(R.id.source_info));
		this.progressBar = ((ProgressBar)this.rootView.findViewById(R.id.progress));
		// Read from the stored preference each time the view is created, which replaces any value
		// set earlier through setAutoRefresh.
		this.autoRefresh = AppPrefs.getNetSpeed(getActivity());
		try {
			// appUid stays -1 if the package lookup fails.
			this.appUid = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES).uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return this.rootView;
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Removes every pending runnable so none runs after the fragment is destroyed.
		this.handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			startRefresh();
		}else{
			stopRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
