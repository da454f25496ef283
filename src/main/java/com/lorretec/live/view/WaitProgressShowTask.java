/*
 * Run 2000 ms after WaitProgressView is asked to show; it reveals the spinner and root together
 * unless the root is already visible.
 */
package com.lorretec.live.view;

import android.view.View;

class WaitProgressShowTask implements Runnable {
    final WaitProgressView owner;

    WaitProgressShowTask(WaitProgressView view) {
        owner = view;
    }

    @Override
    public void run() {
        if (owner.rootView.getVisibility() != View.VISIBLE) {
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.rootView.setVisibility(View.VISIBLE);
        }

    }
}
