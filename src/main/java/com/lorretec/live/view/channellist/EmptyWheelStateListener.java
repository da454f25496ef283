/*
 * Holds its owner; the class body defines no callbacks.
 */
package com.lorretec.live.view.channellist;

class EmptyWheelStateListener implements WheelStateListener {
	final ChannelListView owner;

	EmptyWheelStateListener(ChannelListView owner) {
		this.owner = owner;
	}
}
