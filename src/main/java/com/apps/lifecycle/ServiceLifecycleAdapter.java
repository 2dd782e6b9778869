/*
 * Gives every ServiceHook callback an empty body, so a subclass overrides only the lifecycle
 * events it handles.
 */
package com.apps.lifecycle;

import android.app.Service;
import android.content.Intent;

public abstract class ServiceLifecycleAdapter implements ServiceHook {

    @Override
    public void onCreate(Service service) {
        //nothing
    }

    @Override
    public void onStartCommand(Service service, Intent intent, int flags, int startId) {
        //nothing
    }

    @Override
    public void onDestroy(Service service) {
        //nothing
    }
}
