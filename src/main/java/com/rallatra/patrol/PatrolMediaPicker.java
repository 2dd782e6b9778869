/*
 * Resolves URLs for PatrolMedia items and downloads missing media into a local cache directory.
 * setApiImplContext has to run first, because it fetches the collaborators and sets cacheDir.
 * resolveUrl returns a stored URL; otherwise it adopts an already cached file, or schedules
 * downloadImage on the context executor and returns null for now. findByUuid reads media from the
 * local store and, when a uuid is missing, queues one sync request for it through
 * recordMediaRowId. The shared sets keep each uuid to one background task of each kind at a time.
 */
package com.rallatra.patrol;

import android.net.Uri;
import android.os.Environment;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.UrlResolver;
import com.dranotix.android.patrol.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = PatrolMediaPicker.class)
public class PatrolMediaPicker implements UrlResolver, ApiImplContextSetter{
    public ApiImplContext context;
    public AuthManager serverProvider;
    public RecordStoreFactory database;
    public HttpClient downloader;
    public StoreProvider dataProvider;
    public String baseUrl;
    /**
     * This is the "removalImages" directory under the database root directory, or under external
     * storage when the root cannot be obtained.
     */
    public File cacheDir;
    /**
     * Maps a media uuid to the id returned by the sync request insert. An entry means a request is already
     * queued, so findByUuid does not queue it again and resolveUrl skips the download.
     */
    public final Map<UUID, Long> rowIds = Collections.synchronizedMap(new HashMap<UUID, Long>());
    /**
     * Holds uuids whose sync-request insert is still running, so that two quick findByUuid calls,
     * made before rowIds has an entry, do not both queue the request.
     */
    private final Set<UUID> pendingSyncs = Collections.synchronizedSet(new HashSet<UUID>());
    /**
     * Holds uuids with a download in progress. The entry is removed in a finally block, so a
     * failed download can be started again by a later resolveUrl.
     */
    private final Set<UUID> downloading = Collections.synchronizedSet(new HashSet<UUID>());
    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        context = ctx;
        serverProvider = context.getApi(AuthManager.class);
        database = context.getApi(RecordStoreFactory.class);
        dataProvider = context.getApi(StoreProvider.class);
        DatabaseResolver dr=context.getApi(DatabaseResolver.class);
        // Any exception here, including a missing DatabaseResolver, switches to the
        // external-storage fallback.
        try {
            File rootDir = dr.getRootDir();
            cacheDir = new File(rootDir, "removalImages");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            cacheDir= PatrolMediaPicker.getRemovalImageDir();
        }


    }

    /**
     * When external storage is not mounted, rootDir stays null and new File(null, "removalImages")
     * becomes the relative path "removalImages".
     */
    public static File getRemovalImageDir()
    {
        String state = Environment.getExternalStorageState();
        File rootDir = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            rootDir = Environment.getExternalStorageDirectory();
        }
        File cacheDir;
        cacheDir = new File(rootDir, "removalImages");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    @Override
    public URL resolveUrl(LabeledSyncItem sk) {
        if (sk instanceof PatrolMedia) {
            PatrolMedia template = (PatrolMedia) sk;
            URL url = template.getUrl();
            if (serverProvider == null) {
                return null;
            }
            final Uri uri = serverProvider.getRedirectUri();
            if (uri == null) {
                return null;
            }
            final AuthRequestInfo rw = serverProvider.getRequest();
            if (rw == null) {
                return null;
            }
            if (rw.getUserId() == null) {
                return null;
            }
            if (url == null) {

                // The cached file is located by the media's local path inside cacheDir.
                final String localPath=template.getLocalPath();
                final File target=new File(cacheDir,localPath);
                if(target.exists()){
                    try {
                        // The file URL is saved on the object and persisted through the "data"
                        // property, so later calls return it at once. A SQL failure is logged in
                        // debug mode only.
                        url=target.toURI().toURL();
                        template.setUrl(url);
                        EntityStore<PatrolMedia> store=dataProvider.getStore(uri,
                                PatrolMedia.class);
                        try {
                            store.update(template,"data");
                        }catch (SQLException e){
                            if(context.isDebugEnabled()){
                                context.debug(e);
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // This is null if the file path could not be turned into a URL.
                    return url;
                }
                UUID path = template.syncId;
                Long rowId = rowIds.get(path);
                // A queued sync request means the media row is still expected to arrive, so no
                // download is started; url is null here.
                if (rowId != null) {
                    return url;
                }
                // Set.add returns false when a download for this uuid is already running, so
                // concurrent callers return null without starting a second one.
                if (!downloading.add(path)) {
                    return url;
                }
                // The download runs in the background and this call returns null; a later call
                // finds either the cached file or the saved URL.
                context.execute(() -> {
                    try {
                        downloadImage(rw, path, target, template, uri);
                    } finally {
                        downloading.remove(path);
                    }
                });
            }
            return url;
        }
        return null;
    }

    public static StoreProvider getDataProvider(PatrolMediaPicker picker) {
        return picker.dataProvider;
    }

    public static ApiImplContext getContext(PatrolMediaPicker picker) {
        return picker.context;
    }

    @Override
    public void requestSync(FragmentHost callback, SyncHelper.SelectionListener listener, boolean autoCommit) {

    }

    @Override
    public LabeledSyncItem findByUuid(UUID uuid) {
        if (serverProvider == null) {
            return null;
        }
        final Uri uri = serverProvider.getRedirectUri();
        if (uri == null) {
            return null;
        }
        EntityStore<PatrolMedia> store = dataProvider.getStore(uri, PatrolMedia.class);
        PatrolMedia result = store.findBy("syncId", uuid);
        if (result == null) {
            Long rowId = rowIds.get(uuid);
            if (rowId == null && pendingSyncs.add(uuid)) {
                context.execute(() -> {
                    try {
                        recordMediaRowId(uri, uuid);
                    } finally {
                        pendingSyncs.remove(uuid);
                    }
                });
            }
        }

        return result;
    }

    private void recordMediaRowId(Uri uri, UUID uuid) {
        SyncRecordStore sm = database.getRecordStore(uri);
        Query query = context.getService(Query.class).and("syncId", Query.Condition.Operator.EQ, uuid);
        // Queues a media sync request filtered on syncId = uuid. The returned id is stored so that
        // later findByUuid and resolveUrl calls see the request as queued.
        long l = sm.insert(context.getString(R.string.sync_tag_media), null, null, "patrolMedias", query.getCondition(), query.getSortOrder());
        rowIds.put(uuid, l);
    }

    private void downloadImage(AuthRequestInfo rw, UUID path, File target, PatrolMedia template, Uri uri) {
        // baseUrl and downloader are filled on the first download and reused after that; logError
        // replaces downloader after a "401" error.
        if (baseUrl == null) {
            baseUrl = rw.url();
        }
        if (downloader == null) {
            downloader = serverProvider.getConfig();
        }
        // Builds baseUrl + "/api/patrolMedias/blob/" + uuid + "/data".
        String downUrl = baseUrl + "/api/patrolMedias/blob/" + path + "/data";

        if (context.isDebugEnabled()) {
            context.debug("PatrolMediaPicker download Image : url --> " + downUrl);
        }
        // The holder passes one output stream through the open, write and close callbacks.
        final Holder<FileOutputStream> holder = new Holder<>();
        downloader.readInto(encodeUrl(downUrl), new HttpClient.BodyWriter() {
            @Override
            public void open(HttpClient.HttpHeaders2 http_headers, int responseCode, String responseMessage, Long contentLength) {
                try {
                    // If the file cannot be created, the error is reported and the holder stays
                    // empty, so write and close do nothing.
                    FileOutputStream outStream = new FileOutputStream(target);
                    holder.set(outStream);
                } catch (FileNotFoundException e) {
                    reportError(PatrolMediaPicker.this, e);
                }
            }

            @Override
            public void close() throws IOException {
                try {
                    FileOutputStream out = holder.get();
                    // Nothing was opened, so no URL is recorded and a later resolveUrl can try
                    // again.
                    if (out == null) {
                        return;
                    }
                    out.close();
                    holder.set(null);

                    // The URL is recorded only after the stream is closed, so it always points to
                    // a complete file.
                    URL url = target.toURI().toURL();
                    template.setUrl(url);
                    EntityStore<PatrolMedia> store = dataProvider.getStore(uri,
                            PatrolMedia.class);
                    try {
                        store.update(template,"data");
                    }catch (SQLException e){
                        if(context.isDebugEnabled()){
                            context.debug(e);
                        }
                    }

                } catch (FileNotFoundException e) {
                    reportError(PatrolMediaPicker.this, e);
                }
            }

            @Override
            public void write(byte[] buffer, int offser, int len) throws IOException {
                try {
                    FileOutputStream out = holder.get();
                    if (out != null) {
                        out.write(buffer, offser, len);
                    }
                } catch (FileNotFoundException e) {
                    reportError(PatrolMediaPicker.this, e);
                }
            }
        });
    }

    /**
     * Encodes the whole string with URLEncoder, then turns ':', '/', '?' and '=' back into literal
     * characters. For example, "/api/a b/data" first becomes "%2Fapi%2Fa+b%2Fdata" and then
     * "/api/a+b/data".
     */
    public String encodeUrl(String url) {
        url = URLEncoder.encode(url).replace("%3A", ":").replace("%2F", "/").replace("%3F", "?").replace("%3D", "=");

        if (context.isDebugEnabled()) {
            context.debug("PatrolMediaPicker encoderUrl --> " + url);
        }
        return url;
    }

    private void logError(Exception e) {
        if (context.isDebugEnabled()) {
            e.printStackTrace();
        }
        String message = e.getMessage();
        if (context.isDebugEnabled()) {
            context.debug("PatrolMediaPicker printStackTrace --> " + message);
        }
        // An error message of "401" makes the next download use a new client from the auth
        // manager.
        if (message.equals("401")) {
            downloader = serverProvider.getConfig();
        }
    }

    /**
     * Gives the anonymous BodyWriter in downloadImage access to the private logError.
     */
    public static void reportError(PatrolMediaPicker ctx, Exception e) {
        ctx.logError(e);
    }
}
