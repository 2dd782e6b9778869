/*
 * Builds tile region providers for overlays and caches one per overlay through weak references. A
 * provider is reused while something else still holds it and rebuilt after it is collected. The
 * provider class follows the overlay's type, checked in the order NestedOverlay, SubtitledOverlay,
 * OverlayItem; any other overlay gets null. setApiImplContext must run first, because createRegion
 * resolves its services through the context.
 */
package com.eldatec.aars.amap;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.NestedOverlay;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.OverlayItem;
import com.apps.lifecycle.RegionRequest;
import com.apps.lifecycle.SubtitledOverlay;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@MenuButtonInfo(api = OverlayFactory.class)
public class TileOverlayFactory implements OverlayFactory, ApiImplContextSetter {
    /**
     * Keyed by the overlay's equals and hashCode. Entries are never removed, and a collected
     * provider only leaves a cleared reference.
     */
    public final Map<Overlay, WeakReference<RegionRequest>> providerCache = new HashMap<>();
    public ApiImplContext apiContext;
    public DatabaseResolver settings;

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        apiContext = apiImplContext;
    }

    @Override
    public RegionRequest createRegion(Overlay overlay) {
        if (settings == null) settings = apiContext.getApi(DatabaseResolver.class);
        synchronized (providerCache) {
            RegionRequest region;
            WeakReference<RegionRequest> result = providerCache.get(overlay);
            if (result != null) {
                region = result.get();
            } else {
                region = null;
            }
            // A null region covers both a missing entry and a provider that has been collected.
            if (region == null) {
                FileStore fileStore = apiContext.getApi(FileStore.class);
                if (overlay instanceof NestedOverlay) {
                    region = new WmsTileProvider(fileStore, (NestedOverlay) overlay);
                } else if (overlay instanceof SubtitledOverlay) {
                    region = new TemplateTileProvider(fileStore, (SubtitledOverlay) overlay);
                } else if (overlay instanceof OverlayItem) {
                    region = new GoogleTileSource(fileStore, (OverlayItem) overlay);
                }
            }
            if (region != null) {
                // A newly built region replaces the entry. A region found in the cache is stored
                // again under a new reference.
                providerCache.put(overlay, new WeakReference<>(region));
            }
            return region;
        }
    }
}
