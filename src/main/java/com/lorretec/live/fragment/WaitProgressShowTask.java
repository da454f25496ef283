/*
 * Makes the wait overlay and its spinner visible unless the activity is finishing. The root view
 * is shown only when hidden, while the spinner is set visible on every run.
 */
package com.lorretec.live.fragment;

import android.view.View;

class WaitProgressShowTask implements Runnable{
	final FragmentWaitProgress progress;

	WaitProgressShowTask(FragmentWaitProgress progress) {
		this.progress = progress;
	}
	
	@Override
	public void run() {
		if(!progress.getActivity().isFinishing()) {
			if(progress.rootView.getVisibility() != View.VISIBLE) {
				progress.progressBar.setVisibility(View.VISIBLE);
				progress.rootView.setVisibility(View.VISIBLE);
			}
			progress.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
