/*
 * Map view button that moves the map container through the registered MapController
 * implementations, one step per click, wrapping from the last back to the first. It keeps a weak
 * reference to the last delegate it recorded, and notifies its observers whenever that delegate
 * changes. getBitmap draws the icon from that delegate's watermark, or uses a platform icon when
 * there is none. The button is authorized only when at least two implementations are registered.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.app.R;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

@ApiImplementation(api=MapViewButton.class, name="MapViewSelectorMapViewButton")
public class MapViewSelectorButton
extends ViewEventAdapter {
    /**
     * Held weakly so the button does not keep a replaced controller alive. It stays null until the
     * first refresh.
     */
    public WeakReference<MapController> currentMap = null;

    @Override
    public String getName() {
        return "MapViewSelectorMapViewButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.mbn_map_view_selector_tips);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.mbn_map_view_selector);
    }

    @Override
    public Bitmap getBitmap() {
        WeakReference<MapController> weakReference = this.currentMap;
        MapController mapController;
        BitmapProvider watermark;
        Bitmap bitmap;
        // The platform manage icon is used when no delegate is recorded, when it has been
        // collected, when it offers no watermark, or when the watermark has no bitmap.
        if (weakReference != null && (mapController = weakReference.get()) != null
                && (watermark = mapController.createWatermark(this.mApiImplContext.getContext())) != null) {
            bitmap = watermark.getBitmap();
        } else {
            bitmap = null;
        }
        return bitmap == null ? this.decodeResource(android.R.drawable.ic_menu_manage) : bitmap;
    }

    @Override
    public boolean isAuthorized() {
        if (!super.isAuthorized()) {
            return false;
        }
        Collection apiImpls = this.mApiImplContext.getApiImpls(MapController.class);
        // With fewer than two implementations there is nothing to switch to, so the button is not
        // authorized.
        return apiImpls != null && apiImpls.size() >= 2;
    }

    @Override
    public void onViewShow(MapContainer mapContainer, View view) {
        this.refreshSelection(mapContainer);
    }

    @Override
    public void onViewHide(MapContainer mapContainer, View view) {
    }

    @Override
    public void onViewClick(MapContainer mapContainer, View view) {
        MapController mapController = mapContainer.getDelegate();
        if (mapController == null) {
            return;
        }
        Class delegateClass = mapController.getClass();
        Collection apiImpls = this.mApiImplContext.getApiImpls(MapController.class);
        if (apiImpls != null && !apiImpls.isEmpty()) {
            // switch to the implementation after the current one, wrapping around
            Iterator iterator = apiImpls.iterator();
            // Consumes entries up to and including the one equal to the delegate's runtime class.
            // If none matches, the iterator ends up empty.
            while (iterator.hasNext() && !delegateClass.equals(iterator.next())) {
            }
            // An empty iterator means the current class was last or was not found, so selection
            // restarts from the first entry. Example with [A, B, C]: current C picks A, and
            // current B picks C.
            if (!iterator.hasNext()) {
                iterator = apiImpls.iterator();
            }
            if (iterator.hasNext()) {
                Class nextClass = (Class)iterator.next();
                // Skips a switch to the same class, as happens with a single matching entry.
                if (nextClass != null && !delegateClass.equals(nextClass)) {
                    mapContainer.setDelegateClass(nextClass);
                    this.refreshSelection(mapContainer);
                }
            }
        }
    }

    public void refreshSelection(MapContainer mapContainer) {
        WeakReference<MapController> weakReference = this.currentMap;
        MapController current = weakReference != null ? weakReference.get() : null;
        // Returns early when the delegate equals the recorded one, so observers hear only about an
        // actual change.
        if (mapContainer.getDelegate().equals(current)) {
            return;
        }
        this.currentMap = new WeakReference<MapController>(mapContainer.getDelegate());
        this.setChanged();
        this.notifyObservers();
    }
}
