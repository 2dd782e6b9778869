/*
 * Lifecycle commands for a map data component, implemented by BaseMapProducer.
 */
package com.apps.lifecycle;

public interface MapLifecycle {
    void load();
    void attach(MapContainer map);
    void setMap(MapController map);
    void pause();
    void recycle();
    void start();
    void stop();
}
