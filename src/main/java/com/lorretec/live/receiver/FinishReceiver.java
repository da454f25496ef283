package com.lorretec.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes a screen when the finish broadcast arrives; subclasses say how in onFinish.
 */
public abstract class FinishReceiver extends BroadcastReceiver {

    public static final String ACTION_FINISH = "com.lorretec.live.finish";

    public FinishReceiver register(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_FINISH));
        return this;
    }

    protected abstract void onFinish(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FINISH.equals(intent.getAction())) {
            onFinish(context, intent);
        }
    }
}
