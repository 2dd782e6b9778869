/*
 * Runs background synchronisation between local entity stores and a remote REST service, driven by
 * task rows in a "syncTasks" store. onConnectionReady records the site and starts a once-a-minute
 * time-tick receiver. A LOGIN state change marks the instance online, registers a content observer
 * on the task store's "action" URI and fires it once. Each observer change runs on the executor: a
 * URI naming a task syncs that task, then pending tasks are drained, with two static semaphores
 * capping URI syncs at 10 and drains at 2. syncTask locks the task id per site, checks canSync
 * (which may sync dependencies first), pulls or pushes, and records the outcome through
 * updateTaskStatus.
 */
package com.eldatec.aars.hateoas;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.AuthException;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.ConnectException;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.ErrorCodeException;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ParseException2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.ResultSource;
import com.apps.lifecycle.ServerException;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.StringMapper;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncEntity;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncEventListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.SyncStatus;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

@MenuButtonInfo(api=ConnectionStateListener.class)
public class EntitySyncTasks implements ConnectionStateListener, ApiImplContextSetter {
    /**
     * Injected by setApiImplContext and used for logging, service lookup and the Android context,
     * so it must be set before onConnectionReady or any other callback runs.
     */
    public ApiImplContext context;
    /**
     * The connection passed to onConnectionReady; its URL is the sync root and the key into
     * syncLockedTasks.
     */
    public Connection site;
    /**
     * Obtained from the context in onConnectionReady and registered against the site's context;
     * every REST call goes through it.
     */
    public DataStore restClient;
    public ContentResolver contentResolver;
    /**
     * The "syncTasks" store for this site, resolved only inside registerObserver, so syncTask,
     * syncPendingTasks and the notify methods depend on registerObserver having run first.
     */
    public EntityStore<SyncTask> taskRepository;
    /**
     * Created lazily by uploadFiles from the site's URI; each file field of a task becomes one
     * PATCH request row here.
     */
    public SyncRecordStore request;
    /**
     * Non-null only while registered with the content resolver; registerObserver and
     * unregisterObserver both synchronize on this instance to set or clear it.
     */
    public ContentObserver contentObserver;
    /**
     * Receives the system time tick and asks the owner to retry syncing; the owner is held through
     * a WeakReference, so the registered receiver does not keep it strongly reachable.
     */
    public static class TimeTickReceiver extends BroadcastReceiver{
        public final WeakReference<EntitySyncTasks> owner;
        public TimeTickReceiver(EntitySyncTasks owner){
            this.owner=new WeakReference<>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_TIME_TICK is handled; any other action is ignored.
            if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
                EntitySyncTasks owner=this.owner.get();
                // The owner may already have been collected, in which case the tick does nothing.
                if(owner==null)return;
                if(owner.context.isDebugEnabled()){
                    owner.context.debug(owner.site.getUuid()+" ACTION_TIME_TICK "+owner.site.getUrl());
                }
                owner.retrySyncIfOnline();
            }
        }
    }
    /**
     * Set by startDaemon and cleared by stopDaemon; non-null means the receiver is currently
     * registered.
     */
    public BroadcastReceiver timeTickReceiver;
    /**
     * Written under this instance's monitor: true after a LOGIN with a site UUID, false on any
     * other auth state; the pending-task drain checks it between tasks so a logout stops it.
     */
    public boolean online=false;
    /**
     * Creation time of this instance; canSync compares a download task's actionTime against it to
     * treat tasks more than seven days older as timed out.
     */
    public final long startTime=System.currentTimeMillis();
    /**
     * Shared by all instances so onConnectionReady can refuse a second init for the same
     * Connection, as judged by Connection's equals.
     */
    public final static Collection<Connection> initedSites=new Vector<>();
    /**
     * Caps concurrent single-task syncs across all instances at 10; handleChange compares
     * availablePermits with this full count to decide nothing is running.
     */
    public final static Semaphore syncThreadPermits =new Semaphore(10);
    /**
     * Caps concurrent pending-task drains across all instances at 2.
     */
    public final static Semaphore actionThreadPermits=new Semaphore(2);
    /**
     * Runs each observer change off the notifying thread; threads are created as needed and reused
     * when idle.
     */
    public final ExecutorService executor= Executors.newCachedThreadPool();
    /**
     * Configured in the constructor to omit empty values when writing and to ignore unknown or
     * ignored properties when reading the query, sort-order and association JSON.
     */
    public final ObjectMapper objectMapper=new ObjectMapper();
    // task ids currently being synced, keyed by site url
    public final static Map<String,Collection<Long>> syncLockedTasks=new HashMap<>();
    public EntitySyncTasks(){
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    }
    /**
     * Instantiates each class named in the entity class's EntityListeners annotation through its
     * no-arg constructor, keeps the ones implementing SyncEventListener and inits each with the
     * store's base URI, site and REST client. A class that fails to construct is skipped and
     * logged only in debug mode; one not implementing SyncEventListener is dropped silently. When
     * none remain, a default AbstractEntitySyncListener for the entity type is added, so the list
     * always holds at least one listener.
     */
    public static <T extends SyncEntity> List<SyncEventListener> createListeners(EntityStore<T> entityStore, ApiImplContext context, Connection site, DataStore restClient){
        ArrayList<SyncEventListener> result=new ArrayList<>();
        Class<T> entityClass = entityStore.type();
        Uri baseUri = entityStore.getBaseUri();
        EntityListeners collectionChangedAction;
        if ((collectionChangedAction = entityClass.getAnnotation(EntityListeners.class)) != null) {
            for (Class<?> listener : collectionChangedAction.value()) {
                Object instance;
                try {
                    instance = listener.newInstance();
                }catch(Exception e){
                    if(context.isDebugEnabled()){
                        context.debug(StringUtils4.newBuilder("entity listeners load failed: ").append(entityStore.getSchema().name()).toString());
                        context.logError("entity listeners load failed: " + entityStore.getSchema().name(),e);
                    }
                    continue;
                }
                if(instance instanceof SyncEventListener){
                    if(context.isDebugEnabled()){
                        context.debug(StringUtils4.newBuilder("entity listeners load succeed: ").append(entityStore.getSchema().name()).toString());
                    }
                    SyncEventListener syncEventListener = (SyncEventListener) instance;
                    syncEventListener.init(context, baseUri, site, restClient);
                    result.add(syncEventListener);
                }
            }
        }
        if (result.size()==0){
            SyncEventListener listener = new AbstractEntitySyncListener<T>(entityStore.type()) {};
            listener.init(context, baseUri, site, restClient);
            result.add(listener);
        }
        return result;
    }
    @Override
    public boolean clear() {
        return true;
    }
    /**
     * Applies the schema's field-name mapping to the DataAccess, then passes it to each listener's
     * createRecord. An exception from a listener stops the remaining listeners for this
     * DataAccess, is not rethrown and is logged only in debug mode.
     */
    private void notifyListeners(StringMapper fieldMapper, List<SyncEventListener> listeners, long taskId, DataAccess dataAccess) {
        dataAccess.mapFields(fieldMapper);
        try {
            for (SyncEventListener listener : listeners) {
                listener.createRecord(taskId, dataAccess);
            }
        } catch (Exception recordException) {
            if (context.isDebugEnabled()) logError(recordException);
        }
    }
    /**
     * Works like notifyListeners but also appends the sync id of each non-null record a listener
     * creates to dest; pullAssociatedEntities returns those ids as the association's value.
     */
    private void collectEntities(StringMapper fieldMapper, List<SyncEventListener> listeners, long taskId, List<UUID> dest, DataAccess dataAccess) {
        dataAccess.mapFields(fieldMapper);
        try {
            for (SyncEventListener listener : listeners) {
                SyncEntity student = listener.createRecord(taskId, dataAccess);
                if (student != null) dest.add(student.getSyncId());
            }
        } catch (Exception recordException) {
            if (context.isDebugEnabled()) {
                logError(recordException);
            }
        }
    }
    private String buildApiUrl(String siteUrl){
        Uri seviceRootUri = Uri.parse(siteUrl);
        Uri.Builder uriBuilder = seviceRootUri.buildUpon();
        uriBuilder.clearQuery();
        uriBuilder.appendPath("api");
        return uriBuilder.build().toString();
    }
    /**
     * Returns null when there is no site or its URL is null or empty; callers then skip observer
     * registration.
     */
    private String getSiteUrl() {
        if (this.site == null) return null;
        String serviceRootUrl = this.site.getUrl();
        if (serviceRootUrl == null || serviceRootUrl.isEmpty()) return null;
        return serviceRootUrl;
    }
    @Override
    public void onStateChanged(AuthState status, ErrorCode errorCode) {
        if(context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("onStatusChanged: ").append(status.name()).append(", ").append(errorCode.name()).toString());
        switch (status) {
            case LOGIN:{
                // The break sits inside this check, so a LOGIN without a site UUID falls through
                // to default and is handled as going offline.
                if (this.site.getUuid() != null) {
                    synchronized (this) {
                        this.online = true;
                    }
                    String siteUrl = getSiteUrl();
                    if (siteUrl != null) {
                        registerObserver(siteUrl);
                        notifyChange();
                    }
                    break;
                }
            }
            // Covers every non-LOGIN state and LOGIN without UUID; running drains see online as
            // false and stop after their current task.
            default: {
                synchronized (this) {
                    this.online = false;
                }
                unregisterObserver();
            }
        }
    }
    @Override
    public void onConnectionReady(Connection site) {
        if(initedSites.contains(site)){
            throw new RuntimeException("One website can only init once!");
        }
        initedSites.add(site);
        this.site=site;
        this.restClient = context.getService(DataStore.class);
        this.restClient.register(site.getContext());
        if(context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("EntitySyncTasks loaded for ").append(site.getUuid()).append(", ").append(site.getUrl()).toString());
        startDaemon();
    }
    @Override
    public boolean isConnected() {
        if(context.isDebugEnabled()) context.debug("logout");
        return true;
    }
    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context=context;
        this.contentResolver = context.getContext().getContentResolver();
    }
    /**
     * Maps an exception to the SyncError stored on a failed task. Checks run in order, so a class
     * matching several branches takes the first one, and anything unlisted maps to UNKNOWN; for
     * example a ServerException yields BAD_SERVER.
     */
    public SyncError toSyncStatus(Throwable e){
        if(e instanceof ApiStateException){
            return SyncError.BAD_NETWORK;
        }else if(e instanceof ServerException){
            return SyncError.BAD_SERVER;
        }else if(e instanceof ParseException2){
            return SyncError.UNAUTHORIZED;
        }else if(e instanceof ConnectException){
            return SyncError.BAD_CLIENT;
        }else if(e instanceof AuthException){
            return SyncError.BAD_REQUEST;
        }else if(e instanceof ErrorCodeException){
            return SyncError.BAD_SERVER;
        }
        return SyncError.UNKNOWN;
    }
    /**
     * Rebuilds a parsed condition tree using remote field names. The left operand is recursed into
     * when it is a nested condition and otherwise mapped as a field path; the right operand is
     * recursed into when nested, and for operators outside the list below it is kept as a literal
     * value.
     */
    public Query.Condition buildCondition(Query query, EntitySchema entitySchema, Query.Condition condition) {
        Object leftValue = condition.getLeft(), rightValue = condition.getRight();
        // A non-condition left operand must be non-null, since toString is called on it.
        leftValue = leftValue instanceof Query.Condition ? buildCondition(query, entitySchema, (Query.Condition) leftValue) : convertFieldPath(entitySchema, leftValue.toString());
        if (rightValue instanceof Query.Condition) {
            rightValue = buildCondition(query, entitySchema, (Query.Condition) rightValue);
        } else {
            // for these operators the right operand is a field path too
            switch (condition.getOperator()) {
                case EQ_:
                case GT_:
                case LT_:
                case GTE_:
                case LTE_:
                case NEQ_:
                case LIKE_:
                case REGEXP_:
                case IREGEXP_:
                case NREGEXP_:
                case NIREGEXP_:
                    rightValue = convertFieldPath(entitySchema, rightValue.toString());
                    break;
                default:
                    break;
            }
        }
        return query.condition(leftValue, condition.getOperator(), rightValue);
    }
    /**
     * Maps a dotted path one segment at a time; a single segment is mapped directly. After each
     * segment that has an association, a dot is appended and the schema switches to the associated
     * entity's schema for the next segment, e.g. "owner.name" where "owner" associates with
     * "users" becomes mapped("owner") + "." + the users schema's mapping of "name". A segment
     * without an association gets no dot after it.
     */
    public String convertFieldPath(EntitySchema entitySchema, String path) {
        String[] chain = path.split("\\.");
        if (chain.length <= 1) return entitySchema.mapFieldName(path);
        StringBuilder chainStringBuilder = new StringBuilder();
        for (String name : chain) {
            chainStringBuilder.append(entitySchema.mapFieldName(name));
            String associatedEntityName = entitySchema.getAssociationName(name);
            if (associatedEntityName != null && !associatedEntityName.isEmpty()) {
                chainStringBuilder.append(".");
                // An unknown associated schema name throws NullPointerException, which fails the
                // enclosing sync task.
                entitySchema = context.getApiByName(associatedEntityName, EntitySchema.class);
                if (entitySchema == null)
                    throw new NullPointerException(StringUtils4.concat("Can't found EntitySchema by name: ", associatedEntityName));
            }
        }
        return chainStringBuilder.toString();
    }
    /**
     * Fetches one entity's association from the server in pages of 1000, turns each returned
     * record into a local entity through the associated entity's listeners and collects their sync
     * ids. The passed query is mutated: its page is reset to 0 and advanced after each request.
     */
    public List<UUID> pullAssociatedEntities(long taskId, String siteUrl, String entityPath, String entityId, String associationName, Query query, String entityName) {
        List<UUID> associationEntityKeys = new ArrayList<>();
        EntityStore<? extends SyncEntity> entityStore = context.getApi(StoreProvider.class).getStoreByName(this.taskRepository.getBaseUri(), entityName);
        List<SyncEventListener> listeners = createListeners(entityStore, context, site, this.restClient);
        StringMapper fieldMapper = entityStore.getSchema()::mapFieldName;
        query.setPage(0L);
        query.setPageSize(1000L);
        ResultSource resultSource;
        // The do/while always issues at least one request and stops when the next page index
        // reaches the page count of the last response; a count of 3 fetches pages 0, 1 and 2.
        do {
            resultSource = this.restClient.getAssociation(siteUrl, entityPath, entityId, associationName, query);
            resultSource.addCallback(dataAccess -> collectEntities(fieldMapper, listeners, taskId, associationEntityKeys, dataAccess));
            query.setPage(query.getPage() + 1L);
        } while (query.getPage() < resultSource.getPageCount());
        return associationEntityKeys;
    }
    /**
     * Starts a drain-only pass by calling the observer directly with a null URI; requires
     * registerObserver to have run.
     */
    public void notifyChange() {
        contentObserver.onChange(false, null);
    }
    /**
     * Publishes a per-task status change by setting the task store's URI to its "status" URI with
     * the task id appended as a path segment.
     */
    public void notifyTaskChanged(long taskId) {
        Uri uri = Uri.withAppendedPath(this.taskRepository.uriFor("status"), String.valueOf(taskId));
        if(context.isDebugEnabled())context.debug("EntitySyncTasks notify task status changed: "+uri);
        this.taskRepository.setUri(uri);
    }
    /**
     * Same as notifyTaskChanged but appends the status name; any exception is swallowed so status
     * reporting never interrupts a sync.
     */
    public void notifySyncStatus(SyncStatus status) {
        try{
            Uri uri = Uri.withAppendedPath(this.taskRepository.uriFor("status"), status.name());
            if(context.isDebugEnabled())context.debug("EntitySyncTasks notify sync status changed: "+uri);
            this.taskRepository.setUri(uri);
        }catch (Exception e){
            return;
        }
    }
    public void logError(Exception recordException) {
        context.logError("EntitySyncTasks", recordException);
    }
    /**
     * Returns at once if already registered. Otherwise builds the observer, resolves the
     * "syncTasks" store for the site, registers the observer on its "action" URI and fires one
     * initial change. The siteUrl captured here is used by every later change, even if a later
     * call passes another URL.
     */
    public synchronized void registerObserver(final String siteUrl) {
        if(contentObserver!=null)return;
        contentObserver=new ContentObserver(null) {
            // Runs on the executor. A non-null URI syncs that one task under a sync permit,
            // abandoning the whole pass if none is free; then, if a drain permit is free, pending
            // tasks are drained. Any exception reports SYNC status and calls retrySyncIfOnline,
            // with failures of either step ignored.
            private void handleChange(Uri uri,String siteUrl){
                if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("Entity Sync threads: ").append(syncThreadPermits.availablePermits()).append(", ").append(actionThreadPermits.availablePermits()).toString());
                try {
                    notifySyncStatus(SyncStatus.SYNCING);
                    if (uri != null) {
                        // Returning here skips the drain too; the permit seen free in onChange may
                        // have been taken by another thread in between.
                        if(!syncThreadPermits.tryAcquire())return;
                        try {
                            syncByUri(siteUrl, uri);
                        }finally {
                            syncThreadPermits.release();
                        }
                    }
                    if (actionThreadPermits.tryAcquire()){
                        try {
                            syncPendingTasks(siteUrl);
                        }finally {
                            actionThreadPermits.release();
                        }
                        // 10 and 2 are the full permit counts, so SYNCED is reported only when no
                        // single-task sync or drain is running in any instance.
                        if(syncThreadPermits.availablePermits()==10&&actionThreadPermits.availablePermits()==2){
                            notifySyncStatus(SyncStatus.SYNCED);
                        }
                    }
                }catch (Exception e){
                    try {
                        notifySyncStatus(SyncStatus.SYNC);
                        if (context.isDebugEnabled()) logError(e);
                    }catch (Exception e1) {
                    }
                    try{
                        retrySyncIfOnline();
                    }catch (Exception e1){
                    }
                }
            }
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (context.isDebugEnabled())context.debug(this+" EntitySyncTasks received task action changed: " + uri);
                if(uri!=null){
                    if(!syncThreadPermits.tryAcquire())return;
                    syncThreadPermits.release();
                }else {
                    if(!actionThreadPermits.tryAcquire())return;
                    actionThreadPermits.release();
                }
                final Runnable runnable = () ->handleChange(uri,siteUrl);
                executor.execute(runnable);
            }
        };
        // The task store is resolved after the observer object exists but before it is registered,
        // since the observer's first run reads it.
        this.taskRepository = context.getApi(StoreProvider.class).getStoreByName(this.site.getUri(),"syncTasks");
        Uri uri=taskRepository.uriFor("action");
        if(context.isDebugEnabled())context.debug("EntitySyncTasks register content observe: "+uri);
        // notifyForDescendants is true, so changes to URIs below "action", such as one ending in a
        // task id, reach onChange with that URI.
        this.contentResolver.registerContentObserver(uri, true, contentObserver);
        // The initial call passes a null URI, so it only drains pending tasks.
        contentObserver.onChange(true, null);
    }
    /**
     * Takes the task id from the URI's last path segment; -1 means the URI has none. A non-numeric
     * segment or any failure in the sync throws and is swallowed here, so handleChange still goes
     * on to the drain.
     */
    public void syncByUri(String siteUrl, Uri uri) {
        try {
            long taskKey = ContentUris.parseId(uri);
            if (taskKey == -1) return;
            SyncTask taskById = this.taskRepository.get(taskKey);
            syncTask(siteUrl, taskById);
        } catch (Exception exception) {
        }
    }
    /**
     * With several files, all are queued through uploadFiles; with exactly one, it is PUT straight
     * to the entity's field using the URL's file part (path plus any query); with none, nothing
     * happens.
     */
    public void uploadFile(String siteUrl, String entityPath, String entityId, SyncTask task, Map<String, URL> fileList) {
        if (fileList.size() > 1) {
            uploadFiles(task, fileList);
            return;
        }
        Iterator<Map.Entry<String, URL>> files = fileList.entrySet().iterator();
        if (!files.hasNext()) return;
        Map.Entry<String, URL> firstFileEntry = files.next();
        File firstFile = new File(firstFileEntry.getValue().getFile());
        String fieldName = firstFileEntry.getKey();
        this.restClient.put(siteUrl, entityPath, entityId, fieldName, firstFile);
    }
    /**
     * Called on each time tick and after a failed pass: when online and a mobile or Wi-Fi network
     * is connected, ensures the observer exists and triggers a drain pass.
     */
    public void retrySyncIfOnline(){
        if(!online)return;
        if(isNetworkConnected()){
            String siteUrl = getSiteUrl();
            if (siteUrl != null) {
                registerObserver(siteUrl);
                notifyChange();
            }
        }
    }
    /**
     * Checks only the mobile and Wi-Fi network types through per-type NetworkInfo; other
     * transports, or no ConnectivityManager, count as offline.
     */
    public boolean isNetworkConnected() {
        int[] netStatus = {
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI
        };
        ConnectivityManager cm = (ConnectivityManager) context.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            for (int i = 0; i < netStatus.length; i++) {
                NetworkInfo network = cm.getNetworkInfo(netStatus[i]);
                if (network != null && network.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Registers a TimeTickReceiver once; later calls return early. ACTION_TIME_TICK arrives once a
     * minute, which sets how often an online instance retries.
     */
    public void startDaemon(){
        if (context.isDebugEnabled()) context.debug("daemon start");
        if(timeTickReceiver!=null){
            return;
        }
        timeTickReceiver=new TimeTickReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.getContext().registerReceiver(timeTickReceiver, intentFilter);
    }
    /**
     * Unregisters and forgets the receiver; a second call does nothing.
     */
    public void stopDaemon(){
        if(context.isDebugEnabled()) context.debug("stop");
        if(timeTickReceiver!=null){
            context.getContext().unregisterReceiver(timeTickReceiver);
            timeTickReceiver=null;
        }
    }
    /**
     * Clears the field under the same monitor as registerObserver, so a later LOGIN or time tick
     * can register again.
     */
    synchronized public void unregisterObserver() {
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
    /**
     * Returns false for a task without an id or one whose id is already held for this site,
     * otherwise records the id and returns true; the set is keyed by the site's URL.
     */
    public boolean tryLockTask(String siteUrl,SyncTask task){
        Long taskId = task.id;
        if (taskId == null)return false;
        synchronized (syncLockedTasks){
            if(context.isDebugEnabled())context.debug("SyncTasks: "+syncLockedTasks.size());
            String siteUUID = site.getUrl();
            Collection<Long> taskIds = syncLockedTasks.get(siteUUID);
            if (taskIds == null) {
                taskIds = new Vector<>();
                syncLockedTasks.put(siteUUID,taskIds);
            }else if(taskIds.contains(taskId)){
                return false;
            }
            taskIds.add(taskId);
            return true;
        }
    }
    /**
     * Writes the outcome: SUCCEEDED becomes state SYNC, any other non-null error becomes WAIT so
     * the drain selects it again, and null leaves the stored status as it is. Status-write
     * failures are ignored, and the id is always removed from the lock set in finally, so a failed
     * write never leaves the task locked.
     */
    public void unlockTask(SyncTask task,SyncError error){
        try{
            if(SyncError.SUCCEEDED.equals(error)){
                updateTaskStatus(task,SyncState.SYNC,error);
            }else if(error !=null){
                updateTaskStatus(task,SyncState.WAIT,error);
            }
        }catch (Throwable throwable){

        }finally {
            synchronized (syncLockedTasks) {
                String siteUUID = site.getUrl();
                Collection<Long> taskIds = syncLockedTasks.get(siteUUID);
                if (taskIds != null)
                    taskIds.remove(task.id);
            }
        }
    }
    /**
     * Syncs one task end to end. The retry counter is incremented and saved before the lock is
     * tried, so a task skipped because another thread holds it still counts a retry. After
     * locking, the task is re-read; a deleted one is unlocked without a status write. Type 1 tasks
     * pull, all others push.
     */
    public <T extends SyncEntity> void syncTask(String siteUrl,SyncTask task){
        notifySyncStatus(SyncStatus.SYNCING);
        // A null task ends here, after SYNCING has already been reported.
        if(task==null)return;
        if (context.isDebugEnabled())
            context.debug(StringUtils4.newBuilder("Entity Sync Task(").append(task.id).append(") ").append(task.getType() == 1 ? "download(" : "upload(").append(task.getRetryTimes()).append(") ").append(task.entityName).append("(").append(task.getEntityId()).append(") ").append(task.status).append("(").append(task.error).append(")").toString());
        task.setRetryTimes(task.getRetryTimes().intValue() + 1);
        this.taskRepository.update(task, "retryTimes");
        EntityStore<T> store = context.getApi(StoreProvider.class).getStoreByName(taskRepository.getBaseUri(), task.entityName);
        List<SyncEventListener> listeners = createListeners(store, context, site, restClient);
        if(!tryLockTask(siteUrl,task)){
            if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncLockTask ").append(task.id).append(" failed").toString());
            return;
        }
        if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncLockTask ").append(task.id).append(" succeed").toString());
        // Null means nothing was attempted; UNKNOWN is set just before the transfer so an unmapped
        // failure still has a value, and SUCCEEDED is set after it completes.
        SyncError syncError= null;
        // Set when an inner branch has already unlocked, so the outer finally does not unlock a
        // second time.
        boolean unlocked=false;
        try {
            SyncTask currentTask=taskRepository.get(task.id);
            if(currentTask==null){
                unlocked=true;
                unlockTask(task,null);
                if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncUnlockTask ").append(task.id).append(" succeed").toString());
                return;
            }
            task=currentTask;
            if(canSync(siteUrl,task)) {
                syncError = SyncError.UNKNOWN;
                String siteApiUrl = buildApiUrl(siteUrl);
                if (task.getType() == 1)
                    pullEntities(siteApiUrl, task, store, listeners);
                else
                    pushEntity(siteApiUrl, task, store, listeners);
                syncError = SyncError.SUCCEEDED;
                // Clears details locally only; they reach the store through the status write in
                // unlockTask.
                task.setDetails("");
            }else {
                unlocked=true;
                unlockTask(task,syncError);
                if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncUnlockTask ").append(task.id).append(" succeed").toString());
                return;
            }
        } catch (Throwable error) {
            try {
                if(context.isDebugEnabled()) context.logError(error.getMessage(), error);
                task.setDetails(error.getClass().getSimpleName() + ":" + error.getMessage());
                taskRepository.update(task,"details");
                syncError = toSyncStatus(error);
                if (error instanceof ApiStateException || error instanceof ServerException || error instanceof ParseException2) throw (ApiException) error;
            }finally {
                unlocked=true;
                unlockTask(task,syncError);
                if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncUnlockTask ").append(task.id).append(" succeed").toString());
            }
        } finally {
            // Reached on the success path, where the unlock writes SYNC and SUCCEEDED.
            if(!unlocked){
                unlockTask(task,syncError);
                if(context.isDebugEnabled())context.debug(StringUtils4.newBuilder("syncUnlockTask ").append(task.id).append(" succeed").toString());
            }
            // onStart runs only when syncError was set, after a transfer attempt or a caught
            // failure; a declined or deleted task skips it.
            if (syncError != null) {
                for (SyncEventListener listener : listeners) {
                    listener.onStart();
                }
            }
        }
    }
    /**
     * Handles download tasks for one field of one entity and returns false when the task has no
     * entity id (null or 0), so pullEntities does a collection pull instead. fields[0] is the
     * field, fields[1] an optional output file path, fields[2] an optional associated entity name.
     * An empty field list or empty first field throws IllegalArgumentException, and a missing
     * local entity throws NullPointerException.
     */
    public <T extends SyncEntity> boolean downloadAssociation(String siteUrl,SyncTask task,EntityStore<T> store,List<SyncEventListener> listeners) throws IOException {
        Long entityId = task.getEntityId();
        if (entityId == null || entityId == 0) return false;
        List<String> paths = task.getFields();
        if (context.isDebugEnabled())
            context.debug(StringUtils4.newBuilder("downloadAssociationResource: ").append(task.entityName).append(", fields: ").append(paths).toString());
        if (paths == null || paths.isEmpty()) throw new IllegalArgumentException();
        String fieldName = paths.get(0);
        if (fieldName.isEmpty()) throw new IllegalArgumentException();
        SyncEntity syncEntity = store.get(task.getEntityId().longValue());
        if (syncEntity == null) throw new NullPointerException("Can't found entity '" + store.getSchema().name() + "', it's id is " + task.getEntityId());
        String outPath= paths.size() > 1 ? paths.get(1) : null;
        if (context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("downloadAssociationResource: ").append(task.entityName).append(", path: ").append(outPath).toString());
        EntitySchema schema=store.getSchema();
        // With an output path the field is streamed into that file. A failed fetch or write is
        // logged in debug mode and thrown on, so the task is stored as failed and retried.
        if (outPath != null && !outPath.isEmpty()) {
            // The holder lets the anonymous BodyWriter reach the stream and lets finally close it
            // only when it was actually opened.
            Holder<FileOutputStream> fileOutputStream=new Holder<>();
            try {
                File file = new File(outPath);
                File dirs = file.getParentFile();
                // The mkdirs result is not checked; a failure surfaces when the output stream is
                // opened.
                if (dirs != null) dirs.mkdirs();
                fileOutputStream.set(new FileOutputStream(file));
                // The response body is written chunk by chunk into the file; open and close are
                // no-ops because the stream is owned here.
                restClient.get(siteUrl, schema.path(), syncEntity.getSyncId().toString(), fieldName, new HttpClient.BodyWriter() {
                    @Override
                    public void open(HttpClient.HttpHeaders2 httpHeaders, int statusCode, String file, Long contentLength) {}

                    @Override
                    public void write(byte[] data, int offset, int length) throws IOException {
                        fileOutputStream.get().write(data, offset, length);
                    }

                    @Override
                    public void close() {}
                });
            } catch (Exception exception) {
                if(context.isDebugEnabled())context.logError("EntitySyncTasks",exception);
                throw exception;
            } finally {
                if(fileOutputStream.get() !=null) {
                    try {
                        fileOutputStream.get().close();
                    } catch (IOException e) {}
                }
            }
            // File downloads end here: the entity record is not updated and listeners get no
            // onFinish.
            return true;
        }
        String associatedEntityName = paths.size() > 2 ? paths.get(2) : null;
        if (context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("downloadAssociationResource: ").append(task.entityName).append(", associationEntityName: ").append(associatedEntityName).toString());
        MapDataReader collectedRecordReader;
        // Without an associated entity name, the field's remote value is fetched as a plain JSON
        // value and stored unchanged under the field name.
        if (associatedEntityName == null || associatedEntityName.isEmpty()) {
            Object associationEntity = this.restClient.get(siteUrl, schema.path(), syncEntity.getSyncId().toString(), fieldName, Object.class);
            Map<String, Object> associationEntityMap = new HashMap<>();
            associationEntityMap.put(fieldName, associationEntity);
            collectedRecordReader = new MapDataReader(associationEntityMap, this.objectMapper);
        } else {
            MapType typeRef = this.objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
            Query query = context.getService(Query.class);
            String queryJson = task.getQuery();
            if (queryJson != null && !queryJson.isEmpty()) {
                Map<String, Object> queryOnEntity = null;
                    queryOnEntity = this.objectMapper.readValue(queryJson, typeRef);
                if (queryOnEntity != null) {
                    Query.Condition queryById = query.parseCondition(queryOnEntity);
                    if (queryById != null) query.and(buildCondition(query, store.getSchema(), queryById));
                }
            }
            List<UUID> associationEntityKeys = pullAssociatedEntities(task.id, siteUrl, schema.path(), syncEntity.getSyncId().toString(), fieldName, query, associatedEntityName);
            Map<String, Object> associatedEntitiesMap = new HashMap<>();
            associatedEntitiesMap.put(fieldName, associationEntityKeys);
            collectedRecordReader = new MapDataReader(associatedEntitiesMap, this.objectMapper);
        }
        ((EntityStore<SyncEntity>)store).update(schema.readValue(syncEntity, collectedRecordReader),fieldName);
        for (SyncEventListener listener : listeners)
            listener.onFinish(task.id);
        return true;
    }
    /**
     * Download path: association tasks go to downloadAssociation; otherwise the whole remote
     * collection at the schema's path is fetched, filtered by the task's JSON query and ordered by
     * its JSON sort list, with field paths mapped to remote names. Malformed JSON throws from
     * readValue and fails the task.
     */
    public <T extends SyncEntity> void pullEntities(String siteUrl,SyncTask task,EntityStore<T> store,List<SyncEventListener> listeners) throws IOException {
        if (downloadAssociation(siteUrl,task,store,listeners)) return;
        EntitySchema schema=store.getSchema();
        TypeFactory typeFactory = this.objectMapper.getTypeFactory();
        MapType typeRef = typeFactory.constructMapType(HashMap.class, String.class, Object.class);
        Query query = context.getService(Query.class);
        String queryJson = task.getQuery();
        if (queryJson != null && !queryJson.isEmpty()) {
            Map<String, Object> queryOnEntity = null;
                queryOnEntity = this.objectMapper.readValue(queryJson, typeRef);
            if (queryOnEntity != null) {
                Query.Condition queryById = query.parseCondition(queryOnEntity);
                if (queryById != null) query.and(buildCondition(query, schema, queryById));
            }
        }
        String sortOrderJson = task.getSortOrder();
        if (sortOrderJson != null && !sortOrderJson.isEmpty()) {
            // The sort order is read as a list of string-keyed maps; each order's property goes
            // through convertFieldPath while its direction is kept.
            CollectionType parentType = typeFactory.constructCollectionType(ArrayList.class, typeRef);
            Collection<Map<String, Object>> orders = null;
                orders = this.objectMapper.readValue(sortOrderJson, parentType);
            if (orders != null) {
                Collection<Query.Order> queryOrders = query.parseOrders(orders);
                if (queryOrders != null)
                    for (Query.Order order : queryOrders)
                        query.orderBy(convertFieldPath(schema, order.getProperty()), order.getDirection());
            }
        }
        // task.id is non-null here because tryLockTask refuses tasks without one.
        long taskId=task.id;
        StringMapper fieldMapper = schema::mapFieldName;
        query.setPage(0L);
        query.setPageSize(1000L);
        ResultSource resultSource;
        // Pages of 1000 are fetched until the last response's page count is reached; each result
        // goes to every listener's createRecord.
        do {
            resultSource = restClient.get(siteUrl, schema.path(), query);
            resultSource.addCallback(dataAccess ->notifyListeners(fieldMapper,listeners,taskId,dataAccess));
            query.setPage(query.getPage() + 1L);
        } while (query.getPage() < resultSource.getPageCount());
        for (SyncEventListener listener : listeners)
        listener.onFinish(task.id);
    }
    /**
     * Lets syncPendingTasks skip a task for a while: true only when the retry count is a non-zero
     * multiple of 30 and the last status change was less than 30 minutes ago. At 30 retries with
     * statusTime 10 minutes back it returns true; at 31 retries, or 30 retries 40 minutes back, it
     * returns false. A statusTime in the future also yields false.
     */
    public boolean hasMaxRetryTimes(SyncTask task){
        Integer retryTimes = task.getRetryTimes();
        if (context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("Entity Sync Task(").append(task.id).append(") hasMaxRetryTimes, retry times: ").append(retryTimes).toString());
        if (retryTimes == null || retryTimes < 30 || retryTimes % 30 != 0)return false;
        Long statusTime = task.getStatusTime();
        if(statusTime==null)return false;
        long now =System.currentTimeMillis();
        if(statusTime>=now||now>=statusTime+1000*60*30)return false;
        if (context.isDebugEnabled()) context.debug(StringUtils4.newBuilder("Entity Sync Task(").append(task.id).append(") hasMaxRetryTimes, last sync time: ").append(new Date(statusTime)).toString());
        return true;
    }
    /**
     * Removes tasks that succeeded with action and status times both over a day old, then
     * repeatedly loads up to 20 tasks not both SYNC and SUCCEEDED, fewest retries first, then
     * oldest status and action times, and syncs them one by one. Stops when a page yields no
     * eligible ids or the instance goes offline.
     */
    public void syncPendingTasks(String siteUrl){
        Query pageQuery = context.getService(Query.class);
        int syncLimit=20;
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day.
        Query queryFailed = pageQuery.and("error", Query.Condition.Operator.EQ, SyncError.SUCCEEDED)
                .and("actionTime", Query.Condition.Operator.LTE, System.currentTimeMillis() - 1000 * 60 * 60 * 24)
                .and("statusTime", Query.Condition.Operator.LTE, System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        this.taskRepository.delete(queryFailed.getCondition());
        while (true){
            // Always page 0, relying on synced tasks leaving the filter; a task that keeps failing
            // stays in it and is retried each round until hasMaxRetryTimes skips it at a multiple
            // of 30 retries.
            pageQuery = context.getService(Query.class).setPageSize((long) syncLimit);
            pageQuery = pageQuery.setPage(0L)
                    .or("status", Query.Condition.Operator.NEQ, SyncState.SYNC)
                    .or("error", Query.Condition.Operator.NEQ, SyncError.SUCCEEDED)
                    .orderBy("retryTimes", Query.Order.Direction.ASC)
                    .orderBy("statusTime", Query.Order.Direction.ASC)
                    .orderBy("actionTime", Query.Order.Direction.ASC);
            Iterator<SyncTask> taskIterator = this.taskRepository.get(pageQuery);
            if(!taskIterator.hasNext())break;
            ArrayList<Long> taskIds=new ArrayList<>();
            Long taskId;
            // i counts only accepted tasks, so null, id-less and throttled tasks do not use up the
            // 20 slots.
            for(int i=0;i<syncLimit&&taskIterator.hasNext();){
                SyncTask task=taskIterator.next();
                if(task==null)continue;
                taskId=task.id;
                if(taskId==null||hasMaxRetryTimes(task))continue;
                taskIds.add(taskId);
                i++;
            }
            if(context.isDebugEnabled())
                context.debug(StringUtils4.newBuilder("Entity Sync tasks: ").append(taskIds.size()).toString());
            // A page whose tasks were all throttled or skipped ends the drain, even if more tasks
            // exist beyond it.
            if(taskIds.size()==0)break;
            synchronized (this){
                if(!online)return;
            }
            // Each task is re-read by id because earlier syncs may have changed or deleted it;
            // going offline breaks out after the current task.
            for(Long taskId1:taskIds){
                Thread.yield();
                notifySyncStatus(SyncStatus.SYNCING);
                SyncTask task = this.taskRepository.get(taskId1);
                if (task == null)continue;
                syncTask(siteUrl,task);
                synchronized (this){
                    if(!online)break;
                }
            }
            synchronized (this){
                if(!online)return;
            }
            Thread.yield();
        }
    }
    /**
     * Upload path: loads the local entity, throwing if it is gone, has the schema write the task's
     * fields into QueryParams values and files, lets listeners see the change, then issues the
     * HTTP method stored on the task. A response is field-mapped and passed to onSync, and every
     * listener then gets onFinish.
     */
    public <T extends SyncEntity> void pushEntity(String siteUrl,SyncTask task,EntityStore<T> store,List<SyncEventListener> listeners){
        EntitySchema schema = store.getSchema();
        StringMapper fieldMapper = schema::mapFieldName;
        T entity=store.get(task.getEntityId());
        if(entity==null) {
            throw new NullPointerException("Can't found entity '" + store.getSchema().name() + "', it's id is " + task.getEntityId());
        }
        QueryParams queryParams = new QueryParams(siteUrl, entity.getSyncId(), fieldMapper, task.getFields());
        store.getSchema().writeValue(entity, queryParams);
        for (SyncEventListener listener : listeners) {
            listener.onRecordChanged(task.id, entity, siteUrl, queryParams);
        }
        DataAccess result = null;
        switch (task.httpMethod){
            case POST:
                try {
                    result = this.restClient.post(siteUrl, schema.path(), queryParams.getValues());
                    // After a POST, file fields are queued as separate PATCH request rows instead
                    // of being sent inline.
                    uploadFiles(task, queryParams.getFiles());
                }catch (ConnectException e){
                    throw e;
                }
                break;
            case PUT:
                // With no plain values, files go straight to the field through uploadFile;
                // otherwise values are PUT and files queued.
                if (!queryParams.getValues().isEmpty()) {
                    result = this.restClient.put(siteUrl, schema.path(), queryParams.getId(), queryParams.getValues());
                    uploadFiles(task, queryParams.getFiles());
                }else{
                    uploadFile(siteUrl, schema.path(), queryParams.getId(), task, queryParams.getFiles());
                }
                break;
            case DELETE:
                // DELETE returns nothing here, so listeners get a null result in onSync.
                this.restClient.delete(siteUrl, schema.path(), queryParams.getId());
                break;
            case PATCH:
                if (!queryParams.getValues().isEmpty()) {
                    result = this.restClient.patch(siteUrl, schema.path(), queryParams.getId(), queryParams.getValues());
                    uploadFiles(task, queryParams.getFiles());
                }else{
                    uploadFile(siteUrl, schema.path(), queryParams.getId(), task, queryParams.getFiles());
                }
                break;
            default:
                // Any other method fails the task; syncTask records the exception in its details.
                throw new UnsupportedOperationException(task.httpMethod.toString());
        }
        if (result!=null) {
            result.mapFields(fieldMapper);
        }
        for (SyncEventListener listener : listeners)
            listener.onSync(task.id, task.getEntityId(), result);

        for (SyncEventListener listener : listeners)
            listener.onFinish(task.id);
    }
    /**
     * Decides whether a locked task runs now and, if so, marks it SYNC with UNKNOWN error.
     * Already-succeeded tasks are refused, and deleted once their status time is over seven days
     * from now. A SYNC download task whose action predates its last status change, or is more than
     * seven days older than this instance's start, is refused as timed out. Exceptions other than
     * ApiException are wrapped in ApiException.
     */
    public boolean canSync(String siteUrl,SyncTask task){
        try {
            if (SyncState.SYNC.equals(task.status) && SyncError.SUCCEEDED.equals(task.error)) {
                // 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, which still fits in an int.
                if (Math.abs(System.currentTimeMillis() - task.getStatusTime()) > 1000 * 60 * 60 * 24 * 7)
                    this.taskRepository.removeById(task.id);
                if(context.isDebugEnabled()) context.debug("syncTask "+task.id+" is sync succeeded already!");
                return false;
            }
            if(SyncState.SYNC.equals(task.status)&&task.getType()==1&&(task.getActionTime()<task.getStatusTime()||startTime- task.getActionTime()>1000 * 60 * 60 * 24 * 7)){
                if(Math.abs(System.currentTimeMillis()-task.getActionTime())> 1000*60*60*24*7)
                    this.taskRepository.removeById(task.id);
                if(context.isDebugEnabled())context.debug("syncTask "+task.id+" is timeout!");
                return false;
            }
            List<Long> dependencies = task.dependencies;
            if (dependencies != null) {
                // Dependencies are checked in order, rechecking online before each; the first one
                // that does not end successful refuses the task.
                for (Long taskId: dependencies) {
                    synchronized (this){
                        if(!online){
                            if(context.isDebugEnabled())context.debug("syncTask "+task.id+" is offline!");
                            return false;
                        }
                    }
                    if (!waitDependency(siteUrl,taskId)){
                        if(context.isDebugEnabled())context.debug("syncTask "+task.id+" wait dependency "+taskId);
                        return false;
                    }
                }
            }
            // SYNC with UNKNOWN marks the task as running; if the transfer never completes, the
            // drain still selects it because its error is not SUCCEEDED.
            updateTaskStatus(task,SyncState.SYNC,SyncError.UNKNOWN);
            return true;
        }catch (ApiException e){
            throw e;
        }catch (Throwable e){
            if (context.isDebugEnabled()) {
                context.logError("EntitySyncTasks",e);
            }
            throw new ApiException(e);
        }

    }
    /**
     * Returns true when the dependency id is null or its task no longer exists. A dependency not
     * yet SUCCEEDED is synced inline on this thread, recursively through its own dependencies, and
     * the result is whether it now has SYNC and SUCCEEDED. The inline sync takes its own lock, so
     * a dependency being synced elsewhere returns unchanged and this check fails for now.
     */
    public boolean waitDependency(String siteUrl, Long depTaskKey) {
        if (depTaskKey == null) return true;
        SyncTask depTask = this.taskRepository.get(depTaskKey);
        if (depTask == null) return true;
        if (context.isDebugEnabled()) {
            context.debug(StringUtils4.newBuilder("").append(depTask.id).append(" ").append(depTask.status).append(" : ").append(depTask.error).toString());
        }
        SyncError syncError= depTask.error;
        if(!SyncError.SUCCEEDED.equals(syncError)){
            syncTask(siteUrl,depTask);
            depTask=this.taskRepository.get(depTaskKey);
            if (depTask == null) return true;
        }
        return  SyncState.SYNC.equals(depTask.status)  && SyncError.SUCCEEDED.equals(depTask.error);
    }
    /**
     * Stamps status, error and the current time; success clears details first. retryTimes is
     * always written along, details only when non-null. The write runs under this instance's
     * monitor, and the change notification is sent afterwards.
     */
    public void updateTaskStatus(SyncTask task,SyncState status,SyncError error){
        synchronized (this){
            if(SyncState.SYNC.equals(status)&&SyncError.SUCCEEDED.equals(error))
                task.setDetails("");
            task.setStatus(status);
            task.setError(error);
            task.setStatusTime(System.currentTimeMillis());
            if(task.details!=null)
                this.taskRepository.update(task, "status", "error", "statusTime", "retryTimes", "details");
            else
                this.taskRepository.update(task, "status", "error", "statusTime", "retryTimes");
        }
        notifyTaskChanged(task.id);
    }
    /**
     * Does not transfer files itself: for each file field it inserts a PATCH request row with the
     * task's label, entity name, entity id and field name; the file URLs are not passed to the
     * insert.
     */
    public void uploadFiles(SyncTask task, Map<String, URL> fileList) {
        if (this.request == null)
            this.request = context.getApi(RecordStoreFactory.class).getRecordStore(site.getUri());
        for (Map.Entry<String, URL> entry : fileList.entrySet()) {
            String fieldName = entry.getKey();
            this.request.insert(task.label, null, null, HttpClient.HttpMethod2.PATCH,task.entityName,task.getEntityId(),fieldName);
        }
    }
    @Override
    public void finalize() throws Throwable {
        stopDaemon();
        super.finalize();
    }
}
