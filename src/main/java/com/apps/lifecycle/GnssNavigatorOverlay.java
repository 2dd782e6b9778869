/*
 * Draws a navigation overlay that follows the tracking controller's status: it starts or recycles
 * the map producer, and on status 16 it sends the current target point and a straight line from
 * the start position to that target into the running producer task. A single NavigatorRenderer,
 * created in newProducer and then reused, keeps each item type's drawables in the tile cache under
 * a key from makeKey, and flushes them when they are new or changed. The target icon is decoded
 * once in setMap into iconCache and shared with the renderer under that holder's lock.
 * getNavigator registers the listener when it first fetches the controller, and setApiImplContext
 * triggers that.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dranotix.android.gnss.R;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

@ApiImpl(api = MapLifecycle.class)
public class GnssNavigatorOverlay extends BaseMapProducer implements TrackingController.StatusListener {
    /**
     * Holds the decoded target icon; setMap and addPoint both lock on it.
     */
    public final Holder<Bitmap> iconCache;
    /**
     * Filled by getNavigator; read it through that method so that the listener gets registered.
     */
    public TrackingController navigator;
    /**
     * The one renderer that every newProducer call returns once it has been created.
     */
    public NavigatorRenderer lineRenderer;

    public GnssNavigatorOverlay() {
        this.iconCache = new Holder<Bitmap>();
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 2 starts the producer, 5 recycles it, 16 publishes the target and the path; other
        // codes are ignored.
        switch (status) {
            case 2: {
                this.start();
                break;
            }
            case 5: {
                this.recycle();
                break;
            }
            case 16: {
                Point start = this.getNavigator().getStartPosition();
                Point end = this.getNavigator().getEndPosition();
                // The point needs only the end position; its name comes from describe applied to
                // the controller's count.
                if (end != null) {
                    NavigatePointInfo pointInfo = new NavigatePointInfo();
                    pointInfo.setPoint(end);
                    pointInfo.setName(this.getNavigator().describe(this.getNavigator().getCount()));
                    // The producer lock is held while the task is read and fed; when there is no
                    // task, start() is called and this point is not added.
                    synchronized (this.producer) {
                        BaseMapProducer.ProducerTask task = this.producer.get();
                        if (task != null) {
                            task.producer.add(pointInfo);
                        } else {
                            this.start();
                        }
                    }
                }
                // The line runs straight from start to end, is built with the end point's
                // GeometryFactory, and is labelled with the speed truncated to an int plus a fixed
                // suffix.
                if (start != null && end != null) {
                    GeometryFactory factory = end.getFactory();
                    NavigateLineInfo lineInfo = new NavigateLineInfo();
                    lineInfo.setLine(factory.createLineString(new Coordinate[]{start.getCoordinate(), end.getCoordinate()}));
                    lineInfo.setName((int) this.getNavigator().getSpeed() + "\u7c73");
                    synchronized (this.producer) {
                        BaseMapProducer.ProducerTask task = this.producer.get();
                        if (task != null) {
                            task.producer.add(lineInfo);
                        } else {
                            this.start();
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public static class BitmapIconItem extends TitledOverlay {
        public final Bitmap icon;

        public BitmapIconItem(Point position, Bitmap icon, Projection2 proj, long id) {
            super(position, proj, id);
            this.icon = icon;
        }

        @Override
        public Bitmap getIcon() {
            return this.icon;
        }

        @Override
        public float getAnchorU() {
            // Anchor (0.5, 1) puts the icon's bottom centre on the point.
            return 0.5f;
        }

        @Override
        public float getAnchorV() {
            return 1.0f;
        }
    }

    public static class ColoredLineItem extends PolylineOverlay {
        public final float width;

        public ColoredLineItem(LineString line, Projection2 proj, long id, float width, int color) {
            super(line, proj, id);
            this.width = width;
            this.color = color;
        }

        public final int color;

        @Override
        public float getWidth() {
            return this.width;
        }

        @Override
        public int getColor() {
            return this.color;
        }
    }

    /**
     * Keys take the form type:name; the renderer's accepts matches on the GnssNavigator prefix.
     */
    public static String makeKey(String type, String name) {
        return type + ":" + name;
    }

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext apiContext, TileCache cache, Projection2 projection, long timestamp) {
        NavigatorRenderer navRenderer;
        // Once a renderer exists, later calls return it unchanged, and their cache, projection and
        // timestamp arguments are not used.
        if (this.lineRenderer != null) {
            navRenderer = this.lineRenderer;
        } else {
            navRenderer = new NavigatorRenderer(apiContext, cache, projection, timestamp);
        }
        this.lineRenderer = navRenderer;
        return this.lineRenderer;
    }

    public TrackingController getNavigator() {
        // Needs apiContext to be set; registers this overlay as a status listener on the call that
        // first fetches the controller.
        if (this.navigator == null) {
            this.navigator = this.apiContext.getApi(TrackingController.class);
            this.navigator.addStatusListener(this);
        }
        return this.navigator;
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
        this.getNavigator();
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        // Decoding happens only while the holder is empty. A failed decode leaves it null, so icon
        // items created later get a null bitmap until a later setMap succeeds.
        synchronized (this.iconCache) {
            if (this.iconCache.get() == null) {
                try {
                    this.iconCache.set(BitmapFactory.decodeResource(this.apiContext.getContext().getResources(), R.mipmap.ic_navigator_target_point));
                } catch (Exception e) {
                    // the target icon stays unset when it cannot be decoded
                }
            }
        }
    }

    public class NavigatorRenderer extends BaseMapProducer.BaseProducer {
        /**
         * Title of the line label currently drawn; one value shared by all line keys of this
         * renderer.
         */
        private String shownLineTitle;

        @Override
        public boolean hasMore() {
            return true;
        }

        /**
         * Claims only the cache keys that makeKey builds with the GnssNavigator type.
         */
        @Override
        public boolean accepts(Object object) {
            if (object instanceof String) {
                return ((String) object).startsWith("GnssNavigator");
            }
            return false;
        }

        public NavigatorRenderer(ApiImplContext apiContext, TileCache cache, Projection2 projection, long timestamp) {
            super(apiContext, cache, projection, timestamp);
        }

        public void addLine(NavigateLineInfo line) {
            // Lines with the default type share one key, so each update rewrites the same cached
            // entry: index 0 holds the red line and index 1 its label.
            String key = GnssNavigatorOverlay.makeKey("GnssNavigator", line.lineType);
            String lineTitle = line.getName();
            LineString lineGeometry = line.getLine();
            if (lineGeometry == null) {
                return;
            }
            SparseArray<RecyclableItem> lineItemList = this.cache.out(key);
            boolean changed = false;
            boolean pushUpdate = true;
            if (lineItemList == null) {
                lineItemList = new SparseArray<>();
                // Drawn at width 3.
                lineItemList.append(0, new ColoredLineItem(lineGeometry, this.projection, this.timestamp, 3, Color.RED));
                Point centroid = lineGeometry.getCentroid();
                lineItemList.append(1, new TextLabelItem(centroid, lineTitle, this.projection, this.timestamp));
                this.shownLineTitle = lineTitle;
                this.cache.put(key, lineItemList);
            } else {
                // valueAt takes an index, not a key, so this relies on keys 0 and 1 being the
                // lowest keys in the array.
                ColoredLineItem item = (ColoredLineItem) lineItemList.valueAt(0);
                // A change of geometry or of title replaces the label and triggers a redraw.
                if (!item.position.equals(lineGeometry)) {
                    item.setPosition(lineGeometry);
                    changed = true;
                }
                if (!TextUtils.equals(lineTitle, this.shownLineTitle)) {
                    changed = true;
                }
                // Colour and width are forced back to red and 3 without counting as a change.
                if (item.color != Color.RED) {
                    item.setColor(Color.RED);
                }
                float width = 3;
                if (item.width != width) {
                    ((PolylineOverlay) item).width = width;
                }
                // Every item that is kept is restamped with this renderer's timestamp.
                item.id = this.timestamp;
                TextLabelItem titleItem = (TextLabelItem) lineItemList.valueAt(1);
                if (changed) {
                    // The old label is recycled and parked at key 3, while a fresh label goes to
                    // key 1 on the new centroid.
                    titleItem.recycle();
                    lineItemList.append(3, titleItem);
                    lineItemList.append(1, new TextLabelItem(lineGeometry.getCentroid(), lineTitle, this.projection, this.timestamp));
                    this.shownLineTitle = lineTitle;
                }
                titleItem.id = this.timestamp;
                this.cache.put(key, lineItemList);
                pushUpdate = changed;
            }
            // New entries are always flushed; existing ones only when their geometry or title changed.
            if (pushUpdate) {
                this.flushItems(lineItemList);
            }
        }

        public void addPoint(NavigatePointInfo pointInfo) {
            BitmapIconItem iconItem;
            TextLabelItem labelItem;
            boolean pointChanged;
            Point pointGeometry = pointInfo.getPoint();
            String titleText = pointInfo.getName();
            String key = GnssNavigatorOverlay.makeKey("GnssNavigator", pointInfo.pointType);
            // Points share one cache key per pointType, so the target marker is updated in place
            // instead of being duplicated.
            SparseArray<RecyclableItem> sparseArray = this.cache.out(key);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                // The icon is read under the holder's lock and may be null if setMap has not
                // decoded it.
                synchronized (GnssNavigatorOverlay.this.iconCache) {
                    Bitmap b = GnssNavigatorOverlay.this.iconCache.get();
                    iconItem = new BitmapIconItem(pointGeometry, b, this.projection, this.timestamp);
                    sparseArray.append(0, iconItem);
                }
                labelItem = new TextLabelItem(pointGeometry, titleText, this.projection, this.timestamp);
                sparseArray.append(1, labelItem);
                this.cache.put(key, sparseArray);
                pointChanged = true;
            } else {
                pointChanged = false;
                iconItem = (BitmapIconItem) sparseArray.valueAt(0);
                // Only a move counts as a change and the label follows the icon; the label text is
                // set only when the entry is created.
                if (!iconItem.position.equals(pointGeometry)) {
                    iconItem.setPosition(pointGeometry);
                    pointChanged = true;
                }
                iconItem.id = this.timestamp;
                labelItem = (TextLabelItem) sparseArray.valueAt(1);
                if (pointChanged) {
                    labelItem.reposition(pointGeometry);
                }
                labelItem.id = this.timestamp;
                this.cache.put(key, sparseArray);
            }
            // Flushed only when the entry is created or has moved.
            if (pointChanged) {
                this.flushItems(sparseArray);
            }
        }

        @Override
        public <S> void add(S item) {
            // Any other item type is ignored.
            if (item instanceof NavigateLineInfo) {
                this.addLine((NavigateLineInfo) item);
            } else if (item instanceof NavigatePointInfo) {
                this.addPoint((NavigatePointInfo) item);
            }
        }
    }

    public static class TextLabelItem extends AbstractTextOverlay {
        public TextLabelItem(Point position, String title, Projection2 proj, long id) {
            super(position, title, proj, id);
        }

        @Override
        public int getAlignY() {
            return 0;
        }
    }

    public static class NavigatePointInfo {
        /**
         * pointType forms the cache key, so all points with the default type share one entry, as
         * lineType does for lines.
         */
        public String pointType = "NavigatePoint";
        public Point point;
        public String name;

        public void setPoint(Point point) {
            this.point = point;
        }

        public String getName() {
            return this.name;
        }

        public Point getPoint() {
            return this.point;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class NavigateLineInfo {
        public String lineType = "NavigateLine";
        public LineString line;
        public String name;

        public void setLine(LineString line) {
            this.line = line;
        }

        public String getName() {
            return this.name;
        }

        public LineString getLine() {
            return this.line;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
