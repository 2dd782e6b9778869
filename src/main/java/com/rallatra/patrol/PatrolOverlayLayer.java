/*
 * Supplies map overlays for patrol measurements. Each producer request yields an OverlayDrawTask
 * that runs a query and turns each measurement's line geometry into a polyline plus an optional
 * text label at its centroid. Items already cached under a measurement's sync id are not rebuilt
 * but restamped with the current draw timestamp. The exhausted flag from the base class stops
 * production until setMap clears it.
 */
package com.rallatra.patrol;

import android.util.SparseArray;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.CachedDataSource;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.PolylineOverlay;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;

@ApiImpl(api=MapLifecycle.class)
public class PatrolOverlayLayer extends CachedDataSource<PatrolMeasurement> {
    public PatrolOverlayLayer() {
        super(PatrolMeasurement.class);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext apiContext, TileCache cache, Projection2 projection, long timestamp) {
        // No producer is made while the layer is exhausted; setMap clears the flag when a map is
        // set.
        if (this.exhausted) {
            return null;
        }
        Query query = this.apiContext.getService(Query.class);
        // A missing Query service also yields no producer.
        return (query == null) ? null : new OverlayDrawTask(apiContext, query, cache, projection, timestamp);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        this.exhausted = false;
    }

    public static class LabelOverlayItem extends AbstractTextOverlay {
        public LabelOverlayItem(Point point, String text, Projection2 projection, long timestamp) {
            super(point, text, projection, timestamp);
        }

        @Override
        public int getAlignY() {
            return 2;
        }
    }

    public static class GeometryOverlayItem extends PolylineOverlay {
        public GeometryOverlayItem(LineString geometry, Projection2 projection, long timestamp) {
            super(geometry, projection, timestamp);
        }
    }

    public class OverlayDrawTask extends PagedFetch {
        public OverlayDrawTask(ApiImplContext apiContext, Query query, TileCache cache, Projection2 projection, long timestamp) {
            super(apiContext, query, cache, projection, timestamp);
        }

        @Override
        public<T> void add(T value) {
            if(value instanceof PatrolMeasurement) {
                PatrolMeasurement item = (PatrolMeasurement)value;
                // Cached items are keyed by the measurement's syncId, so a record's overlays are
                // built once and then reused across draws.
                SparseArray<RecyclableItem> items = this.cache.out(item.syncId);
                if(items == null) {
                    // Measurements without geometry add nothing.
                    LineString eo = item.geometry;
                    if(eo != null) {
                        items = new SparseArray<>();
                        // Index 0 always holds the polyline and index 1 the label, which is added
                        // only for a non-empty recordNo.
                        items.append(0, new GeometryOverlayItem(eo, this.projection, this.timestamp));
                        String recordNo = item.recordNo;
                        if((recordNo != null) && !recordNo.isEmpty()) {
                            items.append(1, new LabelOverlayItem(eo.getCentroid(), recordNo, this.projection, this.timestamp));
                        }
                        this.flushItems(items);
                    }
                } else for(int ix = 0, nx = items.size(); ix < nx; ix++) {
                    // Reused items get the current timestamp through setId, which ties them to
                    // this draw.
                    items.valueAt(ix).setId(this.timestamp);
                }
            }
        }

        @Override
        public boolean accepts(Object overlayItem) {
            return false;
        }
    }
}
