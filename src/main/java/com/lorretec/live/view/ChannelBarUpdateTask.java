/*
 * Copies the programme times, titles and progress set by ChannelBar.parseEpg into the strip's
 * views; parseEpg posts it to the main looper so these writes run on the UI thread.
 */
package com.lorretec.live.view;

class ChannelBarUpdateTask implements Runnable {
    final ChannelBar owner;

    ChannelBarUpdateTask(ChannelBar bar) {
        owner = bar;
    }

    @Override
    public void run() {
        owner.currentProgramTimeView.setText(owner.currentProgramStart);
        owner.nextProgramTimeView.setText(owner.nextProgramStart);
        owner.currentProgramView.setText(owner.currentProgramTitle);
        owner.nextProgramView.setText(owner.nextProgramTitle);
        owner.progressBar.setProgress(owner.progress);
    }
}
