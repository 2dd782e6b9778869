/*
 * Supplies no-op defaults for the view hide, show and click callbacks, so subclasses override only
 * the events they handle.
 */
package com.apps.lifecycle;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Empty default implementations of the view callbacks.
 *
 * @see ViewItem
 */
public abstract class AbstractViewListenerFragment extends AbstractApiFragment implements ViewItem, ApiImplContextSetter {
    @Override
    public void onViewHide(Fragment container, View v) {
    }

    @Override
    public void onViewShow(Fragment container, View v) {
    }

    @Override
    public void onViewClick(Fragment container, View v) {
    }

    public boolean onViewLongClick(Fragment container, View v) {
        // The default is false for items that do not handle long clicks.
        return false;
    }

}
