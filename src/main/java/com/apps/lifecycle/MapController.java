/*
 * Map view controller that takes a Context and a ViewGroup, receives Android-style lifecycle
 * callbacks, exposes its MapApi and creates a watermark BitmapProvider.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public interface MapController {
    void attachContext(Context context);
    void attachView(ViewGroup group);
    MapApi getMap();
    void onCreate(Bundle savedInstanceState);
    void onSaveInstanceState(Bundle out);
    void onDestroy();
    void onPause();
    void onResume();
    void onLowMemory();
    BitmapProvider createWatermark(Context context);
}
