/*
 * Serves collection modes by id and tells registered observers when features change. getMode reads
 * the mode list while holding that list's own monitor. notifyFeaturesChanged calls observers from
 * a copy of the observer list. The context arrives through setApiImplContext and is read only when
 * an observer throws, to decide whether to log.
 */
package com.eldatec.aars.gis;

import android.database.Observable;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.CollectionMode;
import com.apps.lifecycle.CollectionModeFactory;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.Labeled;
import com.apps.lifecycle.MenuButtonInfo;

import java.util.ArrayList;
import java.util.List;

@MenuButtonInfo(api = CollectionModeFactory.class)
public class FeatureCollectorManager extends Observable<CollectionModeFactory.Callback> implements CollectionModeFactory, ApiImplContextSetter {
    public ApiImplContext context;
    public final List<Labeled> features = new ArrayList<>();
    public final List<CollectionMode> layers = new ArrayList<>();
    public final Holder<CollectionMode> fallbackLayer = new Holder<>();

    /**
     * A null name returns whatever the fallback holder contains. Otherwise the first mode whose id
     * equals the name wins, and no match gives null.
     */
    @Override
    public CollectionMode getMode(String name) {
        if(name == null) {
            return fallbackLayer.get();
        }
        synchronized (layers) {
            for(CollectionMode layerSet : layers) {
                if (name.equals(layerSet.getId())) {
                    return layerSet;
                }
            }
        }
        return null;
    }
    private int compareLabels(Labeled p1, Labeled p2) {
        String s1 = context.getString(p1.getLabel());
        String s2 = context.getString(p2.getLabel());
        if (s1 != null) {
            return s2 != null ? s1.compareTo(s2) : 1;
        }
        return s2 != null ? -1 : 0;
    }
    public void notifyFeaturesChanged() {
        List<Callback> observers;
        // Copying under the lock means the lock is not held while callbacks run. An observer can
        // therefore register or unregister from inside onComplete without disturbing this loop.
        synchronized (mObservers) {
            observers = new ArrayList<>(mObservers);
        }
        for (Callback mObserver : observers) {
            try {
                mObserver.onComplete();
            } catch (Exception e) {
                if (context.isDebugEnabled()) {
                    context.logError("FeatureCollectorManager", e);
                }
            }
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
    }
}
