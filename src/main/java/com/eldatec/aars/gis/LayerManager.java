/*
 * Keeps the shapefile resource sets known to the map in memory and mirrors each one as a ShpFile
 * row tagged with the current user. setApiImplContext must run first: it sets the context,
 * resolves the user id (default "visitor"), opens the store and restores that user's rows into
 * layersByUri. add inserts a row for a new set and sends LOADED to observers. register, given a
 * set already present, deletes its row, drops the entry and sends UNLOAD. layersByUri is guarded
 * by its own monitor in the mutating and lookup methods.
 */
package com.eldatec.aars.gis;

import android.database.Observable;
import android.util.Log;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ResourceSet;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.ShapeFileLayerSource;
import com.apps.lifecycle.ShpFile;
import com.apps.lifecycle.StoreProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;

@MenuButtonInfo(api = ResourceRegistry.class)
public class LayerManager extends Observable<ResourceSet.Listener> implements ResourceRegistry, ApiImplContextSetter {
    public ApiImplContext context;
    /**
     * Maps each resource set to its stored row; a value is null when no store was available as the
     * set was added. Keys are matched with the ResourceSet's equals and hashCode.
     */
    public final Map<ResourceSet, ShpFile> layersByUri = new HashMap<>();
    /**
     * Replaced by the authenticated user's UUID string when one exists. It stamps new rows and
     * filters the rows restoreLayers reads back.
     */
    public String userId = "visitor";
    /**
     * Opened lazily by getTable.
     */
    public EntityStore<ShpFile> table;


    /**
     * Builds the row from the path. The name is the last "/" segment, the layer is shown, the
     * owner is userId and the geometry code is read from the file. The id returned by insert is
     * stored on the entity. The path also goes to detectGeometryType as a URL, so it must be URL
     * text. Returns null when no store exists.
     */
    private ShpFile createLayer(String path) {
        if (getTable() != null) {
            ShpFile SF = getTable().newEntity();
            SF.applyDefaults(context);
            SF.setPath(path);
            SF.setName(extractFileName(path));
            SF.setShow(true);
            SF.setUser(userId);
            int type = detectGeometryType(path);
            SF.setShpType(type);
            SF.id = getTable().insert(SF);
            return SF;
        }
        return null;
    }

    @Override
    public void register(ResourceSet layer) {
        synchronized (layersByUri) {
            if (layersByUri.keySet().contains(layer)) {
                Long id = layersByUri.get(layer) != null ? layersByUri.get(layer).id : null;
                deleteLayer(id);
                layersByUri.remove(layer);
                notifyLayerChanged(layer, ResourceSet.LoadState.UNLOAD);
            }
        }
    }


    /**
     * Opens the shapefile at the path as a URL and looks only at the first feature's default
     * geometry. JTS Point maps to 1, LineString to 2, Polygon to 3, MultiPoint to 11,
     * MultiLineString to 12 and MultiPolygon to 13. Any other geometry, an empty file or an
     * IOException gives 0. MalformedURLException is an IOException, so an unparsable path also
     * gives 0.
     */
    private int detectGeometryType(String path) {
        SimpleFeatureIterator features = null;
        try {
            SimpleFeatureCollection collection = ((ShapefileDataStore) new ShapefileDataStoreFactory()
                    .createDataStore(new URL(path))).getFeatureSource().getFeatures();
            features = collection.features();
            if (features.hasNext()) {
                Object geometry = features.next().getDefaultGeometry();
                if (geometry instanceof Point) {
                    return 1;
                } else if (geometry instanceof LineString) {
                    return 2;
                } else if (geometry instanceof Polygon) {
                    return 3;
                } else if (geometry instanceof MultiPoint) {
                    return 11;
                } else if (geometry instanceof MultiLineString) {
                    return 12;
                } else if (geometry instanceof MultiPolygon) {
                    return 13;
                }
                return 0;
            }
        } catch (IOException e) {
            Log.e("LayerManagerFragment", "saveShp");
            e.printStackTrace();
            return 0;
        } finally {
            // The feature iterator is closed on every path out, including the early returns above.
            if (features != null) {
                features.close();
            }
        }
        return 0;
    }


    /**
     * No-op when the id is null or no store exists.
     */
    private void deleteLayer(Long id) {
        if (getTable() != null) {
            if (id != null) {
                getTable().removeById(id);
            }
        }
    }


    private String extractFileName(String path) {
        // For example "maps/roads.shp" splits into ["maps", "roads.shp"] and yields "roads.shp".
        // String.split drops trailing empty pieces, so "maps/roads/" yields "roads".
        String[] sp = path.split("/");
        return sp[sp.length - 1];
    }

    /**
     * Reads the map without taking its lock.
     */
    public ShpFile findLayer(ResourceSet layerSet) {
        return layersByUri.get(layerSet);
    }

    public Collection<ShpFile> getLayers() {
        // A live view of the map's values, read without the lock; it can contain null rows.
        return layersByUri.values();
    }


    public void notifyLayerChanged(ResourceSet layer, ResourceSet.LoadState loadState) {
        // Observers run in the caller's thread while mObservers is locked. When reached from add
        // or register, layersByUri is locked as well. An observer that throws stops the rest and
        // the exception reaches the caller.
        synchronized (mObservers) {
            for (ResourceSet.Listener observer : mObservers) {
                observer.onStateChanged(layer, loadState);
            }
        }
    }

    @Override
    public void add(ResourceSet layer) {
        synchronized (layersByUri) {
            if (!layersByUri.keySet().contains(layer)) {
                // The entry is put before LOADED is sent, so an observer that calls getAll or get
                // already sees the new set.
                layersByUri.put(layer, createLayer(layer.getUri()));
                notifyLayerChanged(layer, ResourceSet.LoadState.LOADED);
            }
        }
    }

    /**
     * Reads every row whose user equals userId and keys it by a new ShapeFileLayerSource built
     * from the stored path. Observers are not notified. A stored path that is not a valid URL ends
     * the loop, keeping the rows read before it.
     */
    public void restoreLayers() {
        if (getTable() != null) {
            Query query = context.getService(Query.class);
            query.and("user", Query.Condition.Operator.EQ, userId);
            Iterator<ShpFile> iterator = getTable().get(query);
            synchronized (layersByUri) {
                try {
                    while (iterator.hasNext()) {
                        ShpFile layerSet = iterator.next();
                        layersByUri.put(new ShapeFileLayerSource(context, new URL(layerSet.getPath())), layerSet);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The first call needs the context, since the store is resolved through it.
     */
    public EntityStore<ShpFile> getTable() {
        if (table == null) {
            table = context.getApi(StoreProvider.class).getStore(context.getApi(DatabaseResolver.class).getBaseUri(), ShpFile.class);
        }
        return table;
    }

    @Override
    public boolean contains(String name) {
        if (name == null) {
            return false;
        }
        synchronized (layersByUri) {
            for (ResourceSet resourceSet : layersByUri.keySet()) {
                if (name.equals(resourceSet.getUri())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ResourceSet get(String name) {
        if(name == null) {
            return null;
        }
        synchronized (layersByUri) {
            for(ResourceSet source : layersByUri.keySet()) {
                if(name.equals(source.getUri())) {
                    return source;
                }
            }
        }
        return null;
    }

    @Override
    public Iterable<ResourceSet> getAll() {
        return layersByUri.keySet();
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        // The context is stored first because getTable and restoreLayers read it. userId is
        // resolved before restoreLayers so the query filters on the real user.
        this.context = context;
        AuthRequestInfo requestInfo = SessionFactory.getAuthRequestInfo(context);
        if (requestInfo != null) {
            UUID uid = requestInfo.getUserId();
            if (uid != null) {
                userId = uid.toString();
            }
        }
        getTable();
        restoreLayers();
    }
}
