/*
 * Handles messages for FragmentNavigator through a weak reference, so a queued message does not
 * keep the navigator from being collected. Message 11 resets the navigator's resetFlag, and other
 * messages are ignored.
 */
package com.lorretec.live.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {
    private final WeakReference ownerRef;

    public WeakHandler(FragmentNavigator fragmentNavigator) {
        ownerRef = new WeakReference(fragmentNavigator);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference may already be cleared; message 11 then has no owner to reset.
        FragmentNavigator navigator = (FragmentNavigator)ownerRef.get();
        switch(msg.what) {
        case 11:
        	if (navigator != null) {
        		navigator.resetFlag = 0;
        	}
            break;
        default:
            break;
        }
    }

}
