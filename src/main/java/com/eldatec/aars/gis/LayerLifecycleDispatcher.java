/*
 * Acts as one MapLifecycle that forwards load, attach, setMap, start, pause, stop and recycle to
 * each MapLifecycle resource found in the ResourceRegistry's sets. setApiImplContext first fills
 * the list from the sets the registry already holds, then subscribes to registry events. After
 * that, LOADED adds a set's lifecycle resources and UNLOAD removes and recycles them. The
 * lifecycles list is the shared state; each read and write of it holds its monitor.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.MapContainer;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Resource;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ResourceSet;

import java.util.ArrayList;
import java.util.List;

@MenuButtonInfo(api = MapLifecycle.class)
public class LayerLifecycleDispatcher implements MapLifecycle, ApiImplContextSetter {
    public ResourceRegistry layerManager;
    /**
     * Resources to forward to, in the order they were added. The forwarding loops also hold this
     * monitor, so a list change from another thread waits for a running broadcast to finish.
     */
    public List<MapLifecycle> lifecycles = new ArrayList<>();

    /**
     * LOADED adds a set's lifecycle resources, UNLOAD removes and recycles them, and CHANGED
     * leaves the list as it is.
     */
    private void onLayerEvent(ResourceSet source, ResourceSet.LoadState loadState) {
        switch (loadState) {
            case LOADED:
                registerLifecycles(source);
                break;
            case CHANGED:
                onLayerChanged(source);
                break;
            case UNLOAD:
                unregisterLifecycles(source);
                break;
        }
    }


    private void onLayerChanged(ResourceSet source) {
    }

    private void registerLifecycles(ResourceSet source) {
        if (source == null) return;
        for (Resource r : source.getAll()) {
            if (r instanceof MapLifecycle) {
                synchronized (lifecycles) {
                    lifecycles.add((MapLifecycle) r);
                }
            }
        }
    }

    /**
     * Each lifecycle resource is removed and then recycled while the lock is held, so it is
     * released as it leaves the list.
     */
    private void unregisterLifecycles(ResourceSet source) {
        if (source == null) return;
        for (Resource r : source.getAll()) {
            if (r instanceof MapLifecycle) {
                synchronized (lifecycles) {
                    lifecycles.remove(r);
                    ((MapLifecycle) r).recycle();
                }
            }
        }
    }

    @Override
    public void load() {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.load();
            }
        }
    }

    @Override
    public void attach(MapContainer mapContainer) {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.attach(mapContainer);
            }
        }
    }

    @Override
    public void setMap(MapController map) {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.setMap(map);
            }
        }
    }

    @Override
    public void pause() {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.pause();
            }
        }
    }

    @Override
    public void recycle() {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.recycle();
            }
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        layerManager = context.getApi(ResourceRegistry.class);
        // Sets already in the registry are picked up by this scan, because they produce no LOADED
        // event. LayerManager's restoreLayers, for example, fills its map without notifying. Null
        // sets are skipped.
        for (ResourceSet source : layerManager.getAll()) {
            if(source == null) {
                continue;
            }
            for (Resource r : source.getAll()) {
                if (r instanceof MapLifecycle) {
                    synchronized (lifecycles) {
                        lifecycles.add((MapLifecycle) r);
                    }
                }
            }
        }
        // From here on, registry events keep the list current.
        layerManager.registerObserver((source, loadState) -> onLayerEvent(source, loadState));
    }

    @Override
    public void start() {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.start();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lifecycles) {
            for (MapLifecycle lifecycle : lifecycles) {
                lifecycle.stop();
            }
        }
    }
}
