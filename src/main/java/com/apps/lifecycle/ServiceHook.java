/*
 * Hook into an Android Service's create, start-command and destroy callbacks, each given the
 * service.
 */
package com.apps.lifecycle;

import android.app.Service;
import android.content.Intent;

public interface ServiceHook {
    void onCreate(Service service);
    void onDestroy(Service service);
    void onStartCommand(Service service, Intent intent, int flags, int startId);
}
