/*
 * Connects chat media rows to local files. It looks media up by sync id and queues a server sync
 * for missing rows. It then resolves a file already present in the image, video, audio or cache
 * directory, or downloads the blob into the cache and moves it to the type's directory. Callers of
 * fetchMedia receive the local URL through a DownloadCallback, either at once or when a download
 * closes. syncTaskIds and pendingCallbacks hold per-id state shared across executor threads.
 * setApiImplContext must be called first, since the methods read the context and the stores it
 * supplies.
 */
package com.eldatec.aars.chatmedia;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.MediaRequestFinishedListener;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.im.R;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// ============================================================
// MediaSyncManager — 媒体同步管理器
//
// 负责媒体元数据的同步、
// MediaRecord 记录创建、URL 解析与按需下载。
// ============================================================

@MenuButtonInfo(api = MediaSyncManager.class)
public class MediaSyncManager implements ApiImplContextSetter {

    /** 媒体下载完成回调。 */
    public interface DownloadCallback {
        /**
         * Receives the media's sync id and a file URL for its local copy.
         */
        void onDownloaded(UUID mediaId, URL localUrl);
    }

    public ApiImplContext context;
    public AuthManager mediaStore;
    public RecordStoreFactory database;
    public HttpClient downloader;
    public String baseUrl;
    public StoreProvider entityStore;

    /**
     * Maps media id to the sync task inserted by syncRecord. findMedia does not queue another sync
     * while an entry exists, and onRequestFinished clears it.
     */
    public final Map<UUID, Long> syncTaskIds = new HashMap<>();
    public final Map<UUID, Long> downloadTaskIds = new HashMap<>();
    /**
     * Callbacks waiting for a media id. They are read and changed under the instance lock and
     * drained in the download writer's close.
     */
    public final HashMap<UUID, List<DownloadCallback>> pendingCallbacks = new HashMap<>();

    public MediaSyncManager() {
        // 包装 onRequestFinished 的回调对象
        new MediaRequestFinishedListener(this);
    }

    // ---- 公共 API ----

    public BaseChatMedia importEntity(MediaEntity media) {
        // Returns null when media is null or its local file is missing. First it looks for a
        // MediaRecord with this file name and loads the media by that record's sync id. Otherwise
        // it builds a new BaseChatMedia pointing at the file.
        BaseChatMedia m = null;
        if (null == media) return m;
        File file = new File(media.getLocalPath());
        if (!file.exists()) return m;
        MediaRecord record = getRecordTable().findBy("fieldName", file.getName());
        if (record != null) {
            UUID mediaId = record.syncId;
            m = getMediaTable().findBy("syncId", mediaId);
        }
        if (null == m) {
            try {
                m = new BaseChatMedia();
                mediaStore.getRequest();
                m.initializeWithUuid(context);
                m.setData(file.toURI().toURL());
                String mime = media.getMimeType();
                // The extension is taken from the MIME subtype, so "image/jpeg" gives "jpeg". With
                // no slash, indexOf returns -1 and the whole string is used.
                String ext = mime.substring(mime.indexOf("/") + 1);
                m.setExt(ext);
                m.setDatetime(new Timestamp(media.getCreateTime()));

                // Records the file name under the new sync id, so a later import of the same file
                // finds this media through the record lookup above.
                ensureRecord(m.syncId, file.getName());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    /**
     * 按需拉取媒体本地 URL。
     * 如果本地不存在，会异步触发下载。
     */
    public void fetchMedia(LabeledEntity entity, DownloadCallback callback) {
        // For a BaseChat, only the first id the media-id set yields is used. A BaseChatMedia is
        // used as it is.
        if (null == entity) return;

        BaseChatMedia m = null;
        if (entity instanceof BaseChat) {
            BaseChat chat = (BaseChat) entity;
            Set<UUID> ids = chat.getMediaIds();
            if (null != ids && !ids.isEmpty()) {
                UUID id = ids.iterator().next();
                m = findMedia(id);
                // The media row is not stored locally yet, and findMedia has queued a sync for it.
                // The callback is parked under the id and is run only when a download for that id
                // closes.
                if (null == m) {
                    synchronized (this) {
                        List<DownloadCallback> cbs = pendingCallbacks.get(id);
                        if (null == cbs) { cbs = new ArrayList<>(); }
                        cbs.add(callback);
                        pendingCallbacks.put(id, cbs);
                    }
                    return;
                }
            }
        } else if (entity instanceof BaseChatMedia) {
            m = (BaseChatMedia) entity;
        }
        // Other entity types, and chats without media ids, return without ever calling the
        // callback.
        if (null == m) return;

        // A resolved local file answers immediately on the caller's thread. Otherwise a download
        // is started on the executor, but only when a redirect URI, a session and a user id exist;
        // without them the callback is never called.
        URL url = resolveLocalUrl(m);
        if (url == null) {
            AuthManager authManager = mediaStore;
            if (null != authManager) {
                AuthRequestInfo session = authManager.getRequest();
                Uri redirectUri = mediaStore.getRedirectUri();
                if (null != redirectUri && session != null && session.getUserId() != null) {
                    BaseChatMedia media = m;
                    context.execute(() -> downloadIfNeeded(media, redirectUri, session, callback));
                }
            }
        } else {
            callback.onDownloaded(m.syncId, url);
        }
    }

    /**
     * Inserts a sync record that fetches baseChatMedias filtered by syncId == mediaId and is
     * tagged with the media sync string. The returned task id is remembered so findMedia does not
     * queue the same id twice.
     */
    private void syncRecord(Uri redirectUri, UUID mediaId) {
        SyncRecordStore sm = database.getRecordStore(redirectUri);
        Query sv = context.getService(Query.class);
        sv = sv.and("syncId", Query.Condition.Operator.EQ, mediaId);
        long tid = sm.insert(
                context.getString(R.string.sync_tag_base_chat_media),
                null,
                null,
                "baseChatMedias",
                sv.getCondition(),
                sv.getSortOrder());
        syncTaskIds.put(mediaId, tid);
    }

    /**
     * Keeps at most one record per sync id. If a record already exists, its original file name is
     * kept and the new name is ignored.
     */
    private void ensureRecord(UUID id, String file) {
        MediaRecord r = getRecordTable().findBy("syncId", id);
        if (null == r) {
            r = new MediaRecord();
            mediaStore.getRequest();
            r.initialize(context);
            r.setTimestamp(new Timestamp(System.currentTimeMillis()));
            r.syncId = id;
            r.setFieldName(file);
            getRecordTable().insert(r);
        }
    }

    /**
     * A stored data URL wins. Otherwise it looks for <syncId>.<ext> in the directory chosen by
     * classifyMediaType: 1 picks the image directory, 2 video, 3 audio, and any other value the
     * cache. For example, an id of abc with ext jpg classified as 1 is looked for as abc.jpg in
     * the image directory.
     */
    private URL resolveLocalUrl(BaseChatMedia media) {
        if (media == null) return null;
        URL url = media.getData();
        if (url == null) {
            AuthManager authManager = mediaStore;
            if (null != authManager) {
                Uri redirectUri = authManager.getRedirectUri();
                if (null != redirectUri) {
                    UUID mediaId = media.syncId;
                    String ext = media.getExt();
                    String parent = StorageDirs.getCacheDir(context.getContext());
                    switch (BaseChatMedia.classifyMediaType(ext)) {
                        case 1:
                            parent = StorageDirs.getImageDir(context.getContext());
                            break;
                        case 2:
                            parent = StorageDirs.getVideoDir(context.getContext());
                            break;
                        case 3:
                            parent = StorageDirs.getAudioDir(context.getContext());
                            break;
                    }
                    File file = new File(parent, mediaId.toString() + "." + ext);
                    // When the file is found, its URL is saved to the data column and a record is
                    // ensured, so later calls return it without touching the filesystem.
                    if (file.exists()) {
                        try {
                            url = file.toURI().toURL();
                            media.setData(url);
                            EntityStore<BaseChatMedia> mediaTable =
                                    entityStore.getStore(redirectUri, BaseChatMedia.class);
                            mediaTable.update(media, "data");
                            ensureRecord(media.syncId, file.getName());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * If downloadTaskIds already has an entry for this id, the callback is only parked so that it
     * is served when that download closes. Otherwise a new download starts.
     */
    private synchronized void downloadIfNeeded(BaseChatMedia media, Uri redirectUri,
                                   AuthRequestInfo session, DownloadCallback callback) {
        UUID mediaId = media.syncId;
        Long task = downloadTaskIds.get(mediaId);
        if (null == task) {
            downloadMedia(media, redirectUri, session, callback);
        } else {
            List<DownloadCallback> cbs = pendingCallbacks.get(mediaId);
            if (null == cbs) { cbs = new ArrayList<>(); }
            cbs.add(callback);
            pendingCallbacks.put(mediaId, cbs);
        }
    }

    private synchronized void downloadMedia(BaseChatMedia media, Uri redirectUri,
                                             AuthRequestInfo session, DownloadCallback callback) {
        UUID mediaId = media.syncId;
        String ext = media.getExt();
        String cacheDir = StorageDirs.getCacheDir(context.getContext());
        final File tmpFile = new File(cacheDir, mediaId.toString() + "." + ext);

        // 注册回调
        List<DownloadCallback> callbacks = pendingCallbacks.get(mediaId);
        if (null == callbacks) { callbacks = new ArrayList<>(); }
        callbacks.add(callback);
        pendingCallbacks.put(mediaId, callbacks);

        AuthManager authManager = this.mediaStore;
        if (null == authManager) return;
        AuthRequestInfo authSession = session;
        if (null == authSession) return;
        if (authSession.getUserId() == null) return;

        // baseUrl and downloader are filled on the first download and reused for every later one,
        // even if the session changes.
        if (null == this.baseUrl) {
            this.baseUrl = buildBaseUrl(authSession);
        }
        if (null == this.downloader) {
            this.downloader = authManager.getConfig();
        }

        // The session URL without its query gets the path segments api, baseChatMedias, blob, the
        // media id and data appended to it.
        Uri.Builder ub = Uri.parse(this.baseUrl).buildUpon();
        ub.appendPath("api");
        ub.appendPath("baseChatMedias");
        ub.appendPath("blob");
        ub.appendPath(mediaId.toString());
        ub.appendPath("data");
        Uri blobUri = ub.build();

        EntityStore<BaseChatMedia> mediaTable =
                entityStore.getStore(redirectUri, BaseChatMedia.class);

        // Holds the output stream across the open, write and close calls of the body writer, so
        // all three use the same temporary file.
        Holder<FileOutputStream> holder = new Holder<FileOutputStream>();
        long taskId = downloader.readInto(
                encodeUrlPart(blobUri.toString()),
                new HttpClient.BodyWriter() {
                    @Override
                    public void open(HttpClient.HttpHeaders2 header, int statusCode,
                                      String contentType, Long contentLength) {
                        try {
                            // The body is first written to <id>.<ext> in the cache directory and
                            // moved only once it is complete.
                            holder.set(new FileOutputStream(tmpFile));
                        } catch (FileNotFoundException e) {
                            logError(e);
                        }
                    }

                    @Override
                    public void close() throws IOException {
                        try {
                            FileOutputStream os = holder.get();
                            if (null != os) {
                                os.close();
                                holder.set(null);
                            }

                            // The destination directory is chosen with the same classification as
                            // resolveLocalUrl, so a later resolve finds the moved file.
                            String destinationDir = StorageDirs.getCacheDir(context.getContext());
                            switch (BaseChatMedia.classifyMediaType(media.getExt())) {
                                case 1:
                                    destinationDir = StorageDirs.getImageDir(context.getContext());
                                    break;
                                case 2:
                                    destinationDir = StorageDirs.getVideoDir(context.getContext());
                                    break;
                                case 3:
                                    destinationDir = StorageDirs.getAudioDir(context.getContext());
                                    break;
                            }
                            File movedFile = StorageDirs.moveIntoDir(tmpFile, new File(destinationDir));
                            URL localUrl = movedFile.toURI().toURL();
                            media.setData(localUrl);
                            mediaTable.update(media, "data");
                            ensureRecord(media.syncId, movedFile.getName());

                            List<DownloadCallback> cbs;
                            // Pending callbacks and the task entry are taken out together under
                            // the manager lock. The callbacks then run after the lock is released,
                            // each receiving the new local URL.
                            synchronized (MediaSyncManager.this) {
                                cbs = pendingCallbacks.remove(mediaId);
                                downloadTaskIds.remove(mediaId);
                            }
                            if (null != cbs) {
                                for (DownloadCallback cb : cbs) {
                                    cb.onDownloaded(mediaId, localUrl);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            logError(e);
                        }
                    }

                    @Override
                    public void write(byte[] bytes, int offset, int len) throws IOException {
                        try {
                            holder.get().write(bytes, offset, len);
                        } catch (FileNotFoundException e) {
                            logError(e);
                        }
                    }
                });
        // readInto returns only once the download has ended, so no task is left for this id.
        downloadTaskIds.remove(mediaId);
    }

    /**
     * Returns null unless an auth manager, a redirect URI and a session with a user id are
     * present. When no local row exists and no sync task is recorded for the id, a sync is queued
     * on the executor and null is returned meanwhile.
     */
    public BaseChatMedia findMedia(UUID mediaId) {
        AuthManager authManager = mediaStore;
        if (null == authManager) return null;
        Uri redirectUri = authManager.getRedirectUri();
        AuthRequestInfo session = mediaStore.getRequest();
        if (null == redirectUri || null == session) return null;
        if (session.getUserId() == null) return null;

        EntityStore<BaseChatMedia> mediaTable =
                entityStore.getStore(redirectUri, BaseChatMedia.class);
        BaseChatMedia m = mediaTable.findBy("syncId", mediaId);
        if (null == m) {
            Long task = syncTaskIds.get(mediaId);
            if (null == task) {
                context.execute(() -> syncRecord(redirectUri, mediaId));
            }
        }
        return m;
    }

    /**
     * Static entry point that routes a finished sync record to the given manager instance.
     */
    public static void onRequestFinished(MediaSyncManager manager, SyncRecord record) {
        manager.onRequestFinished(record);
    }

    private void onRequestFinished(SyncRecord record) {
        // Removes one map entry whose task id equals the record id, so findMedia can queue a sync
        // for that media again.
        syncTaskIds.values().remove(record.getId());
        if (record.getDirection().equals(HttpClient.HttpMethod2.GET)
                && record.getError().equals(SyncError.SUCCEEDED)) {
            record.getId();
        }
    }

    /**
     * Returns null for a null session or an empty URL. Otherwise it returns the session URL with
     * its query removed, so "a?b=1" gives "a".
     */
    private String buildBaseUrl(AuthRequestInfo session) {
        if (null == session) return null;
        String localUrl = session.url();
        if (null == localUrl || localUrl.isEmpty()) return null;
        Uri uri = Uri.parse(localUrl);
        Uri.Builder b = uri.buildUpon();
        b.clearQuery();
        return b.build().toString();
    }

    /**
     * URLEncoder form-encodes the whole URL, then the scheme, path and query separators are
     * restored. As a result only other characters stay escaped: a space becomes "+" and "&"
     * becomes "%26".
     */
    private String encodeUrlPart(String original) {
        String encoded = URLEncoder.encode(original)
                .replace("%3A", ":")
                .replace("%2F", "/")
                .replace("%3F", "?")
                .replace("%3D", "=");
        return encoded;
    }

    // ---- 表操作 ----

    private EntityStore<BaseChatMedia> getMediaTable() {
        // Opens the store for the current redirect URI on first use and caches it. It stays null
        // while there is no auth manager or redirect URI, and once cached it is not reopened if
        // the URI changes.
        if (null == mediaTable && null != mediaStore) {
            Uri redirectUri = mediaStore.getRedirectUri();
            if (null != redirectUri) {
                mediaTable = entityStore.getStore(redirectUri, BaseChatMedia.class);
            }
        }
        return mediaTable;
    }

    /**
     * Same lazy caching as getMediaTable, for the MediaRecord store.
     */
    private EntityStore<MediaRecord> getRecordTable() {
        if (null == recordTable && null != mediaStore) {
            Uri redirectUri = mediaStore.getRedirectUri();
            if (null != redirectUri) {
                recordTable = entityStore.getStore(redirectUri, MediaRecord.class);
            }
        }
        return recordTable;
    }
    public EntityStore<BaseChatMedia> mediaTable;
    public EntityStore<MediaRecord> recordTable;

    /**
     * Exceptions are printed only when the context has debug enabled; otherwise they are dropped
     * silently.
     */
    private void logError(Exception e) {
        if (context.isDebugEnabled()) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the context and the auth, sync record and entity store services that every other
     * method relies on.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.context = apiContext;
        this.mediaStore = apiContext.getApi(AuthManager.class);
        this.database = context.getApi(RecordStoreFactory.class);
        this.entityStore = context.getApi(StoreProvider.class);
    }
}
