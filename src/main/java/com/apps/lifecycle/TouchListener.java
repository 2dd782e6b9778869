/*
 * Receives Android MotionEvent touches.
 */
package com.apps.lifecycle;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent motionEvent);
}
