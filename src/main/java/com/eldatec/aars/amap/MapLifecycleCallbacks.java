/*
 * Implements the map lifecycle callbacks and is annotated for the MapLifecycleListener API. Only
 * two callbacks act: onDestroy and onDetach. Every other callback, and setApiImplContext, does
 * nothing.
 */
package com.eldatec.aars.amap;

import android.os.Bundle;
import android.view.View;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapContainer;
import com.apps.lifecycle.MapLifecycleListener;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = MapLifecycleListener.class)
public class MapLifecycleCallbacks implements MapLifecycleListener, ApiImplContextSetter {
    public final Holder<View> viewRef = new Holder<>();

    public MapLifecycleCallbacks() {
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {

    }

    @Override
    public void onViewCreated(MapContainer mapContainer) {
    }

    @Override
    public void onCreate(MapContainer mapContainer, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(MapContainer mapContainer) {
    }

    @Override
    public void onResume(MapContainer mapContainer) {
    }

    @Override
    public void onPause(MapContainer mapContainer) {
    }

    @Override
    public void onSaveState(MapContainer mapContainer, Bundle outState) {
    }

    @Override
    public void onStop(MapContainer mapContainer) {

    }

    @Override
    public void onDestroy(MapContainer mapContainer) {
        // Clears the held view under the holder's own lock, so a reader that holds that lock sees
        // either the old view or null. Nothing in this class stores a view in the holder.
        synchronized (viewRef) {
            viewRef.set(null);
        }
    }

    @Override
    public void onDetach(MapContainer mapContainer) {
        // Calls getMap and discards its result.
        mapContainer.getMap();
    }

    @Override
    public void onHidden(MapContainer mapContainer) {
    }
}
