/*
 * Listener for MapContainer lifecycle events: create, view creation, start, resume, pause, stop,
 * state saving, destroy, detach and hidden. Each callback is given the container the event
 * concerns.
 */
package com.apps.lifecycle;

import android.os.Bundle;

public interface MapLifecycleListener {



    void onResume(MapContainer mapContainer);

    void onCreate(MapContainer mapContainer, Bundle savedInstanceState);

    void onStart(MapContainer mapContainer);

    void onSaveState(MapContainer mapContainer, Bundle outState);

    void onStop(MapContainer mapContainer);

    void onDestroy(MapContainer mapContainer);

    void onPause(MapContainer mapContainer);

    void onDetach(MapContainer mapContainer);

    void onViewCreated(MapContainer mapContainer);

    void onHidden(MapContainer mapContainer);
}
