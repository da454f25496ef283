/*
 * Hides the ChannelBar once the delay set by showAndAutoHide has run out.
 */
package com.lorretec.live.view;

class HideChannelBarTask implements Runnable {
    final ChannelBar owner;

    HideChannelBarTask(ChannelBar bar) {
        owner = bar;
    }

    @Override
    public void run() {
        owner.hide();
    }
}
