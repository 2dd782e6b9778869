/*
 * Registers the module's implementation classes: the constructor fills the inherited ClassPairMap
 * with add calls. Each call gives one API type followed by one or more classes registered under
 * it, such as GnssNavigator for TrackingController and GnssLocationManager for LocationService.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.GpsDirectionMapButton;
import com.apps.lifecycle.CompassMenuMapButton;
import com.apps.lifecycle.LocatorSatelliteMenuMapButton;
import com.apps.lifecycle.SpatialReferenceSetupMenuMapButton;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.TrackingController;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.RouteRecorder;
import com.apps.lifecycle.CrsManager;
import com.apps.lifecycle.ViewItem;
import com.apps.lifecycle.NavigatorMapButton;
import com.apps.lifecycle.GnssNavigatorOverlay;
import com.apps.lifecycle.SrsViewButton;
import com.apps.lifecycle.SrsmManagerMenuButton;
import com.apps.lifecycle.SpatialReferenceSystemTable;
import com.apps.lifecycle.CoordinateConversionButton;
import com.apps.lifecycle.CoordinateConversionViewButton;
import com.apps.lifecycle.CrsManagerImpl;
import com.dranotix.android.gnss.ApiImplBundle;

public class ImplRegistry extends ClassPairMap {
    public ImplRegistry() {
        add(TrackingController.class, GnssNavigator.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(CrsManager.class, CrsManagerImpl.class);
        add(CoordinateTransformer.class, CrsResolver.class);
        // Three schema tables share the EntitySchema key in one call.
        add(EntitySchema.class, TrackTable.class, SpatialReferenceSystemTable.class, TrackPointTable.class);
        // ViewItem and InfoWindow each take several button classes in a single call.
        add(ViewItem.class, SrsmManagerMenuButton.class, LocatorSatelliteMenuMapButton.class, SpatialReferenceSetupMenuMapButton.class, CoordinateConversionButton.class, CompassMenuMapButton.class);
        add(InfoWindow.class, NavigatorMapButton.class, CoordinateConversionViewButton.class, SrsViewButton.class, GpsDirectionMapButton.class);
        add(RouteRecorder.class, TrackRecorder.class);
        add(MapLifecycle.class, GnssNavigatorOverlay.class, TrackLayer.class);
        // Matches the LocationService named in GnssLocationManager's MenuButtonInfo annotation;
        // changing one without the other would register the manager under a different API than the
        // one it declares.
        add(LocationService.class, GnssLocationManager.class);
    }
}
