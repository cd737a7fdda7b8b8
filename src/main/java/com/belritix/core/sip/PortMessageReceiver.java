package com.belritix.core.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the registration and call changes that PortSipService broadcasts and hands them to
 * the resumed activity.
 */
public class PortMessageReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void OnBroadcastReceiver(Intent intent);
    }

    /**
     * Set while the activity is resumed, null otherwise: the changes are then dropped.
     */
    public BroadcastListener activityBroadcastReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the intent is dropped, not queued. onReceive runs on the main thread,
        // so the listener must return quickly.
        if (activityBroadcastReceiver != null) {
            activityBroadcastReceiver.OnBroadcastReceiver(intent);
        }
    }
}
