package com.eldatec.aars.app;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.MapViewSelectorButton;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.android.app.ApiImplBundle;

/**
 * Pairs each API type with its implementation class; CoordinateFormatter is the ValueFormatter
 * registered here, ToastNoticeChecker the ResourceChecker.
 */
public class ApiImplRegistry extends ClassPairMap {
    public ApiImplRegistry() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(InfoWindow.class, MapViewSelectorButton.class);
        add(ValueFormatter.class, CoordinateFormatter.class);
        add(ResourceChecker.class, ToastNoticeChecker.class);
    }
}
