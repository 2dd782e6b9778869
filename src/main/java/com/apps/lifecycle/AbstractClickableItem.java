/*
 * Turns the MapContainer view callbacks into the Fragment-based ones by passing the container's
 * fragment, so subclasses handle both kinds of host in one place.
 */
package com.apps.lifecycle;

import android.view.View;

/**
 * Forwards the container callbacks to the fragment callbacks.
 *
 * @see ViewItem
 */
public abstract class AbstractClickableItem extends AbstractViewListenerFragment
        implements ViewItem, InfoWindow, ApiImplContextSetter {
    @Override
    public void onViewHide(MapContainer container, View v) {
        onViewHide(container.getFragment(), v);
    }

    @Override
    public void onViewShow(MapContainer container, View v) {
        onViewShow(container.getFragment(), v);
    }

    @Override
    public void onViewClick(MapContainer container, View v) {
        onViewClick(container.getFragment(), v);
    }

    @Override
    public boolean onViewLongClick(MapContainer container, View v) {
        // The result comes from the Fragment overload, which returns false unless a subclass
        // overrides it.
        return onViewLongClick(container.getFragment(), v);
    }

}
