/*
 * Resolves MediaFile entities to local file URLs and fetches missing entity records and image
 * blobs on demand. resolveUrl returns the stored data URL, adopts an image already in cacheDir, or
 * starts a background download whose writer saves the file and then records its URL in the entity
 * store. findByUuid looks up an entity by syncId and, when it is absent, queues a record-store
 * sync in the background. A pending sync holds back any download for that UUID. setApiImplContext
 * must run first: until it does, session is null and both lookups return null.
 */
package com.eldatec.aars.worker;

import android.net.Uri;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.UrlResolver;
import com.dranotix.android.worker.R;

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

@ApiImpl(api = WorkMediaPicker.class)
public class WorkMediaPicker implements UrlResolver, ApiImplContextSetter {

    public StoreProvider dataSource;
    public ApiImplContext context;
    public RecordStoreFactory database;
    public AuthManager session;
    public String baseUrl;
    public HttpClient downloader;
    public File cacheDir;
    public String syncTag;
    /**
     * Maps a media syncId to the record-store row id that syncMedia inserted, or -1 while that
     * insert is queued. A present key stops a second sync request for that UUID and also stops
     * resolveUrl from starting a download.
     */
    public final Map<UUID, Long> pendingSyncs = Collections.synchronizedMap(new HashMap<>());
    private final Set<UUID> downloads = new HashSet<>();

    @Override
    public URL resolveUrl(LabeledSyncItem item) {
        if (item instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) item;
            URL url = mediaFile.getData();
            if (session == null) {
                return null;
            }
            Uri tenant = session.getRedirectUri();
            if (tenant == null) {
                return null;
            }
            AuthRequestInfo authenticationResponse = session.getRequest();
            if (authenticationResponse == null) {
                return null;
            }
            UUID userId = authenticationResponse.getUserId();
            if (userId == null) {
                return null;
            }
            if (url == null) {

                String name = mediaFile.getName();
                // The entity name becomes the file name, so a name such as "../x" would point
                // outside cacheDir; the check below returns null for that case.
                File imageFile = new File(cacheDir, name);
                if (!isInsideDir(cacheDir, imageFile)) {
                    return null;
                }
                if (imageFile.exists()) {
                    try {
                        url = imageFile.toURI().toURL();
                        mediaFile.setData(url);
                        EntityStore<MediaFile> entityStore = dataSource.getStore(tenant, MediaFile.class);

                        try {
                            entityStore.update(mediaFile, "data");
                        } catch (Exception e) {
                            if (context.isDebugEnabled()){
                                context.debug(e.toString());
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    UUID syncId = mediaFile.syncId;
                    // A queued or inserted sync for this UUID holds back the download; url is
                    // still null at this point.
                    Long pendingSync = pendingSyncs.get(syncId);
                    if (pendingSync != null) {
                        return url;
                    }
                    synchronized (downloads) {
                        // add returns false when a download for this UUID is already running, so
                        // at most one thread fetches each file at a time.
                        if (!downloads.add(syncId)) {
                            return url;
                        }
                    }
                    // Not cached locally yet: fetch the blob in the background
                    context.execute(() -> {
                        try {
                            downloadImage(authenticationResponse, syncId, imageFile, mediaFile, tenant);
                        } finally {
                            synchronized (downloads) {
                                downloads.remove(syncId);
                            }
                        }
                    });
                }
            }
            return url;
        }
        return null;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator appended to the base stops a sibling directory such as images2 from matching
     * images, and a path equal to the base itself also fails. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills baseUrl and downloader on first use, then streams the blob at
     * base/api/workMedias/blob/<syncId>/data into destination. The writer opens the file when the
     * response starts, copies each chunk, and on close records the file URL in the entity store.
     * If opening fails, the stream stays null, chunks are dropped, and close returns without
     * touching the entity.
     */
    private void downloadImage(AuthRequestInfo authenticationResponse, UUID syncId, File destination, MediaFile mediaFile, Uri tenant) {
        if (baseUrl == null) {
            baseUrl = cleanUrl(authenticationResponse);
        }

        if (downloader == null) {
            downloader = session.getConfig();
        }
        Uri.Builder url = Uri.parse(baseUrl).buildUpon();
        url.appendPath("api");
        url.appendPath("workMedias");
        url.appendPath("blob");
        url.appendPath(syncId.toString());
        url.appendPath("data");
        Uri imageUrl = url.build();

        if (context.isDebugEnabled())
            context.debug("WorkMediaPicker download Image : url --> " +imageUrl);


        Holder<FileOutputStream> holderOut = new Holder<>();
        HttpClient.BodyWriter writer = new HttpClient.BodyWriter() {
            @Override
            public void open(HttpClient.HttpHeaders2 headers, int code, String message, Long length) {
                try {
                    holderOut.set(new FileOutputStream(destination));
                } catch (FileNotFoundException e) {
                    handleError(e);
                }
            }

            @Override
            public void close() throws IOException {
                try {
                    FileOutputStream out = holderOut.get();
                    if (out == null) {
                        return;
                    }
                    out.close();
                    // Cleared so that a second close returns early instead of closing again and
                    // updating the entity twice.
                    holderOut.set(null);
                    URL url = destination.toURI().toURL();
                    mediaFile.setData(url);
                    EntityStore<MediaFile> entityStore = WorkMediaPicker.this.dataSource.getStore(tenant, MediaFile.class);
                    try {
                        entityStore.update(mediaFile, "data");
                    } catch (Exception e) {
                        if (WorkMediaPicker.this.context.isDebugEnabled()) {
                            WorkMediaPicker.this.context.debug(e.toString());
                        }
                    }
                } catch (FileNotFoundException e) {
                    WorkMediaPicker.this.handleError(e);
                }
            }

            @Override
            public void write(byte[] chunk, int start, int length) throws IOException {
                try {
                    FileOutputStream out = holderOut.get();
                    if (out != null) {
                        out.write(chunk, start, length);
                    }
                } catch (FileNotFoundException e) {
                    WorkMediaPicker.this.handleError(e);
                }
            }
        };

        downloader.readInto(encodeUrl(imageUrl.toString()), writer);
    }

    /**
     * Returns the response URL with its query removed, so a URL ending in /app?x=1 comes back
     * ending in /app. A null or empty URL gives null.
     */
    public static String cleanUrl(AuthRequestInfo response) {
        if(response == null) {
            return null;
        }
        String site = response.url();
        if (site == null || site.isEmpty()) {
            return null;
        }
        Uri.Builder uri = Uri.parse(site).buildUpon();
        uri.clearQuery();
        return uri.build().toString();
    }

    /**
     * Inserts a record-store sync for the workMedias resource, filtered on syncId equal to uuid.
     * The tag is read from the worker media string resource the first time. The returned row id
     * replaces the -1 marker that findByUuid put in pendingSyncs, which is why the later
     * remove(uuid, -1L) leaves it in place.
     */
    private void syncMedia(Uri tenant, UUID uuid) {
        SyncRecordStore syncs = database.getRecordStore(tenant);
        Query query = context.getService(Query.class).and("syncId", Query.Condition.Operator.EQ, uuid);
        if (syncTag == null) {
            syncTag = context.getString(R.string.sync_tag_worker_media);
        }

        long syncId = syncs.insert(syncTag, null, null, "workMedias", query.getCondition(), query.getSortOrder());
        pendingSyncs.put(uuid, syncId);
    }

    /**
     * Only a message of exactly "401" refreshes the downloader. Any other error is logged in debug
     * mode and otherwise dropped.
     */
    private void handleError(Exception e) {
        if (context.isDebugEnabled()) {
            e.printStackTrace();
        }

        String data = e.getMessage();
        if (context.isDebugEnabled())
            context.debug("WorkMediaPicker printStackTrace --> " +data);
        // An unauthorized response means the client must be obtained again
        if ("401".equals(data)) {
            downloader = session.getConfig();
        }
    }

    @Override
    public LabeledSyncItem findByUuid(UUID uuid) {
        if (session == null) {
            return null;
        }
        Uri tenant = session.getRedirectUri();
        if (tenant == null) {
            return null;
        }
        AuthRequestInfo authenticationResponse = session.getRequest();
        if (authenticationResponse == null) {
            return null;
        }
        UUID userId = authenticationResponse.getUserId();
        if (userId == null) {
            return null;
        }
        EntityStore<MediaFile> entityStore = dataSource.getStore(tenant, MediaFile.class);

        MediaFile mediaFile = entityStore.findBy("syncId", uuid);
        if (mediaFile != null) pendingSyncs.remove(uuid); // its record has come: the sync no longer holds back the download
        if (mediaFile == null) {
            // Locking the synchronized map's own monitor makes the get and put a single step, so
            // concurrent lookups schedule only one sync per UUID.
            synchronized (pendingSyncs) {
                Long pendingSync = pendingSyncs.get(uuid);
                if (pendingSync != null) {

                    return null;
                }
                pendingSyncs.put(uuid, -1L);
            }

            context.execute(() -> {
                try {
                    syncMedia(tenant, uuid);
                } finally {
                    pendingSyncs.remove(uuid, -1L); // a failed insert lets the next lookup retry
                }
            });
        }
        return mediaFile;
    }

    @Override
    public void requestSync(FragmentHost host,
                                   SyncHelper.SelectionListener selectionListener, boolean selected) {

    }

    /**
     * URLEncoder.encode without a charset uses the platform default, turns spaces into '+' and
     * escapes every reserved character. Only ':', '/', '?' and '=' are put back: x/a b?k=v becomes
     * x/a+b?k=v, while '&' stays %26.
     */
    public String encodeUrl(String formatURl) {
        // Encode, but keep the characters that separate the URL parts
        String encoderUrl = URLEncoder.encode(formatURl);
        encoderUrl = encoderUrl.replace("%3A",":").replace("%2F","/").replace("%3F","?").replace("%3D","=");
        if (context.isDebugEnabled())
            context.debug("WorkMediaPicker encoderUrl --> " +encoderUrl);
        return encoderUrl;
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
        session = context.getApi(AuthManager.class);
        database = context.getApi(RecordStoreFactory.class);
        dataSource = context.getApi(StoreProvider.class);
        cacheDir = ForestryStorage.getImagesDir();
    }
}
