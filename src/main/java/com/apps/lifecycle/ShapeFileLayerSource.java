/*
 * Supplies the single ShapeFileLayer for one shapefile URL and holds it only weakly. getAll
 * returns the same layer while something else keeps it alive. Once the layer has been collected,
 * it builds a fresh one with new style and data-set state.
 */
package com.apps.lifecycle;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;

public class ShapeFileLayerSource implements ResourceSet {
    public WeakReference<ShapeFileLayer> cachedLayer = null;
    public final ApiImplContext context;
    public final URL url;

    public ShapeFileLayerSource(ApiImplContext apiImplContext, URL url) {
        this.context = apiImplContext;
        this.url = url;
    }

    @Override
    public Iterable<Resource> getAll() {
        WeakReference<ShapeFileLayer> weakReference = this.cachedLayer;
        Resource sw = weakReference == null ? null : weakReference.get();
        if (sw != null) {
            return Collections.singletonList(sw);
        }
        ShapeFileLayer shapefileLayer = new ShapeFileLayer(this.context, this.url);
        this.cachedLayer = new WeakReference<>(shapefileLayer);
        return Collections.singletonList(shapefileLayer);
    }

    @Override
    public String getUri() {
        return this.url.toString();
    }
}
