/*
 * Group of overlays whose registered listeners are told of selection. Overlays can be added,
 * cleared or listed in full or by visibility, and the group can be enabled.
 */
package com.apps.lifecycle;

import java.util.Collection;

public interface OverlayGroup2 extends ObserverRegistry<OverlayGroup2.OverlayListener> {

    void addOverlay(Overlay overlay);

    void setEnabled(boolean r);

    void clear();

    Collection<? extends Overlay> getOverlays();

    interface OverlayListener{
        void onOverlaySelected(Overlay overlay);
    }

    Collection<? extends Overlay> getVisibleOverlays();

    boolean isEmpty();
}
