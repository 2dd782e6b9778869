/*
 * Serves content-provider requests from SQL database files chosen by the request URI. Each of
 * query, insert, update and delete first calls refreshIfStale, which resets the shared
 * ApiImplContext at most once every five minutes; getType skips this step. Each of them then
 * copies the path segments into a list that the resolver calls consume in order: resolveDatabase
 * takes the file, buildName the entity, resolveTableType any metadata suffix, and buildPath the
 * row id. openDatabase keeps one open database per file path in a weak-reference cache that all
 * requests share. Errors are logged through the context and then rethrown.
 */
package com.apps.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Time of the last context reset, in epoch milliseconds; starting at 0 means the first request
     * always triggers a reset.
     */
    public long lastCheckTime = 0L;
    /**
     * Obtained in onCreate; every request method dereferences it, so they require onCreate to have
     * returned true.
     */
    public DatabaseResolver uriResolver;
    public ApiImplContext apiImplContext;
    /**
     * Keyed by File.getPath(), so two spellings of the same file get separate entries; weak values
     * let an unused database be collected and reopened later.
     */
    public final Map<String, WeakReference<SqlDatabase>> databaseCache = new HashMap<>();

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException();
        }
        // The provider's own context is tried first, then the application context; the application
        // class must implement ApiImplContextHolder or creation fails.
        if (!(context instanceof ApiImplContextHolder)) {
            context = context.getApplicationContext();
            if (!(context instanceof ApiImplContextHolder)) {
                throw new RuntimeException("Your Application can't instanceof ApiImplContextApplication!");
            }
        }
        this.apiImplContext = ((ApiImplContextHolder) context).getApiImplContext();
        // Returning false reports a failed start to the platform instead of throwing.
        if (this.apiImplContext == null) {
            return false;
        }
        uriResolver = this.apiImplContext.getApi(DatabaseResolver.class);
        return uriResolver != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlDatabase database;
        isDebugLogging();
        try {
            refreshIfStale();
            // A mutable copy is needed because the resolver calls remove segments from the front
            // as they consume them.
            ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());
            database = resolveDatabase(uri, segments);
            if (database == null) {
                return null;
            }
            // No entity segment left means the query goes to the database as a whole.
            String entityName = uriResolver.buildName(segments);
            isDebugLogging();
            if (entityName == null) {
                return database.query(projection, selection, selectionArgs, sortOrder);
            }
            // For example, the tail metadata/geometry yields ENTITY_GEOMETRY_COLUMNS, and a plain
            // row id yields ENTITY with the id left in the list.
            DatabaseResolver.TableType tableType = uriResolver.resolveTableType(entityName, segments);
            isDebugLogging();
            if (DatabaseResolver.TableType.ENTITY_COLUMNS.equals(tableType)) {
                return database.queryTableInfo(entityName, projection, selection, selectionArgs, sortOrder);
            }
            if (DatabaseResolver.TableType.ENTITY_GEOMETRY_COLUMNS.equals(tableType)) {
                return database.query(entityName, projection, selection, selectionArgs, sortOrder);
            }
            if (DatabaseResolver.TableType.ENTITY_VERSION.equals(tableType)) {
                return database.getTableVersion(entityName);
            }
            if (DatabaseResolver.TableType.UNKNOWN.equals(tableType)) {
                return null;
            }
            // For the URI /notes/5 with no resolver named notes, the earlier steps leave ["5"];
            // this takes "5" and leaves the list empty, so the single-row query runs. Any extra
            // segment falls through to the final null.
            String rowId = uriResolver.buildPath(segments);
            isDebugLogging();
            if (rowId == null) {
                return database.queryRows(entityName, projection, selection, selectionArgs, sortOrder);
            } else if (segments.isEmpty()) {
                return database.query(entityName, rowId, projection, selection, selectionArgs, sortOrder);
            }
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            // Rethrown after logging, so the caller still sees the failure.
            throw e;
        }
        return null;
    }

    // Touches the debug flag only; debug tracing stays off.
    public boolean isDebugLogging() {
        apiImplContext.isDebugEnabled();
        return false;
    }

    /**
     * Synchronized so that two concurrent requests for one path cannot both open a database and
     * overwrite each other's cache entry.
     */
    public synchronized SqlDatabase openDatabase(File file) {
        if (file == null) {
            return null;
        }
        try {
            SqlDatabase database = null;
            WeakReference<SqlDatabase> ref = databaseCache.get(file.getPath());
            if (ref != null) {
                database = ref.get();
            }
            // The cache misses when the path is new or the referent was collected; a fresh service
            // instance is then opened and cached.
            if (database == null) {
                database = apiImplContext.getService(SqlDatabase.class);
                if (database != null) {
                    database.open(file);
                    databaseCache.put(file.getPath(), new WeakReference<>(database));
                }
            }
            return database;
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            // Open failures are logged and turned into null, which the callers report as an empty
            // result.
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String id;
        isDebugLogging();
        try {
            refreshIfStale();
            ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());
            SqlDatabase database = resolveDatabase(uri, segments);
            if (database == null) {
                return null;
            }
            String entityName = uriResolver.buildName(segments);
            if (entityName == null) {
                return null;
            }
            String rowId = uriResolver.buildPath(segments);
            if (rowId == null) {
                // A null or empty id from the database counts as failure; otherwise the new row's
                // URI is the request URI with the id appended.
                if ((id = database.insert(entityName, contentValues)) != null && !id.isEmpty()) {
                    return Uri.withAppendedPath(uri, id);
                }
            } else if (segments.isEmpty()) {
                if ((id = database.insertWithId(entityName, rowId, contentValues)) != null && !id.isEmpty()) {
                    return Uri.withAppendedPath(uri, id);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            throw e;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        isDebugLogging();
        try {
            refreshIfStale();
            ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());
            SqlDatabase database = resolveDatabase(uri, segments);
            if (database == null) {
                return 0;
            }
            String entityName = uriResolver.buildName(segments);
            if (entityName == null) {
                return 0;
            }
            String rowId = uriResolver.buildPath(segments);
            if (rowId == null) {
                // Without a row id, the selection alone picks the rows; with one, both the id and
                // the selection apply.
                return database.delete(entityName, selection, selectionArgs);
            }
            if (segments.isEmpty()) {
                return database.delete(entityName, rowId, selection, selectionArgs);
            }
            return 0;
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            throw e;
        }
    }

    @Override
    public String getType(Uri uri) {
        isDebugLogging();
        try {
            ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());
            SqlDatabase database = resolveDatabase(uri, segments);
            if (database == null) {
                return null;
            }
            String entityName = uriResolver.buildName(segments);
            if (entityName == null) {
                return null;
            }
            String rowId = uriResolver.buildPath(segments);
            // Every path through this method ends in null; the checks only validate the URI, and
            // any resolver exception is still logged and rethrown.
            if (rowId == null) {
                return null;
            }
            if (segments.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            throw e;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        isDebugLogging();
        try {
            refreshIfStale();
            ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());
            SqlDatabase database = resolveDatabase(uri, segments);
            if (database == null) {
                return 0;
            }
            String entityName = uriResolver.buildName(segments);
            if (entityName == null) {
                // With no entity, each value must be a serialized String[] that is run as one
                // batch; the count 1 is returned whatever the number of keys.
                for (String key : values.keySet()) {
                    database.executeBatch(deserializeStrings(values.getAsByteArray(key)));
                }
                return 1;
            }
            DatabaseResolver.TableType tableType = uriResolver.resolveTableType(entityName, segments);
            if (DatabaseResolver.TableType.ENTITY_VERSION.equals(tableType)) {
                // The segment after metadata/version is parsed as the new version, so
                // /notes/metadata/version/3 sets version 3; a non-numeric segment throws
                // NumberFormatException, which is logged and rethrown.
                String rowId = uriResolver.joinSegments(segments);
                if (rowId == null) {
                    return 0;
                } else {
                    return database.setTableVersion(entityName, Integer.parseInt(rowId));
                }
            } else if (segments.isEmpty()) {
                return database.update(entityName, values, selection, selectionArgs);
            }
        } catch (Exception e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
            throw e;
        }
        return 0;
    }

    /**
     * Only IOException from getFile is caught here; a null file or a failed open both lead to
     * null.
     */
    public SqlDatabase resolveDatabase(Uri uri, List<String> segments) {
        try {
            File file = uriResolver.getFile(uri, segments);
            isDebugLogging();
            if (file != null) {
                return openDatabase(file);
            }
        } catch (IOException e) {
            if (apiImplContext != null) {
                apiImplContext.logError("ContentProvider", e);
            }
        }
        return null;
    }

    public void refreshIfStale() {
        long now = System.currentTimeMillis();
        // 300000 ms is five minutes; abs makes a backwards clock jump of more than that also
        // trigger a reset.
        if (Math.abs(lastCheckTime - now) > 300000L) {
            apiImplContext.reset();
            lastCheckTime = now;
        }
    }

    /**
     * The bytes must hold a Java-serialized String[]; any failure, including a class that is not
     * allowed, comes out as RuntimeException.
     */
    public String[] deserializeStrings(byte[] bytes) {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
             ObjectInputStream ois = new ObjectInputStream(bis) {
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     String name = desc.getName();
                     // Only String[] (JVM name "[Ljava.lang.String;") and String may be resolved
                     // while reading; any other class in the stream aborts the read.
                     if (!"[Ljava.lang.String;".equals(name) && !"java.lang.String".equals(name)) {
                         throw new InvalidClassException(name, "Unexpected class");
                     }
                     return super.resolveClass(desc);
                 }
             }) {
            return (String[]) ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
