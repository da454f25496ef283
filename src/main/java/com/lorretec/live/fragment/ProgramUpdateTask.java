/*
 * Copies the times, names and progress parsed by parseEpg into the bar's views. parseEpg posts it
 * to the main looper, so the views are only touched there.
 */
package com.lorretec.live.fragment;

class ProgramUpdateTask implements Runnable{
	final ChannelBarFragment fragment;

	ProgramUpdateTask(ChannelBarFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.curStartEndText.setText(fragment.curStartTime);
		fragment.nextStartEndText.setText(fragment.nextStartTime);
		fragment.curProgramText.setText(fragment.curProgramName);
		fragment.nextProgramText.setText(fragment.nextProgramName);
		fragment.progressBar.setProgress(fragment.progressValue);
	}
}
