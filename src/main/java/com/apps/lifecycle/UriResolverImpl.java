/*
 * Maps content URIs to database files and database entities by consuming path segments from the
 * front of a shared list. getFile takes the first segment as the name of a registered
 * FileResolver, caching each lookup, and puts the segment back when no resolver exists; buildName,
 * resolveTableType and buildPath then take the entity, the metadata suffix and the row id.
 * getRootDir picks a storage directory named after the base URI host, searching storage volumes,
 * mount tables and finally the public external directory. buildUri builds the URIs that
 * resolveTableType parses.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class UriResolverImpl implements DatabaseResolver, ApiImplContextSetter {

    public static final String TAG = "ContentProviderUri";
    /**
     * Null results are cached as well, so a segment without a resolver is not looked up again.
     */
    public final Map<String, FileResolver> resolvers = new HashMap<>();
    /**
     * Used when no named resolver matches; every such URI maps to the single file .main.db in the
     * root directory.
     */
    public final FileResolver defaultResolver = (resolver, uri, paths) -> new File(resolver.getRootDir(), ".main.db");
    public ApiImplContext apiImplContext;

    @Override
    public File getFile(Uri uri, List<String> paths) throws IOException {
        // For example, with ["notes", "5"] and no resolver named notes, the segment is removed,
        // found unmatched and re-inserted, so buildName still sees "notes".
        String dir = peekFirstSegment(paths);
        if (dir != null) {
            paths.remove(0);
        }
        if (dir == null) {
            dir = "";
        }
        FileResolver fileResolver;
        // containsKey is checked instead of a null get, so a cached null counts as a hit.
        if (resolvers.containsKey(dir)) {
            fileResolver = resolvers.get(dir);
        } else {
            fileResolver = apiImplContext.getApiByName(dir, FileResolver.class);
            resolvers.put(dir, fileResolver);
        }
        // The trimmed form is re-inserted, so later calls see the segment without surrounding
        // spaces.
        if (fileResolver == null && !dir.isEmpty()) {
            paths.add(0, dir);
        }
        if (fileResolver == null) {
            fileResolver = defaultResolver;
        }
        File file = fileResolver.resolveFile(this, uri, paths);
        if (apiImplContext.isDebugEnabled()) {
            apiImplContext.debug(TAG + uri + " database path: " + file);
        }
        return file;
    }

    @Override
    public String buildPath(List<String> paths) {
        String rowId = peekFirstSegment(paths);
        if (rowId != null) {
            paths.remove(0);
        }
        return rowId;
    }

    @Override
    public String buildName(List<String> paths) {
        String entityName = peekFirstSegment(paths);
        if (entityName != null) {
            paths.remove(0);
        }
        return entityName;
    }

    @Override
    public File getRootDir() throws IOException {
        // The directory name is built from the base URI host and is searched for on each storage
        // root below.
        String name = StringUtils4.concat(".", getBaseUri().getHost());

        ApiImplContext apiImpl = apiImplContext;
        Map<String, Boolean> volume = new HashMap<>();

        StorageManager storageManager = (StorageManager) apiImpl.getContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageValClass = Class.forName("android.os.storage.StorageVolume");
            Class<?> storageManagerClass = storageManager.getClass();
            Method getVolumeList = storageManagerClass.getMethod("getVolumeList");
            Method getPath = storageValClass.getMethod("getPath");
            Method isRemovable = storageValClass.getMethod("isRemovable");
            // getVolumeList is reached by reflection; any failure is logged in debug mode and
            // leaves the map empty, so the later searches still run.
            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageValUnit = Array.get(result, i);
                String path = (String) getPath.invoke(storageValUnit, new Object[0]);
                boolean removable = (Boolean) isRemovable.invoke(storageValUnit, new Object[0]);
                volume.put(path, removable);
            }
        } catch (Exception e) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.logError(e.getMessage(), e);
            }
        }

        // An existing directory on any volume is reused first; HashMap order decides which one
        // when several exist.
        for (String path : volume.keySet()) {
            File dbfile = new File(path, name);
            if (dbfile.exists()) {
                return markNoMedia(dbfile);
            }
        }
        for (Map.Entry<String, Boolean> entry : volume.entrySet()) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.debug(StringUtils4.newBuilder("volume : ").append(entry.getKey()).append(" : ").append(entry.getValue()).toString());
            }
            // Only removable volumes are used to create a new directory.
            if (entry.getValue()) {
                File root = new File(entry.getKey());
                if (root.exists()) {
                    File dir = new File(root, name);
                    // The second exists() check accepts a directory that was created elsewhere
                    // between the first check and mkdirs.
                    if (dir.exists() || dir.mkdirs() || dir.exists()) {
                        return markNoMedia(dir);
                    }
                }
            }
        }

        List<String> paths = new ArrayList<>();

        // The primary external storage is tried first, but only when mounted and writable.
        final String state = Environment.getExternalStorageState();
        final File path = Environment.getExternalStorageDirectory();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            if (path.exists() && path.isDirectory() && path.canWrite()) {
                paths.add(path.getAbsolutePath());
            }
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while (null != (line = br.readLine())) {
                if (apiImpl.isDebugEnabled()) {
                    apiImpl.debug("getExternalStorages: " + line);
                }
                // Keeps only lines mentioning fat, fuse or storage and drops system mounts; for
                // "/dev/fuse /storage/ABCD fuse rw" the mount point is the second field,
                // "/storage/ABCD".
                if ((!line.contains("fat") && !line.contains("fuse") && !line.contains("storage"))
                        || line.contains("secure") || line.contains("asec") || line.contains("firmware")
                        || line.contains("shell") || line.contains("obb") || line.contains("legacy") || line.contains("data")) {
                    continue;
                }
                String[] parts = line.split(" ");
                if (1 >= parts.length) {
                    continue;
                }
                String mountPoint = parts[1];
                if (!mountPoint.contains("/") || mountPoint.contains("data") || mountPoint.contains("Data")) {
                    continue;
                }
                File mountRoot = new File(mountPoint);
                if (!mountRoot.exists() || !mountRoot.isDirectory() || !mountRoot.canWrite()) {
                    continue;
                }
                // The primary storage path is already in the list and is not added again.
                if (!mountPoint.equals(path.getAbsolutePath())) {
                    paths.add(mountPoint);
                }
            }
            br.close();
        } catch (Exception e) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.logError(e.getMessage(), e);
            }
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        for (String rootPath : paths) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.debug("External storage:" + rootPath);
            }
            File root = new File(rootPath);
            if (!root.exists()) {
                continue;
            }
            File dir = new File(root, name);
            if (dir.exists() || dir.mkdirs() || dir.exists()) {
                return markNoMedia(dir);
            }
        }
        Set<String> volumePaths = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // A second scan of the mount table, with stderr merged into the output, finds volumes
            // the first filter missed.
            Process executedProcess = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();

            InputStream inputStream = executedProcess.getInputStream();
            byte[] bytes = new byte[1024];
            int count;
            while ((count = inputStream.read(bytes)) != -1) {
                String str = new String(bytes, 0, count);
                stringBuilder.append(str);
            }
            inputStream.close();
            executedProcess.waitFor();
        } catch (Exception e) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.logError(e.getMessage(), e);
            }
        }
        String[] lines = stringBuilder.toString().split("\n");
        for (String line : lines) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.debug("getStoragePathsByCommand: " + line);
            }
            if (line.toLowerCase(Locale.US).contains("asec")) {
                continue;
            }

            // Case-insensitive match on vold lines with a known file system that are mounted rw;
            // every token starting with "/" that does not mention vold is a candidate root.
            if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                String[] parts = line.split(" ");
                for (String part : parts) {
                    if (part.startsWith("/")
                            && !part.toLowerCase(Locale.US).contains("vold")) {
                        volumePaths.add(part);
                    }
                }
            }
        }
        for (String rootPath : volumePaths) {
            if (apiImpl.isDebugEnabled()) {
                apiImpl.debug("External storage:" + rootPath);
            }
            File root = new File(rootPath);
            if (!root.exists()) {
                continue;
            }
            File dir = new File(root, name);
            if (dir.exists() || dir.mkdirs() || dir.exists()) {
                return markNoMedia(dir);
            }
        }
        // Last resort; if this directory cannot be created either, the caller gets an IOException.
        File file = Environment.getExternalStoragePublicDirectory(name);
        if (!file.exists() && !file.mkdirs() && !file.exists()) {
            throw new IOException(StringUtils4.newBuilder("Can't create directory: ").append(file.getPath()).toString());
        }
        return markNoMedia(file);
    }

    // Puts a .nomedia file into the chosen directory before handing it out.
    private File markNoMedia(File dir) {
        // Creation failures are ignored; the directory is returned even when the marker could not
        // be written.
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                noMedia.createNewFile();
            } catch (Exception ignored) {
            }
        }
        return dir;
    }

    @Override
    public Uri buildUri(Uri authority, String entityName, TableType tableType) {
        Uri uri = Uri.withAppendedPath(authority, entityName);
        if (TableType.ENTITY_COLUMNS.equals(tableType)) {
            return Uri.withAppendedPath(uri, "metadata");
        }
        if (TableType.ENTITY_GEOMETRY_COLUMNS.equals(tableType)) {
            return Uri.withAppendedPath(Uri.withAppendedPath(uri, "metadata"), "geometry");
        }
        if (TableType.ENTITY_VERSION.equals(tableType)) {
            return Uri.withAppendedPath(Uri.withAppendedPath(uri, "metadata"), "version");
        }
        return uri;
    }

    @Override
    public TableType resolveTableType(String entityName, List<String> paths) {
        // A missing next segment compares as not equal, so it also yields ENTITY; in that case
        // nothing is consumed.
        if (!"metadata".equalsIgnoreCase(peekFirstSegment(paths))) {
            return TableType.ENTITY;
        }
        paths.remove(0);
        String dir = peekFirstSegment(paths);
        // A bare metadata suffix means the column list of the entity.
        if (dir == null) {
            return TableType.ENTITY_COLUMNS;
        }
        if ("geometry".equalsIgnoreCase(dir)) {
            paths.remove(0);
            return TableType.ENTITY_GEOMETRY_COLUMNS;
        }
        if ("version".equalsIgnoreCase(dir)) {
            paths.remove(0);
            return TableType.ENTITY_VERSION;
        }
        // The unknown segment after metadata stays in the list.
        return TableType.UNKNOWN;
    }

    @Override
    public File getFile(Uri uri) throws IOException {
        List<String> paths = new ArrayList<>(uri.getPathSegments());
        File file = getFile(uri, paths);
        // Returns the directory holding the database file rather than the file itself.
        return file != null ? file.getParentFile() : null;
    }

    @Override
    public String joinSegments(List<String> segments) {
        // Consumes the next non-blank segment, as buildName and buildPath do.
        String entityName = peekFirstSegment(segments);
        if (entityName == null) {
            return null;
        }
        segments.remove(0);
        return entityName;
    }

    public String peekFirstSegment(List<String> segments) {
        // Drops leading null or blank segments but leaves the returned one in place; for ["", " x
        // "] it removes "" and returns "x" while the list keeps " x ". Callers remove it
        // themselves.
        while (segments.size() > 0) {
            String segment = segments.get(0);
            if (segment != null) {
                segment = segment.trim();
                if (!segment.isEmpty()) {
                    return segment;
                }
            }
            segments.remove(0);
        }
        return null;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiImplContext = apiImplContext;
    }
}
