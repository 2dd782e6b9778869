/*
 * Callback that receives an activity, a create flag, a UUID and a caller string.
 */
package com.apps.lifecycle;

import android.app.Activity;

import java.util.UUID;

public interface ActivityEventSink {
    void onActivityEvent(Activity activity, boolean create, UUID id, String caller);
}
