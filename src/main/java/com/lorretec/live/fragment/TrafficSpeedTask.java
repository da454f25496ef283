package com.lorretec.live.fragment;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.format.Formatter;

/**
 * The first run only records the starting bytes and time, which are also the first sample. Later
 * runs, each 1 second apart, compute the current speed since the last sample.
 */
class TrafficSpeedTask implements Runnable{
	long startTime;
	long startBytes;
	long lastTime;
	long lastBytes;
	
	final FragmentWaitProgress progress;

	TrafficSpeedTask(FragmentWaitProgress progress) {
		this.progress = progress;
	}

	@Override
	public void run() {
		if(!progress.getActivity().isFinishing()) {
			long totalBytes = -1;
			long time = -1;
			
			if(startTime < 1) {
				//start
				startBytes = progress.getTotalNetBytes() + TrafficStats.getUidRxBytes(progress.appUid);
				startTime = SystemClock.uptimeMillis();
				lastBytes = startBytes;
				lastTime = startTime;
				progress.handler.postDelayed(this, 1000);
			} else {
				if (totalBytes < 0) {
					totalBytes = progress.getTotalNetBytes();
					totalBytes += TrafficStats.getUidRxBytes(progress.appUid);
					time = SystemClock.uptimeMillis();
				}
				
				// Bytes are scaled by 1000 before dividing by the milliseconds, so 1500 bytes over
				// 1000 ms gives 1500 bytes per second.
				double speed = (totalBytes - lastBytes) * 1000 / (time - lastTime);
				double averageSpeed = (totalBytes - startBytes) * 1000 / (time - startTime);
				lastBytes = totalBytes;
				lastTime = time;

				long speedFix = (long)Math.floor(speed);
				long averageSpeedFix = (long)Math.floor(averageSpeed);
				if(speedFix < 0)   {
					speedFix = 0;
				}

				final LiveViewFragment fragment = (LiveViewFragment)progress.getFragmentManager().findFragmentByTag("liveViewFragment");
				if(fragment != null) {
					progress.currentChannel = fragment.getChannel();

					if(progress.currentChannel != null) {
						final int size = progress.currentChannel.getChannelList().size();
						final int index = progress.currentChannel.getSortIndex();
						// The source number shown starts at 1, while the sort index starts at 0.
						progress.sourceInfoText.setText(String.format("源【%s/%s】 ",index+1,size));
						progress.netSpeedText.setText(Formatter.formatFileSize(progress.speedText.getContext(), speedFix));
					}
				}

				progress.handler.postDelayed(this, 1000);
			}
		}
	}
}
