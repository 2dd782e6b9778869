/*
 * Base list adapter for ShapeMedia items; it hands the iterator and the list straight to
 * IteratorListAdapter, and subclasses supply the views.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.IteratorListAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public abstract class MediaAdapterBase extends IteratorListAdapter<ShapeMedia> {
    public MediaAdapterBase(Iterator<ShapeMedia> it, List<ShapeMedia> list) {
        super(it, list);
        Executors.newCachedThreadPool();
    }
}
