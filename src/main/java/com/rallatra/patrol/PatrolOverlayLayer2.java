/*
 * Draws PatrolResource records on a map as an icon, plus a text label for each record that has a
 * non-empty name. newProducer queries the data source newest sync first and wraps the result in an
 * OverlayFeatureCursor. Each hasMore call takes one record and builds its overlays, or reuses
 * those cached under its syncId. Once the records run out, the shared finished flag makes
 * newProducer return null until setMap clears it. The icon bitmap is decoded once and shared
 * through iconCache.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.TitledOverlay;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Holder;
import com.dranotix.android.patrol.R;

import java.util.Iterator;

@MenuButtonInfo(api = MapLifecycle.class)
public class PatrolOverlayLayer2 extends CachedDataSource<PatrolResource> {
    /**
     * Locked in getIconBitmap; holds the decoded icon so every IconOverlay draws the same Bitmap.
     */
    public final Holder<Bitmap> iconCache = new Holder<>();
    public boolean finished = false;
    
    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext context, TileCache cache, Projection2 projection, long id) {
        // Stays null when already finished, when there is no data source, or when the context
        // supplies no Query service.
        OverlayFeatureCursor c = null;
        if (!finished) {
            EntityStore<PatrolResource> dataSource = getDataSource();
            if (dataSource != null) {
                Query q = apiContext.getService(Query.class);
                if (q != null) {
                    // Records with the newest sync values get their overlays built first.
                    q.orderBy("sync", Query.Order.Direction.DESC);
                    c = new OverlayFeatureCursor(context, dataSource.get(q), cache, projection, id);
                }
            }
        }
        return c;
    }
    public class OverlayFeatureCursor extends BaseMapProducer.BaseProducer {
        public final Iterator<PatrolResource> features;
		@Override
		public boolean accepts(Object position) {
			// Reports every position as not accepted, whatever is passed.
			return false;
		}
        public OverlayFeatureCursor(ApiImplContext context, Iterator<PatrolResource> features, TileCache cache, Projection2 projection, long id) {
            super(context, cache, projection, id);
            this.features = features;
        }
        
        @Override
        public <T> void add(T entity) {
        	if (entity instanceof PatrolResource) {
            	PatrolResource feature = (PatrolResource) entity;
                // A null result means no overlays are cached for this syncId yet, so new ones are
                // built.
                SparseArray<RecyclableItem> overlays = cache.out(feature.syncId);
                if (overlays == null) {
                    overlays = new SparseArray<>();
                    // The icon takes position 0 and the label, when present, position 1.
                    int overlayPosition = 0;
                    IconOverlay o = new IconOverlay(feature.owner, projection, timestamp);
                    overlays.append(overlayPosition, o);
                    overlayPosition++;
                    String label = feature.name;
                    if (label != null && !label.isEmpty()) {
                        // Flag 0x200 is set on the icon together with its title, only when a label
                        // exists.
                        o.flags |= 0x200;
                        o.title = label;
                        LabelOverlay text = new LabelOverlay(feature.owner, label, projection, timestamp);
                        overlays.append(overlayPosition, text);
                        overlayPosition++;
                    }
                    flushItems(overlays);
                } else {
                    // Already cached: only move the overlays to the current request
                    for (int i = 0, l = overlays.size(); i < l; i++) {
                        overlays.valueAt(i).setId(timestamp);
                    }
                }
            }
        }
        @Override
        public boolean hasMore() {
            // Handles one record per call and returns false, returning true only once none remain,
            // so callers keep calling until true. add ignores anything that is not a
            // PatrolResource.
            if (features.hasNext()) {
                add(features.next());
            } else {
                finished = true;
                return true;
            }
            return false;
        }
    }
    public static class LabelOverlay extends AbstractTextOverlay {
        public LabelOverlay(Point position, String title, Projection2 projection, long id) {
            super(position, title, projection, id);
        }
        @Override
        public int getAlignY() {
            return 6;
        }
    }
    public class IconOverlay extends TitledOverlay {
        public IconOverlay(Point position, Projection2 projection, long id) {
            super(position, projection, id);
        }
        @Override
        public Bitmap getIcon() {
            return getIconBitmap();
        }
        @Override
        public float getAnchorU() {
            return 0.5f;
        }
        @Override
        public float getAnchorV() {
            return 1.0f;
        }
    }

    public PatrolOverlayLayer2() {
        super(PatrolResource.class);
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
    	this.apiContext = context;
    }
    
    @Override
    public void setMap(MapController map) {
    	this.map = map;
    	// Clearing finished lets newProducer build cursors again for the new map.
    	this.finished = false;
    }
    
    public Bitmap getIconBitmap() {
        Bitmap b;
        synchronized (iconCache) {
            b = iconCache.get();
            // With no context yet this returns null and caches nothing, so a later call retries
            // the decode.
            if (b == null && apiContext != null) {
                b = BitmapFactory.decodeResource(apiContext.getContext().getResources(), R.drawable.patrol_resource_map_overlay);
                iconCache.set(b);
            }
        }
        return b;
    }
	@Override
	public void stop() {
		super.stop();
	}
	
}
