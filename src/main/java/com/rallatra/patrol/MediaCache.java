/*
 * Supplies local file URLs for media records identified by sync id and fetches any that are
 * missing. fetch walks a record's photo ids, and getEntity looks each one up in cachedEntities and
 * then in the local store; on a miss it queues a one-row sync request and parks the caller's
 * callback in pendingCallbacks. When handleRequestDone reports a successful GET of patrolMedias,
 * onRequestDone matches the request id, reloads the row and continues in fetchMedia. fetchMedia
 * either hands back the stored URL or downloads the blob into a cache file, saves its URL on the
 * row and then calls back. Collaborators are resolved lazily from the ApiImplContext passed to
 * setApiImplContext, and each pending map is guarded by locking on itself.
 */
package com.rallatra.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.PatrolTaskAdapter;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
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
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = MediaCache.class)
public class MediaCache implements ApiImplContextSetter
{
    // request id -> media sync id, for media records still being fetched
    @SuppressLint("UseSparseArrays")
    public final Map<Long, UUID> pendingRequests = new HashMap<>();
    /**
     * Holds one callback per media id. A second fetch for an id that is still pending replaces the
     * first callback, so only the latest caller is notified. Entries leave this map only through
     * removeCallback.
     */
    public final HashMap<UUID, MediaCallback> pendingCallbacks = new HashMap<>();
    public AuthManager dataSource;
    public SyncRecordStore dbService;
    public ApiImplContext apiContext;
    public EntityStore<PatrolMedia> hiddenDangerTable;
    public HttpClient httpClient;
    public AuthRequestInfo requestInfo;
    /**
     * Holds only rows that were actually found in the store, so a miss is looked up again on the
     * next call.
     */
    public Map<UUID, PatrolMedia> cachedEntities = Collections.synchronizedMap(new HashMap<>());
    /**
     * Built once, on the first download, from the request URL with its query removed.
     */
    public String baseUrl;

    /**
     * Attached to the record store by unregister, which setApiImplContext calls.
     */
    public SyncRecordStore.ApiCallbackListener dbListener = new PatrolTaskAdapter(this);

    /**
     * Static entry point from outside this class to the private onRequestDone.
     */
    public static void handleRequestDone(MediaCache cache, SyncRecord record) {
        cache.onRequestDone(record);
    }

    /**
     * Needs a StoreProvider and an AuthManager whose redirect URI is non-null, and that URI
     * selects the store. Any missing piece, including a null context, yields null.
     */
    public static <E extends Identifiable> EntityStore<E> tableOf(ApiImplContext context, Class<E> type) {
        StoreProvider provider;
        if (context != null) {
            provider = context.getApi(StoreProvider.class);
        } else {
            provider = null;
        }
        AuthManager auth;
        Uri uri;
        if (provider != null && (auth = context.getApi(AuthManager.class)) != null) {
            uri = auth.getRedirectUri();
        } else {
            uri = null;
        }
        if (provider != null && uri != null) {
            return provider.getStore(uri, type);
        }
        return null;
    }

    /**
     * Same lookup as tableOf, but asks a RecordStoreFactory for the sync record store.
     */
    public static SyncRecordStore dbServiceOf(ApiImplContext context) {
        RecordStoreFactory factory;
        if (context != null) {
            factory = context.getApi(RecordStoreFactory.class);
        } else {
            factory = null;
        }
        AuthManager auth;
        Uri uri;
        if (factory != null && (auth = context.getApi(AuthManager.class)) != null) {
            uri = auth.getRedirectUri();
        } else {
            uri = null;
        }
        if (factory != null && uri != null) {
            return factory.getRecordStore(uri);
        }
        return null;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
        getDataSource();
        getRequestInfo();
        getDbService();
        getTable();
        unregister();
    }

    /**
     * Returns null whenever the row is not local yet; the caller hears of its arrival only through
     * a callback that fetch has parked.
     */
    public PatrolMedia getEntity(UUID idNumber) {
        PatrolMedia result = cachedEntities.get(idNumber);
        if (result != null) return result;
        if (getTable() == null) return null;
        result = (PatrolMedia) getTable().findBy("syncId", idNumber);
        if (result == null) {
            // Skip if a request for this media is already queued
            synchronized (pendingRequests) {
                // queueMediaRequest repeats this check under the lock, because another thread may
                // queue the same id between this check and the moment the executor runs the task.
                if (pendingRequests.values().contains(idNumber)) return null;
            }
            MediaCache ms = this;
            apiContext.execute(() -> {
                ms.queueMediaRequest(idNumber);
            });
        } else {
            cachedEntities.put(idNumber, result);
        }
        return result;
    }

    /**
     * Each lazy getter keeps its first non-null result and tries again on later calls while the
     * result is still null.
     */
    private AuthManager getDataSource() {
        if (apiContext != null && dataSource == null)
            dataSource = apiContext.getApi(AuthManager.class);
        return dataSource;
    }

    private EntityStore<PatrolMedia> getTable() {
        if (hiddenDangerTable == null) {
            if (apiContext != null) {
                hiddenDangerTable = tableOf(apiContext, PatrolMedia.class);
            }
        }
        return hiddenDangerTable;
    }

    private SyncRecordStore getDbService() {
        if (apiContext != null && dbService == null)
            dbService = dbServiceOf(apiContext);
        return dbService;
    }

    private AuthRequestInfo getRequestInfo() {
        if (getDataSource() != null && requestInfo == null)
            requestInfo = getDataSource().getRequest();
        return requestInfo;
    }

    private HttpClient getHttpClient() {
        if (httpClient == null && getDataSource() != null) httpClient = getDataSource().getConfig();
        return httpClient;
    }

    /**
     * Returns silently for a null record or an empty set of photo ids. Each id found locally goes
     * straight to fetchMedia, and each missing one parks this callback until its request
     * completes.
     */
    public void fetch(PatrolRecordInfo record, MediaCallback callback) {
        if (record == null) return;
        Set<UUID> mediaIdList = record.getPhotoIds();
        if (mediaIdList == null || mediaIdList.isEmpty()) return;
        for (UUID idNumber : mediaIdList) {
            PatrolMedia media = getEntity(idNumber);
            if (media == null) {
                // notified once the media record arrives
                synchronized (pendingCallbacks) {
                    pendingCallbacks.put(idNumber, callback);
                }
                continue;
            }
            fetchMedia(media, callback);
        }
    }

    /**
     * Attaches dbListener, and does nothing while the record store cannot be resolved.
     */
    public void unregister() {
        if (getDbService() == null) return;
        getDbService().addListener(dbListener);
    }

    /**
     * A stored URL is handed back synchronously on the caller's thread. A null URL means the file
     * is not cached yet, so the download goes to apiContext.execute and the callback follows once
     * the body has been written.
     */
    public void fetchMedia(PatrolMedia media, MediaCallback callback) {
        if (media == null) return;
        if (media.getUrl() == null) {
            MediaCache ms = this;
            apiContext.execute(() -> {
                ms.downloadAsync(media, callback);
            });
        } else {
            callback.onMediaReady(media, media.getUrl());
        }
    }

    /**
     * Asks the record store to sync the single patrolMedias row whose syncId equals the id. The
     * duplicate check and the insert share one lock, so two queued tasks for the same id insert
     * only once. On SQLException nothing is recorded, so a later getEntity queues the request
     * again.
     */
    private void queueMediaRequest(UUID idNumber) {
        if (getDbService() == null) return;
        Query query = apiContext.getService(Query.class).and("syncId",
                Query.Condition.Operator.EQ, idNumber).setPageSize(1L);
        try {
            synchronized (pendingRequests) {
                if (pendingRequests.values().contains(idNumber)) return;
                long requestId = getDbService().insert(apiContext.getString(R.string.patrol_media), null, null,
                        "patrolMedias", query.getCondition(), query.getSortOrder());
                pendingRequests.put(requestId, idNumber);
            }
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) apiContext.debug(e);
        }
    }

    /**
     * If any prerequisite is missing (the HTTP client, request info with a user id, or the store),
     * the call ends without invoking the callback. baseUrl is derived from the requestInfo field
     * that getRequestInfo has just filled.
     */
    private void download(PatrolMedia media, MediaCallback callback) {
        final HttpClient config = getHttpClient();
        if (config == null) return;
        final AuthRequestInfo request = getRequestInfo();
        if (request == null || request.getUserId() == null) return;
        if (baseUrl == null) baseUrl = stripQuery(requestInfo);
        final EntityStore<PatrolMedia> store = getTable();
        if (store == null) return;
        UUID syncId = media.syncId;
        // <base>/api/patrolMedias/blob/<syncId>/data
        Uri.Builder targetHost = Uri.parse(baseUrl).buildUpon();
        targetHost.appendPath("api");
        targetHost.appendPath("patrolMedias");
        targetHost.appendPath("blob");
        targetHost.appendPath(syncId.toString());
        targetHost.appendPath("data");
        Uri target = targetHost.build();
        // Shared by the three writer methods. It stays empty when the status is not 2xx or the
        // file cannot be opened, in which case write discards the bytes and close ends without
        // saving or calling back.
        final Holder<FileOutputStream> outHolder = new Holder<>();
        final File file = cacheFile(media);
        String urlText = encodeUrl(target.toString());
        httpClient.readInto(urlText, new HttpClient.BodyWriter() {
            @Override
            public void open(HttpClient.HttpHeaders2 headers, int statusCode, String contentType,
                             Long contentLength) {
                if (statusCode < 200 || statusCode >= 300) return;
                try {
                    outHolder.set(new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    if (apiContext.isDebugEnabled()) apiContext.debug(e);
                }
            }

            @Override
            public void close() throws IOException {
                // Clearing the holder after closing makes a repeated close return early. The URL
                // is saved on the row before the callback, so later fetches take the stored-URL
                // path.
                try {
                    final FileOutputStream out = outHolder.get();
                    if (out == null) return;
                    out.close();
                    outHolder.set(null);
                    saveFile(media, file);
                    callback.onMediaReady(media, file.toURI().toURL());
                } catch (FileNotFoundException e) {
                }
            }

            @Override
            public void write(byte[] b, int offset, int length) throws IOException {
                try {
                    FileOutputStream out = outHolder.get();
                    if (out != null) out.write(b, offset, length);
                } catch (FileNotFoundException e) {
                    if (apiContext.isDebugEnabled()) apiContext.debug(e);
                }
            }
        });
    }

    private void downloadAsync(PatrolMedia media, MediaCallback callback) {
        download(media, callback);
    }

    /**
     * The file name is the syncId, a dot and getRemotePath(); for example, syncId s and remote
     * path jpg give Cache/s.jpg. The Cache directory sits under the external app files directory
     * when storage is mounted, otherwise under internal files, and the result of mkdirs is not
     * checked.
     */
    private File cacheFile(PatrolMedia media) {
        final UUID id = media.syncId;
        String extName = media.getRemotePath();
        String fileName = id.toString() + "." + extName;
        Context context = apiContext.getContext();
        try {
            File dataDir;
            String cacheDir = null;
            // prefer external app storage when it is mounted
            String dataDirName = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState()) ?
                    ((dataDir = context.getExternalFilesDir(null)) == null ? null : dataDir.getPath())
                    : null;
            if (dataDirName == null) dataDirName = context.getFilesDir().getPath();
            cacheDir = dataDirName + "/Cache";
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
            return new File(cacheDir, fileName);
        } catch (Exception e) {
        }
        // Any exception falls back to a File with an empty parent path.
        return new File("", fileName);
    }

    /**
     * Drops only the query part of the request URL; a null request or a null or empty URL gives
     * null.
     */
    private String stripQuery(AuthRequestInfo request) {
        if (request == null) return null;
        String redirectUrl = request.url();
        if (redirectUrl == null || redirectUrl.isEmpty()) return null;
        Uri.Builder redirectBuilder = Uri.parse(redirectUrl).buildUpon();
        redirectBuilder.clearQuery();
        return redirectBuilder.build().toString();
    }

    /**
     * Form-encodes the whole URL and then restores :, /, ? and =, so the URL structure survives
     * while other characters stay escaped; a space, for example, becomes +.
     */
    private String encodeUrl(String urlString) {
        return URLEncoder.encode(urlString)
                .replace("%3A", ":")
                .replace("%2F", "/")
                .replace("%3F", "?")
                .replace("%3D", "=");
    }

    /**
     * The row is updated with "data" as the second argument, and a MalformedURLException or
     * SQLException is only logged when debugging is on.
     */
    private void saveFile(PatrolMedia media, File file) {
        try {
            media.setUrl(file.toURI().toURL());
            if (getTable() != null) getTable().update(media, "data");
        } catch (MalformedURLException | SQLException e) {
            if (apiContext.isDebugEnabled()) apiContext.debug(e);
        }
    }

    /**
     * Re-reads the row that the sync request should have stored. If it is still absent, nothing
     * happens and the parked callback remains; a null callback only caches the row.
     */
    private void notifyCallback(UUID id, MediaCallback callback) {
        if (getTable() == null) return;
        PatrolMedia entity = (PatrolMedia) getTable().findBy("syncId", id);
        if (entity == null) return;
        else cachedEntities.put(id, entity);
        if (callback == null) return;
        fetchMedia(entity, callback);
    }

    private void onRequestDone(SyncRecord record) {
        // Only successful GETs of patrolMedias are handled, and every other sync record is
        // ignored.
        if (!record.getUri().equals("patrolMedias") ||
                !record.getDirection().equals(HttpClient.HttpMethod2.GET) ||
                !record.getError().equals(SyncError.SUCCEEDED)) return;
        UUID idNumber;
        synchronized (pendingRequests) {
            // Removing the request id turns a repeated completion report into a no-op, and ids
            // that were not queued here return at once.
            idNumber = pendingRequests.remove(record.getId());
        }
        if (idNumber == null) return;
        MediaCallback alarmCallback;
        synchronized (pendingCallbacks) {
            alarmCallback = pendingCallbacks.get(idNumber);
        }
        notifyCallback(idNumber, alarmCallback);
    }

    /**
     * values().remove drops only the first entry holding this callback, so a callback registered
     * for several ids stays registered for the rest.
     */
    public void removeCallback(MediaCallback callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.values().remove(callback);
        }
    }

    public interface MediaCallback {
        void onMediaReady(PatrolMedia media, URL url);
    }


}
