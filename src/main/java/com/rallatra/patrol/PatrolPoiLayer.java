/*
 * Renders each PatrolPoi from the layer's data source as a map icon, plus a text label when the
 * POI has a description. newProducer builds a render task only while loaded is false. The task
 * walks the POIs in ascending timestamp order, one per hasMore call, and sets loaded once the
 * iterator is empty, so later calls get null until setMap resets the flag. Drawing items are
 * reused from the tile cache by syncId, and all icon overlays share one bitmap decoded on first
 * request.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TitledOverlay;
import com.dranotix.android.patrol.R;

import java.util.Iterator;

@MenuButtonInfo(api = MapLifecycle.class)
/**
 * 【巡检POI图层】
 * 从PatrolPoi表加载数据并渲染为地图图标与文字
 */
public class PatrolPoiLayer extends CachedDataSource<PatrolPoi> {

    /**
     * Set by the render task when it runs out of POIs and cleared by setMap; newProducer checks it
     * before building a task.
     */
    public boolean loaded = false;
    /** 图标缓存 */
    public final Holder<Bitmap> iconCache = new Holder<Bitmap>();

    public PatrolPoiLayer() {
        super(PatrolPoi.class);
    }

    /**
     * Returns null when there is no store, the data has already been loaded, or no query is
     * available. The query service comes from the apiContext field, and context only goes to the task.
     */
    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext context, TileCache cache, Projection2 projection, long timestamp) {
        PoiRenderTask task = null;
        EntityStore<PatrolPoi> store = getDataSource();
        if (store != null && !loaded) {
            Query query = apiContext.getService(Query.class);
            if (query != null) { // 按时间升序查询巡检POI数据
                query = query.orderBy("timestamp", Query.Order.Direction.ASC);
                // The iterator is handed to the task unread, and each hasMore call consumes one
                // element.
                Iterator<PatrolPoi> items = store.get(query);
                task = new PoiRenderTask(context, items, cache, projection, timestamp);
            }
        }
        return task;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        // Also supplies the Query service for newProducer and the resources getIcon decodes from.
        this.apiContext = apiContext;
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        loaded = false; // 切换地图后，需重新加载
    }

    /**
     * 获取巡检POI图标：从resource中加载
     * @return Bitmap: 巡检POI图标
     */
    public Bitmap getIcon() {
        // Decoding happens under the iconCache lock, so concurrent callers decode at most once.
        // With no apiContext the result is null and nothing is cached, so a later call tries
        // again.
        synchronized (iconCache) {
            Bitmap bitmap = iconCache.get();
            if (bitmap == null && this.apiContext != null) { // 若尚未缓存
                bitmap = BitmapFactory.decodeResource(this.apiContext.getContext().getResources(), R.drawable.patrol_poi_map_overlay);
                iconCache.set(bitmap);
            }
            return bitmap;
        }
    }

    @Override
    public void stop() {
        // Only delegates to the superclass.
        super.stop();
    }

    /**
     * 【POI渲染任务】
     * 继承BaseProducer，遍历PatrolPoi数据集，为每个POI生成图标层(PoiIconOverlay)与文字层(PoiLabelOverlay)
     */
    public class PoiRenderTask extends BaseMapProducer.BaseProducer {
        /**
         * Consumed one element per hasMore call and never restarted.
         */
        public final Iterator<PatrolPoi> items;

        public PoiRenderTask(ApiImplContext context, Iterator<PatrolPoi> items, TileCache cache, Projection2 projection, long timestamp)
        {
            super(context, cache, projection, timestamp);
            this.items = items;
        }

        @Override
        public <T> void add(T object)
        {
            // Objects other than PatrolPoi are ignored.
            if (object instanceof PatrolPoi) { // 巡检POI数据
                PatrolPoi poi = (PatrolPoi)object;
                // On a cache hit no overlays are created; each cached item is stamped with this
                // pass's timestamp. On a miss, slot 0 holds the icon and slot 1 the label (only
                // for a non-empty description), and the new list goes to flushItems.
                SparseArray<RecyclableItem> result = this.cache.out(poi.syncId); // result：绘制项列表
                if (result == null) { // 未命中，新建绘制项列表
                    result = new SparseArray();
                    result.append(0, new PoiIconOverlay(poi.location, this.projection, this.timestamp));
                    String text = poi.getDescription();
                    if (text != null && !text.isEmpty()) {
                        result.append(1, new PoiLabelOverlay(poi.location, text, this.projection, this.timestamp));
                    }
                    flushItems(result);
                } else {
                    for (int n = 0, size = result.size(); n < size; n ++) {
                        result.valueAt(n).setId(this.timestamp);
                    }
                }
            }
        }

        @Override
        public boolean accepts(Object object) {
            return false;
        }

        @Override
        public boolean hasMore()
        {
            // Returns true only when the iterator is exhausted, marking the layer loaded.
            // Otherwise it renders one POI and returns false.
            if (!this.items.hasNext()) {
                PatrolPoiLayer.this.loaded = true;
                return true;
            }
            add(this.items.next());
            return false;
        }
    }

    /**
     * 巡检POI图标
     */
    public class PoiIconOverlay extends TitledOverlay {

        public PoiIconOverlay(Point location, Projection2 projection2, long timestamp)
        {
            super(location, projection2, timestamp);
        }

        @Override
        public float getAnchorU() {
            // Anchor fractions: the horizontal middle (0.5) and the bottom edge (1.0) of the icon
            // sit on the location.
            return 0.5F;
        }
        @Override
        public float getAnchorV() {
            return 1.0F;
        }

        @Override
        public Bitmap getIcon() {
            // Delegates to the layer, so every icon uses the same cached bitmap.
            return PatrolPoiLayer.this.getIcon();
        }
    }

    /**
     * Static, so it holds no reference to the layer.
     */
    public static class PoiLabelOverlay extends AbstractTextOverlay {

        public PoiLabelOverlay(Point location, String description, Projection2 projection2, long timestamp)
        {
            super(location, description, projection2, timestamp);
        }

        /**
         * Y轴对齐方式
         */
        @Override
        public int getAlignY() { return 6; }
    }
}
