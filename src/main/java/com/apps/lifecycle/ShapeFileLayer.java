/*
 * Renders the features of a shapefile as map overlays. The layer holds the style, loaded in setMap
 * from a ShpFileStyle record or from defaults, and a point icon shared through iconHolder.
 * newProducer hands out a ShapeDataSet, which opens the file filtered to the visible bounding box
 * in onStart and then turns one feature per hasMore call into point, line, polygon or label
 * graphics keyed in the tile cache. The geometry kind is latched from the first feature, and
 * reuseDataSet lets a fully read data set be handed out again until setMap resets it.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.eldatec.aars.amap.CrsLatLngBounds;
import com.eldatec.aars.amap.VisibleRegionInfo;
import com.eldatec.aars.gis.LayerManager;
import com.dranotix.android.gis.R;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.spatial.BBOX;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class ShapeFileLayer extends BaseMapProducer implements Resource {
    /**
     * Line width and colour are used for every part of a multi-line too. Colours are strings that
     * the graphics parse with ColorUtils.parseColor on every call.
     */
    public int lineWidth;
    public String lineColor;
    public int polygonStrokeWidth;
    public String polygonStrokeColor;
    public String polygonFillColor;
    public ShapeDataSet dataSet;
    /**
     * Guarded by its own lock. setMap fills it once, stop clears it and each PointGraphic reads
     * it, so getIcon can return null before setMap, after stop or when loading failed.
     */
    public final Holder<Bitmap> iconHolder = new Holder();
    /**
     * processNext sets this true once the iterator is exhausted or the geometry is unsupported,
     * and setMap sets it false. While it is true, newProducer returns the existing data set
     * instead of reading the file again.
     */
    public boolean reuseDataSet = false;
    /**
     * Attribute whose non-null value becomes a label beside each point; with null, no labels are
     * made.
     */
    public String labelField = null;
    /**
     * Icon used only while iconAssetPath is null.
     */
    public int iconResId = R.drawable.map_overlay_shape_point;
    /**
     * loadStyle sets this only when a style record exists; otherwise the earlier value stays.
     */
    public String iconAssetPath = null;
    public final URL shapeFileUrl;
    /**
     * Read by each PointGraphic on every call, so a later loadStyle also moves points that already
     * exist.
     */
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    /**
     * 0 until the first feature with a geometry is seen, then 1, 2, 3, 11, 21 or 31 for point,
     * line, polygon, multi-point, multi-line and multi-polygon. It lives on the layer, so it
     * outlasts any one data set.
     */
    public int geometryType = 0;

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext apiImplContext, TileCache tileCache, Projection2 projection2, long id) {
        // A new data set is built unless the previous one finished reading and setMap has not run
        // since. The old one is only replaced here, not stopped.
        if (!this.reuseDataSet || this.dataSet == null) {
            this.dataSet = new ShapeDataSet(apiImplContext, this.shapeFileUrl, tileCache, projection2, id);
        }
        return this.dataSet;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        // The style is loaded before the icon, so the style's asset path is the one decoded.
        loadStyle();
        synchronized (this.iconHolder) {
            // The icon is decoded only while the holder is empty, so a changed asset path takes
            // effect only after stop clears it. Decode failures are swallowed and leave the holder
            // null.
            if (this.iconHolder.get() == null) {
                try {
                    if (this.iconAssetPath == null) {
                        this.iconHolder.set(BitmapFactory.decodeResource(apiContext.getContext().getResources(), this.iconResId));
                    } else {
                        try (InputStream in = apiContext.getContext().getAssets().open(iconAssetPath)) {
                            this.iconHolder.set(BitmapFactory.decodeStream(in));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Forces the next newProducer to build a fresh data set, so the file is read again after
        // the map changes.
        this.reuseDataSet = false;
    }

    public ShapeFileLayer(ApiImplContext apiImplContext, URL url) {
        this.apiContext = apiImplContext;
        this.shapeFileUrl = url;
    }

    private void loadStyle() {
        ShpFileStyle shpFileStyle;
        // The style store is found through the database base URI. The record is matched on the
        // layer's syncId, which LayerManager looks up from this layer's URL string.
        EntityStore it = this.apiContext.getApi(StoreProvider.class).getStore(this.apiContext.getApi(DatabaseResolver.class).getBaseUri(), ShpFileStyle.class);
        ResourceRegistry resourceRegistry = this.apiContext.getApi(ResourceRegistry.class);
        // Without a LayerManager registry or a syncId, the defaults below apply.
        if (resourceRegistry instanceof LayerManager) {
            LayerManager layerManager = (LayerManager) resourceRegistry;
            UUID uuid = layerManager.findLayer(layerManager.get(this.shapeFileUrl.toString())).getSyncId();
            if (uuid != null) {
                shpFileStyle = (ShpFileStyle) it.findBy("syncId", uuid);
            } else {
                shpFileStyle = null;
            }
        } else {
            shpFileStyle = null;
        }
        if (shpFileStyle == null) {
            this.anchorU = 0.5f;
            this.anchorV = 1.0f;
        } else {
            this.iconAssetPath = shpFileStyle.getSymbolIconPath();
            this.anchorU = shpFileStyle.getLocationW();
            this.anchorV = shpFileStyle.getLocationH();
        }
        // With no style, lines default to width 1 and formatColor(-16776961), which traces to
        // "#0000ffff": 0xFF0000FF splits into a=ff, r=00, g=00, b=ff.
        if (shpFileStyle == null) {
            this.lineWidth = 1;
            this.lineColor = ColorUtils.formatColor(-16776961);
        } else {
            this.lineWidth = shpFileStyle.getStyleStrokeWidth();
            this.lineColor = shpFileStyle.getStyleStrokeColor();
        }
        // The default polygon stroke is width 1 with "#ff0000ff" from -65536 (0xFFFF0000), and the
        // fill is "#00000000" from 0. With a style, polygons reuse the same stroke width and
        // colour as lines.
        if (shpFileStyle == null) {
            this.polygonStrokeWidth = 1;
            this.polygonStrokeColor = ColorUtils.formatColor(-65536);
            this.polygonFillColor = ColorUtils.formatColor(0);
        } else {
            this.polygonStrokeWidth = shpFileStyle.getStyleStrokeWidth();
            this.polygonStrokeColor = shpFileStyle.getStyleStrokeColor();
            this.polygonFillColor = shpFileStyle.getStyleFillColor();
        }
    }

    @Override
    public String getUri() {
        return this.shapeFileUrl.toString();
    }

    /**
     * Each colour getter re-parses its stored string with ColorUtils.parseColor, so a string not
     * in the nine-character "#" form throws a RuntimeException from the getter.
     */
    public class PolygonGraphic extends CircleOverlay {

        public final String fillColor;

        public final float strokeWidth;

        public final String strokeColor;

        public PolygonGraphic(Polygon it, Projection2 projection2, long id, float strokeWidth, String strokeColor, String fillColor) {
            super(it, projection2, id);
            this.strokeWidth = strokeWidth;
            this.strokeColor = strokeColor;
            this.fillColor = fillColor;
        }

        @Override
        public int getFillColor() {
            return ColorUtils.parseColor(this.fillColor).intValue();
        }

        @Override
        public int getStrokeColor() {
            return ColorUtils.parseColor(this.strokeColor).intValue();
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }
    }

    /**
     * Parses its colour the same way as PolygonGraphic, on every call.
     */
    public class LineGraphic extends PolylineOverlay {

        public final String strokeColor;

        public final float strokeWidth;

        public LineGraphic(LineString it, Projection2 projection2, long id, float width, String color) {
            super(it, projection2, id);
            this.strokeWidth = width;
            this.strokeColor = color;
        }

        @Override
        public int getColor() {
            return ColorUtils.parseColor(this.strokeColor).intValue();
        }

        @Override
        public float getWidth() {
            return strokeWidth;
        }
    }

    public class LabelGraphic extends AbstractTextOverlay {

        public LabelGraphic(Point position, String text, Projection2 projection, long id) {
            super(position, text, projection, id);
        }

        @Override
        public int getAlignY() {
            return 6;
        }
    }

    /**
     * Producer for one pass over the shapefile: onStart opens a filtered iterator, hasMore handles
     * one feature per call, and onEnd closes the iterator. All three take the iteratorHolder lock
     * before touching the iterator.
     */
    public class ShapeDataSet extends BaseMapProducer.BaseProducer {
        public final Holder<SimpleFeatureIterator> iteratorHolder = new Holder();
        public final URL fileUrl;

        public ShapeDataSet(ApiImplContext apiImplContext, URL url, TileCache tileCache, Projection2 projection2, long id) {
            super(apiImplContext, tileCache, projection2, id);
            this.fileUrl = url;
        }

        @Override
        public <T> void add(T t) {
        }

        @Override
        public boolean accepts(Object obj) {
            // True only for keys built by featureKey for this file's URL.
            if (obj instanceof String) {
                return ((String) obj).startsWith(this.fileUrl + ":");
            }
            return false;
        }

        @Override
        public void onStart() {
            Projection2 projection2 = this.projection;
            // With no projection or region these start values give the whole world after ordering:
            // -180 > 180 fails, so minLon becomes -180 and eastLon 180. Latitude likewise becomes
            // -90 to 90.
            double eastLon = -180.0d;
            double westLon = 180.0d;
            double northLat = -90.0d;
            double southLat = 90.0d;
            if (projection2 != null) {
                VisibleRegionInfo visibleRegion = projection2.getVisibleRegion();
                if (visibleRegion != null) {
                    CrsLatLngBounds crsLatLngBounds = new CrsLatLngBounds(visibleRegion.region.latLngBounds, visibleRegion.crs, visibleRegion.context);
                    GeoPoint northEast = crsLatLngBounds.getNorthEast();
                    if (northEast != null) {
                        eastLon = northEast.getLongitude();
                        northLat = northEast.getLatitude();
                    }
                    GeoPoint southWest = crsLatLngBounds.getSouthWest();
                    if (southWest != null) {
                        westLon = southWest.getLongitude();
                        southLat = southWest.getLatitude();
                    }
                }
            }
            // order the corners into minimum and maximum values
            double minLon;
            // Afterwards eastLon and northLat hold the maxima. A region whose corners arrive
            // swapped, e.g. east 10 and west 20, still ends as 10 to 20.
            if (eastLon > westLon) {
                minLon = westLon;
            } else {
                minLon = eastLon;
                eastLon = westLon;
            }
            double minLat;
            if (northLat > southLat) {
                minLat = southLat;
            } else {
                minLat = northLat;
                northLat = southLat;
            }
            if (this.apiContext.isDebugEnabled()) {
                this.apiContext.debug("Shape File Data Set " + minLon + ", " + minLat + ", " + eastLon + ", " + northLat);
            }
            // Selects features whose "the_geom" geometry lies in or crosses the box, given in
            // EPSG:4326 degrees.
            BBOX bbox = CommonFactoryFinder.getFilterFactory(null).bbox("the_geom", minLon, minLat, eastLon, northLat, "EPSG:4326");
            try {
                // The file is opened outside the lock; only the swap is guarded. If opening fails,
                // the error is logged under debug only and any previous iterator stays in place.
                SimpleFeatureCollection features = ((ShapefileDataStore) new ShapefileDataStoreFactory().createDataStore(this.fileUrl)).getFeatureSource().getFeatures(bbox);
                synchronized (this.iteratorHolder) {
                    FeatureIterator it = this.iteratorHolder.get();
                    // An iterator left by an earlier onStart is closed before it is replaced, so
                    // its resources are released.
                    if (it != null) {
                        it.close();
                    }
                    this.iteratorHolder.set(features.features());
                }
            } catch (Exception e) {
                if (this.apiContext.isDebugEnabled()) {
                    this.apiContext.logError("ShapeFileDataSet", e);
                }
            }
        }

        @Override
        public boolean hasMore() {
            // Returns false after handling one feature. It returns true once there is nothing to
            // do: no iterator, an exhausted iterator, an unsupported geometry or an exception.
            try {
                synchronized (this.iteratorHolder) {
                    SimpleFeatureIterator it = this.iteratorHolder.get();
                    if (it == null) {
                        return true;
                    }
                    return processNext(it);
                }
            } catch (Exception e) {
                if (this.apiContext.isDebugEnabled()) {
                    this.apiContext.logError("ShapeFileDataSet", e);
                }
                return true;
            }
        }

        @Override
        public void onEnd() {
            // The holder is emptied before closing, so a later hasMore sees no iterator even if
            // close fails. Close errors are only logged under debug.
            synchronized (this.iteratorHolder) {
                FeatureIterator it = this.iteratorHolder.get();
                if (it != null) {
                    this.iteratorHolder.set(null);
                    try {
                        it.close();
                    } catch (Exception e) {
                        if (this.apiContext.isDebugEnabled()) {
                            this.apiContext.debug("makeCleanup: " + e.getClass().getName() + "_" + e.getLocalizedMessage());
                        }
                    }
                }
            }
        }


        public String featureKey(SimpleFeature simpleFeature) {
            return this.fileUrl + ":" + simpleFeature.getID();
        }

        public boolean processNext(SimpleFeatureIterator it) {
            // When reading ends, the data set is marked reusable, so the next newProducer hands
            // this one back.
            if (!it.hasNext()) {
                ShapeFileLayer.this.reuseDataSet = true;
                return true;
            }
            SimpleFeature next = it.next();
            // The type comes from the first feature that has a geometry. Features without one are
            // skipped with false, and the check repeats on the next feature. An unsupported class
            // ends the pass as if exhausted and leaves the type at 0.
            if (geometryType == 0) {
                Object defaultGeometry = next.getDefaultGeometry();
                if (defaultGeometry == null) {
                    return false;
                }
                if (defaultGeometry instanceof Point) {
                    geometryType = 1;
                } else if (defaultGeometry instanceof LineString) {
                    geometryType = 2;
                } else if (defaultGeometry instanceof Polygon) {
                    geometryType = 3;
                } else if (defaultGeometry instanceof MultiPoint) {
                    geometryType = 11;
                } else if (defaultGeometry instanceof MultiLineString) {
                    geometryType = 21;
                } else if (!(defaultGeometry instanceof MultiPolygon)) {
                    if (this.apiContext.isDebugEnabled()) {
                        this.apiContext.debug("Shape unsupported geometry class : " + defaultGeometry.getClass().getName());
                    }
                    ShapeFileLayer.this.reuseDataSet = true;
                    return true;
                } else {
                    geometryType = 31;
                }
            }
            // Later features are drawn by the latched type only. Each add method ignores a
            // geometry of another class, except addMultiPoint, which also takes single points.
            switch (geometryType) {
                case 1:
                    addPoint(next);
                    break;
                case 2:
                    addLine(next);
                    break;
                case 3:
                    addPolygon(next);
                    break;
                case 11:
                    addMultiPoint(next);
                    break;
                case 21:
                    addMultiLine(next);
                    break;
                case 31:
                    addMultiPolygon(next);
                    break;
            }
            return false;
        }

        /**
         * Builds or refreshes the cached graphics of one feature. When cache.out gives nothing,
         * new graphics are cached and flushed; otherwise each cached item is stamped with the
         * current timestamp and put back without a second flush. The other add methods follow the
         * same pattern.
         */
        public void addMultiPoint(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            int i = 0;
            if (!(defaultGeometry instanceof MultiPoint)) {
                if (defaultGeometry instanceof Point) {
                    addPoint(simpleFeature);
                    return;
                }
                return;
            }
            String featureKey = featureKey(simpleFeature);
            MultiPoint multiPointGeometry = (MultiPoint) defaultGeometry;
            SparseArray sparseArray = cache.out(featureKey);
            if (sparseArray == null) {
                SparseArray sparseArray2 = new SparseArray();
                int numGeometries = multiPointGeometry.getNumGeometries();
                while (i < numGeometries) {
                    Point pointGeometry = (Point) multiPointGeometry.getGeometryN(i);
                    PointGraphic pointGraphic = new PointGraphic(pointGeometry, this.projection, this.timestamp);
                    // Each part gets two slots: the point at 2i and its label at 2i+1, so part 1
                    // uses keys 2 and 3. A missing label leaves a gap rather than shifting later
                    // points.
                    int key = i * 2;
                    sparseArray2.append(key + 0, pointGraphic);
                    if (ShapeFileLayer.this.labelField != null) {
                        Object attribute = simpleFeature.getAttribute(ShapeFileLayer.this.labelField);
                        if (attribute != null) {
                            sparseArray2.append(key + 1, new LabelGraphic(pointGeometry, attribute.toString(), this.projection, this.timestamp));
                        }
                    }
                    i++;
                }
                // A multi-point with no parts caches and flushes nothing.
                if (sparseArray2.size() != 0) {
                    this.cache.put(featureKey, sparseArray2);
                    flushItems(sparseArray2);
                    return;
                }
                return;
            }
            int size = sparseArray.size();
            while (i < size) {
                ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                i++;
            }
            this.cache.put(featureKey, sparseArray);
        }

        public void addMultiPolygon(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            if (defaultGeometry instanceof MultiPolygon) {
                String featureKey = featureKey(simpleFeature);
                MultiPolygon multiPolygonGeometry = (MultiPolygon) defaultGeometry;
                SparseArray sparseArray = cache.out(featureKey);
                int i = 0;
                if (sparseArray == null) {
                    SparseArray sparseArray2 = new SparseArray();
                    int numGeometries = multiPolygonGeometry.getNumGeometries();
                    int part = 0;
                    while (part < numGeometries) {
                        // Keys run from 0 to n−1, one polygon per part; polygons get no labels.
                        sparseArray2.append(part + 0, new PolygonGraphic((Polygon) multiPolygonGeometry.getGeometryN(part), this.projection, this.timestamp, ShapeFileLayer.this.polygonStrokeWidth, ShapeFileLayer.this.polygonStrokeColor, ShapeFileLayer.this.polygonFillColor));
                        part++;
                    }
                    if (sparseArray2.size() != 0) {
                        this.cache.put(featureKey, sparseArray2);
                        flushItems(sparseArray2);
                        return;
                    }
                    return;
                }
                int size = sparseArray.size();
                while (i < size) {
                    ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                    i++;
                }
                this.cache.put(featureKey, sparseArray);
            }
        }

        public void addMultiLine(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            if (defaultGeometry instanceof MultiLineString) {
                String featureKey = featureKey(simpleFeature);
                MultiLineString multiLineStringGeometry = (MultiLineString) defaultGeometry;
                SparseArray sparseArray = cache.out(featureKey);
                int i = 0;
                if (sparseArray == null) {
                    SparseArray sparseArray2 = new SparseArray();
                    int numGeometries = multiLineStringGeometry.getNumGeometries();
                    int part = 0;
                    while (part < numGeometries) {
                        // As with multi-polygons, each part becomes one line keyed by its part
                        // index.
                        sparseArray2.append(part + 0, new LineGraphic((LineString) multiLineStringGeometry.getGeometryN(part), this.projection, this.timestamp, (float) ShapeFileLayer.this.lineWidth, ShapeFileLayer.this.lineColor));
                        part++;
                    }
                    if (sparseArray2.size() != 0) {
                        this.cache.put(featureKey, sparseArray2);
                        flushItems(sparseArray2);
                        return;
                    }
                    return;
                }
                int size = sparseArray.size();
                while (i < size) {
                    ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                    i++;
                }
                this.cache.put(featureKey, sparseArray);
            }
        }

        public void addPoint(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            if (defaultGeometry instanceof Point) {
                String featureKey = featureKey(simpleFeature);
                Point pointGeometry = (Point) defaultGeometry;
                SparseArray sparseArray = cache.out(featureKey);
                int i = 0;
                if (sparseArray == null) {
                    SparseArray sparseArray2 = new SparseArray();
                    // A single point uses key 0 and its label key 1, the same slots as part 0 in
                    // addMultiPoint.
                    sparseArray2.append(0, new PointGraphic(pointGeometry, this.projection, this.timestamp));
                    if (ShapeFileLayer.this.labelField != null) {
                        Object attribute = simpleFeature.getAttribute(ShapeFileLayer.this.labelField);
                        if (attribute != null) {
                            sparseArray2.append(1, new LabelGraphic(pointGeometry, attribute.toString(), this.projection, this.timestamp));
                        }
                    }
                    this.cache.put(featureKey, sparseArray2);
                    flushItems(sparseArray2);
                    return;
                }
                int size = sparseArray.size();
                while (i < size) {
                    ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                    i++;
                }
                this.cache.put(featureKey, sparseArray);
            }
        }


        public void addPolygon(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            if (defaultGeometry instanceof Polygon) {
                String featureKey = featureKey(simpleFeature);
                Polygon polygonGeometry = (Polygon) defaultGeometry;
                SparseArray sparseArray = cache.out(featureKey);
                int i = 0;
                if (sparseArray == null) {
                    SparseArray sparseArray2 = new SparseArray();
                    sparseArray2.append(0, new PolygonGraphic(polygonGeometry, this.projection, this.timestamp, (float) ShapeFileLayer.this.polygonStrokeWidth, ShapeFileLayer.this.polygonStrokeColor, ShapeFileLayer.this.polygonFillColor));
                    this.cache.put(featureKey, sparseArray2);
                    flushItems(sparseArray2);
                    return;
                }
                int size = sparseArray.size();
                while (i < size) {
                    ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                    i++;
                }
                this.cache.put(featureKey, sparseArray);
            }
        }

        public void addLine(SimpleFeature simpleFeature) {
            Object defaultGeometry = simpleFeature.getDefaultGeometry();
            if (defaultGeometry instanceof LineString) {
                String featureKey = featureKey(simpleFeature);
                LineString lineGeometry = (LineString) defaultGeometry;
                SparseArray sparseArray = cache.out(featureKey);
                int i = 0;
                if (sparseArray == null) {
                    SparseArray sparseArray2 = new SparseArray();
                    sparseArray2.append(0, new LineGraphic(lineGeometry, this.projection, this.timestamp, (float) ShapeFileLayer.this.lineWidth, ShapeFileLayer.this.lineColor));
                    this.cache.put(featureKey, sparseArray2);
                    flushItems(sparseArray2);
                    return;
                }
                int size = sparseArray.size();
                while (i < size) {
                    ((RecyclableItem) sparseArray.valueAt(i)).setId(this.timestamp);
                    i++;
                }
                this.cache.put(featureKey, sparseArray);
            }
        }
    }

    /**
     * The icon and anchors are read from the layer on each call rather than copied at
     * construction, so stop and loadStyle affect existing points.
     */
    public class PointGraphic extends TitledOverlay {
        public PointGraphic(Point it, Projection2 projection2, long id) {
            super(it, projection2, id);
        }

        @Override
        public Bitmap getIcon() {
            synchronized (iconHolder) {
                return iconHolder.get();
            }
        }

        @Override
        public float getAnchorU() {
            return anchorU;
        }

        @Override
        public float getAnchorV() {
            return anchorV;
        }
    }

    @Override
    public void stop() {
        // Clearing the icon after super.stop makes the next setMap decode it again, which picks up
        // any new asset path.
        super.stop();
        synchronized (this.iconHolder) {
            this.iconHolder.set(null);
        }
    }
}
