/*
 * Keeps an in-memory catalogue of coordinate reference systems and opens the fragments that let a
 * user pick or edit them. Setting the context resolves a "prj" directory under the database root.
 * Each reload then rebuilds crsFiles from three sources: a freshly created spatial reference
 * database, the .prj files in that directory, and the file paths stored in a preference set. A
 * task handed to the context fills the srid and name lookup maps from every table row. Preference
 * edits through saveValue and removeValue pass clearCache along, and every clearCache ends by
 * calling each registered VoidCallback.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.eldatec.aars.gnss.PreferenceSetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.sqlite.database.sqlite.SQLiteDatabase;

@ApiBinding(
        api = CrsManager.class
)
public class CrsManagerImpl implements CrsManager, ApiImplContextSetter {

    /**
     * Path of the .prj directory; it stays null when the directory could not be resolved, and
     * clearCache then returns without loading.
     */
    public String cacheDir = null;
    public ApiImplContext apiContext;
    /**
     * Sorted by the CRS name string, so two systems with the same name share one entry and a later
     * put replaces its file; built-in systems map to a null file.
     */
    public Map<CoordinateReferenceSystem, File> crsFiles = new TreeMap<>((oldObj, newObj)
            -> oldObj.getName().toString().compareTo(newObj.getName().toString()));
    public CoordinateTransformer projectService;
    /**
     * Outer key is the first part of the reference system name and inner key the second part, as
     * the row reports them; filled by loadRows under a lock on this map.
     */
    public final Map<String, Map<String, SpatialReferenceSystem>> crsByAuth = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public final Map<Integer, SpatialReferenceSystem> crsBySrid = new HashMap<>();
    public String projDirName = "prj";
    /**
     * Called in registration order at the end of every clearCache.
     */
    public List<VoidCallback> listeners = new ArrayList<>();

    /**
     * Throws when no DatabaseResolver is registered. cacheDir is set only if the subdirectory
     * exists as a directory after ensureDirectory; an IOException is printed and leaves cacheDir
     * as it was, so the closing clearCache may load nothing.
     */
    private void initCacheDir() {
        crsFiles.clear();

        DatabaseResolver databaseResolver = this.apiContext.getApi(DatabaseResolver.class);
        if (databaseResolver == null) {
            throw new IllegalStateException("Can't find implements of ContentProviderUri!");
        }

        try {
            File dir = LocalhostFileResolver.ensureDirectory(databaseResolver.getRootDir(), projDirName);
            if (dir.exists() && dir.isDirectory()) {
                cacheDir = dir.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        clearCache();
    }

    @Override
    public void loadCrsList(FragmentHost container, CrsCallback callback) {
        SystemEditFragment fragment = new SystemEditFragment();
        fragment.resultListener = callback;
        container.showFragment(fragment, true);
    }

    @Override
    public void loadCrsFor(FragmentHost container, CrsSelectCallback callBack) {
        SrsManagerFragment fragment = new SrsManagerFragment();
        fragment.srsCallback = callBack;
        container.showFragment(fragment, true);
    }

    private SharedPreferences getPrefs() {
        Context context = apiContext.getContext();
        return context.getSharedPreferences("SpatialReferenceSystemManager", Context.MODE_PRIVATE);
    }

    /**
     * Columns are found by name, so their order in the query does not matter.
     */
    private SpatialReferenceSystem readRow(Cursor cur) {
        int sridCol = cur.getColumnIndex("srid");
        int authSridCol = cur.getColumnIndex("auth_srid");
        int authNameCol = cur.getColumnIndex("auth_name");
        int refSysCol = cur.getColumnIndex("ref_sys_name");
        int proj4Col = cur.getColumnIndex("proj4text");
        int srTextCol = cur.getColumnIndex("srtext");

        int srid = cur.getInt(sridCol);
        int authSrid = cur.getInt(authSridCol);
        String authName = cur.getString(authNameCol);
        String refSysName = cur.getString(refSysCol);
        String proj4text = cur.getString(proj4Col);
        String srtext = cur.getString(srTextCol);

        SpatialReferenceSystem row = new SpatialReferenceSystem();
        row.setAuthName(authName);
        row.setAuthSrid(authSrid);
        row.setSrid(srid);
        row.setRefSysName(refSysName);
        row.setProj4text(proj4text);
        row.setSrtext(srtext);

        return row;
    }

    /**
     * Text starting with an authority prefix, such as "EPSG:4326", is decoded as a code; anything
     * else is read as WKT. Any parse error yields null, so callers must check the result.
     */
    private CoordinateReferenceSystem parseCrs(String wkt) {
        CoordinateReferenceSystem crs = null;
        try {
            if (wkt.startsWith("EPSG:") || wkt.startsWith("AUTO:")) {
                crs = CRS.decode(wkt);
            } else {
                CRSFactory factory = ReferencingFactoryFinder.getCRSFactory(null);
                crs = factory.createFromWKT(wkt);
            }
        } catch (Exception e) {
            // text that cannot be parsed yields null
        }

        return crs;
    }

    /**
     * Reads the cursor to its end without closing it; each row goes into both lookup maps, each
     * under its own lock.
     */
    private void loadRows(Cursor cur) {
        while (cur.moveToNext()) {
            SpatialReferenceSystem row = readRow(cur);
            synchronized (crsByAuth) {
                Map<String, SpatialReferenceSystem> crsBySecondAuth =
                        crsByAuth.get(row.getRefSysNameFirst());

                // The first row for a given first name part creates its inner map.
                if (crsBySecondAuth == null) {
                    crsBySecondAuth = new HashMap<>();
                    crsByAuth.put(row.getRefSysNameFirst(), crsBySecondAuth);
                }

                crsBySecondAuth.put(row.getRefSysNameSecond(), row);
            }

            synchronized (crsBySrid) {
                crsBySrid.put(row.getSrid(), row);
            }
        }
    }

    /**
     * Rebuilds crsFiles in three steps, where a later entry with the same name replaces an earlier
     * one: built-in systems from the database, then .prj files in cachePath, then files listed in
     * preferences.
     */
    private void loadAll(String cachePath) {
        if (crsFiles.size() > 0) {
            crsFiles.clear();
        }

        // A new in-memory database is made on each reload, so the helper's onCreate runs every
        // time.
        SpatialRefDbHelper dbHelper = new SpatialRefDbHelper(apiContext.getContext(), ":memory:", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Set once closing the helper becomes the job of the task given to apiContext.execute, so
        // the helper is closed exactly once.
        boolean dbHandedOff = false;
        Cursor cur = db.rawQuery("SELECT count(*) FROM sqlite_master where type='table' and name = ?",
                new String[]{"spatial_ref_sys"});

        if (cur != null) {
            try {
                cur.moveToNext();
                // A count above zero means the spatial_ref_sys table exists.
                if (cur.getInt(0) > 0) {
                    // Only srid 4326 and 4490 become built-in crsFiles entries with no file.
                    Cursor crsCur = db.query("spatial_ref_sys", null,
                            "srid=? or srid=?", new String[]{"4326", "4490"}, null, null, null, null);

                    if (crsCur != null) {
                        while (crsCur.moveToNext()) {
                            int sridCol = crsCur.getColumnIndex("srid");
                            int authSridCol = crsCur.getColumnIndex("auth_srid");
                            int authNameCol = crsCur.getColumnIndex("auth_name");
                            int refSysCol = crsCur.getColumnIndex("ref_sys_name");
                            int proj4Col = crsCur.getColumnIndex("proj4text");
                            int srTextCol = crsCur.getColumnIndex("srtext");

                            int srid = crsCur.getInt(sridCol);
                            int authSrid = crsCur.getInt(authSridCol);
                            String authName = crsCur.getString(authNameCol);
                            String refSysName = crsCur.getString(refSysCol);
                            String proj4text = crsCur.getString(proj4Col);
                            String srtext = crsCur.getString(srTextCol);

                            if (srtext != null) {
                                CoordinateReferenceSystem crs = parseCrs(srtext);
                                // A null file marks a system with no .prj file, which
                                // deleteCrsFile skips.
                                crsFiles.put(crs, null);
                            }
                        }
                        crsCur.close();
                    }

                    // The full-table cursor goes to apiContext.execute, whose task fills the
                    // lookup maps and then closes both the cursor and the helper.
                    Cursor allCur = db.query("spatial_ref_sys", null, null, null, null, null, null, null);
                    if (allCur != null) {
                        dbHandedOff = true;
                        apiContext.execute(() -> {
                            try {
                                loadRows(allCur);
                            } finally {
                                allCur.close();
                                dbHelper.close();
                            }
                        });
                    }
                }
            } finally {
                cur.close();
            }
        }
        // Closes the helper here only when no task took it, for example when the table is missing
        // or the full query returned null.
        if (!dbHandedOff) {
            dbHelper.close();
        }

        // Files whose text does not parse are skipped.
        List<File> files = listPrjFiles(cachePath);
        if ((files != null) && (files.size() > 0)) {
            for (File file : files) {
                CoordinateReferenceSystem crs = parseCrs(file);
                if (crs == null) continue;
                crsFiles.put(crs, file);
            }
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Each stored string is parsed as a Uri and only its path part is used to open the
            // file.
            Set<String> strs = PreferenceSetUtils.getStringSet(prefs, "SRS.CACHE.PATH");
            if (strs != null) {
                if (strs.size() > 0) {
                    for (String str : strs) {
                        Uri uri = Uri.parse(str);
                        File file = new File(uri.getPath());

                        CoordinateReferenceSystem crs = parseCrs(file);
                        if (crs == null) continue;
                        crsFiles.put(crs, file);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the directory is missing or cannot be listed. Only non-empty files whose
     * text after the last dot is exactly "prj" pass, so "utm.prj" is kept but "utm.PRJ" and an
     * empty "a.prj" are not.
     */
    private List<File> listPrjFiles(String cacheDir) {
        File dir = new File(cacheDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] results = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname != null) {
                        if (pathname.length() > 0) {
                            String filePath = pathname.getPath();
                            int dotPos = filePath.lastIndexOf(".");
                            String fileType = filePath.substring(dotPos + 1);
                            return fileType.equals("prj");
                        }
                    }
                    return false;
                }
            });

            if (results == null) {
                return null;
            }

            return Arrays.asList(results);
        }

        return null;
    }

    private void notifyListeners() {
        for (VoidCallback listener : listeners) {
            listener.onDone();
        }
    }

    /**
     * Looked up once and then kept in projectService.
     */
    private CoordinateTransformer getProjectService() {
        if (projectService == null) {
            projectService = apiContext.getApi(CoordinateTransformer.class);
        }

        return projectService;
    }

    @Override
    public File getCacheFile(String fileName) throws IOException {
        if (cacheDir == null) {
            return null;
        }

        File dir = new File(cacheDir);
        if (dir.exists() && dir.isDirectory()) {
            File file = new File(dir, StringUtils4.concat(fileName, ".prj"));

            if (!file.exists()) {
                if (file.createNewFile()) {
                    return file;
                }
            }
        }

        return null;
    }

    @Override
    public CoordinateReferenceSystem parseCrs(File in) {
        StringBuilder sb = new StringBuilder();
        String line;
        try (BufferedReader apiReader = new BufferedReader(new FileReader(in))) {
            while ((line = apiReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseCrs(sb.toString());
    }

    @Override
    public void clearCache() {
        String cacheDir = this.cacheDir;
        if (cacheDir == null) {
            return;
        }

        loadAll(cacheDir);
        notifyListeners();
    }

    @Override
    public void unregisterCallback(VoidCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public void deleteCrsFile(FragmentHost container, CoordinateReferenceSystem crs, BooleanCallback callback) {
        for (Map.Entry<CoordinateReferenceSystem, File> kv : crsFiles.entrySet()) {

            if (crs != kv.getKey()) {
                continue;
            }

            File file = kv.getValue();
            if (file == null || !file.exists()) {
                continue;
            }

            if (!file.isFile()) {
                continue;
            }

            boolean success = file.delete();
            if (callback != null) {
                callback.onResult(success);
            }
            break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void saveValue(String key, String value) {
        // Adds value to the preference set under key and passes clearCache as the callback, so a
        // stored path can be picked up by loadAll.
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            PreferenceSetUtils.addToSet(prefs, key, value, this::clearCache);
        }
    }

    @Override
    public Map<Integer, SpatialReferenceSystem> getCrsMap() {
        synchronized (crsBySrid) {
            return crsBySrid;
        }
    }

    @Override
    public void registerCallback(VoidCallback callback) {
        listeners.add(callback);
    }

    @Override
    public boolean hasValue(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return PreferenceSetUtils.containsInSet(prefs, key, value);
        } else {
            return false;
        }
    }

    @Override
    public Map<CoordinateReferenceSystem, File> getFileMap() {
        return crsFiles;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void removeValue(String key, String value) {
        // Removes value from the set, again passing clearCache as the callback.
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            PreferenceSetUtils.removeFromSet(prefs, key, value, this::clearCache);
        }
    }

    @Override
    public Map<String, Map<String, SpatialReferenceSystem>> getNestedMap() {
        synchronized (crsByAuth) {
            return crsByAuth;
        }
    }

    /**
     * Stores crs as a new row in the entity store behind uri, with both auth and reference names
     * set to the CRS name and its WKT as srtext. Returns the random auth srid when insert reports
     * a non-zero result, otherwise null.
     */
    public Integer put(Uri uri, CoordinateReferenceSystem crs) {

        String name = crs.getName().toString();
        String wkt = crs.toWKT();
        Random rand = new Random();
        // user-defined systems get an auth srid in the range 30000..33332
        int authSrid = rand.nextInt(3333) + 30000;

        SpatialReferenceSystem row = new SpatialReferenceSystem();
        row.setAuthSrid(authSrid);
        row.setAuthName(name);
        row.setRefSysName(name);
        row.setProj4text("");
        row.setSrtext(wkt);

        StoreProvider sp = apiContext.getApi(StoreProvider.class);
        EntityStore<SpatialReferenceSystem> store = sp.getStore(uri, SpatialReferenceSystem.class);

        if (store.insert(row) != 0) {
            return row.getAuthSrid();
        } else {
            return null;
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        // The context is stored first because both following calls read apiContext; initCacheDir
        // then performs the first full load.
        this.apiContext = context;
        getProjectService();
        initCacheDir();
    }
}
