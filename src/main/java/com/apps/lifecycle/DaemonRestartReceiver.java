package com.apps.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by a running {@link DaemonService} for ACTION_TIME_TICK: once a minute it starts that
 * service again, which only reaches onStartCommand while the service is alive and brings it back
 * when it was stopped.
 */
public class DaemonRestartReceiver extends BroadcastReceiver {
    public final Class<? extends DaemonService> serviceClass;

    public DaemonRestartReceiver(Class<? extends DaemonService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            DaemonService.startServiceCompat(context, serviceClass);
        }
    }
}
