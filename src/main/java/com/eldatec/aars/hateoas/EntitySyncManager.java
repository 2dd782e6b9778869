/*
 * Keeps a queue of sync tasks in a task store and reports overall sync progress to listeners. The
 * insert overloads add download tasks (type 1) and upload tasks (type 2). Downloads reuse an
 * unfinished task with the same target instead of adding a duplicate. Each insert moves the shared
 * status field toward DOWNLOAD or UPLOAD through updateStatus, then publishes a uri ending in the
 * task id through notifyTaskChanged. While at least one listener is attached, a ContentObserver on
 * the store feeds changes back through onContentChanged, which turns them into a task notification
 * or a status update.
 */
package com.eldatec.aars.hateoas;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.ObservableList;
import com.apps.lifecycle.Observer;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.SyncStatus;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Extends ObservableList for listener bookkeeping and implements SyncRecordStore on top of the
 * syncTasks store; status is a cached aggregate that only changes through SyncStatus.transition.
 */
public class EntitySyncManager extends ObservableList implements SyncRecordStore {
    public ApiImplContext apiContext;
    public EntityStore<SyncTask> syncTasks;
    public ContentResolver contentResolver;
    public ContentObserver contentObserver;
    public SyncStatus status = SyncStatus.UNKNOWN;
    /**
     * Shared by every filter serialization in this instance, so the settings made in the
     * constructor apply to all stored query strings.
     */
    public final ObjectMapper objectMapper = new ObjectMapper();

    public EntitySyncManager(ApiImplContext apiContext, EntityStore<SyncTask> syncTasks) {
        // Empty values are left out of the JSON, and unknown or ignored properties do not fail
        // deserialization.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);

        this.apiContext = apiContext;
        this.syncTasks = syncTasks;
        this.contentResolver = apiContext.getContext().getContentResolver();
    }

    /**
     * Queues a download of one association field of a single entity, or refreshes an unfinished
     * task that already targets it.
     */
    @Override
    public long insert(String label, Long parent, List<Long> dependencies, String entityName, long entityId, String fieldName, String association) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync download " + entityName + "." + fieldName + " as association " + association + ": " + entityId);
        }

        // All three names must be non-empty, since together they form the fields key that
        // identifies the task.
        if (fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field is empty!");
        }

        if (entityName.isEmpty()) {
            throw new IllegalArgumentException("Entity name is empty!");
        }

        if (association.isEmpty()) {
            throw new IllegalArgumentException("Association entity name is empty!");
        }

        // Mirrors the three values passed to setFields below, so the equality test on "fields"
        // matches tasks created by this method.
        List<String> fields = new ArrayList<>();
        fields.add(fieldName);
        fields.add("");
        fields.add(association);

        // Reuse a pending download task for the same association if there is one
        Query query = apiContext.getService(Query.class).setPage(0L).setPageSize(1L);
        // A task counts as unfinished unless it is both in SYNC state and SUCCEEDED; finished
        // tasks are skipped, so a new one is created for them.
        Query.Condition notFinished = query.condition("status", Query.Condition.Operator.NEQ, SyncState.SYNC).or("error", Query.Condition.Operator.NEQ, SyncError.SUCCEEDED);
        query.and("type", Query.Condition.Operator.EQ, 1)
                .and("entityName", Query.Condition.Operator.EQ, entityName)
                .and("entityId", Query.Condition.Operator.EQ, entityId)
                .and("fields", Query.Condition.Operator.EQ, fields)
                .and(notFinished);

        SyncTask syncTask = null;
        Iterator<SyncTask> iterator = syncTasks.get(query);
        // Page size 1, so at most the first matching task is taken even if several match.
        if (iterator.hasNext()) {
            syncTask = iterator.next();
        }

        long id;
        if (syncTask == null) {
            syncTask = new SyncTask();
            syncTask.setType(1);
            syncTask.setLabel(label);
            syncTask.setParent(parent);
            syncTask.setDependencies(dependencies);
            syncTask.setHttpMethod(HttpClient.HttpMethod2.GET);
            syncTask.setEntityName(entityName);
            syncTask.setEntityId(entityId);
            syncTask.setFields(fieldName, "", association);
            // Downloads start with retryTimes 1; uploads start with 0.
            syncTask.setRetryTimes(1);
            syncTask.setActionTime(System.currentTimeMillis());
            syncTask.setStatus(SyncState.READY);
            syncTask.setStatusTime(System.currentTimeMillis());
            syncTask.setError(SyncError.UNKNOWN);
            id = syncTasks.insert(syncTask);
            syncTask.id = id;
        } else {
            id = syncTask.id;
            syncTask.setRetryTimes(1);
            syncTask.setActionTime(System.currentTimeMillis());
            syncTasks.update(syncTask, "actionTime", "retryTimes");
        }

        updateStatus(SyncStatus.DOWNLOAD);
        notifyTaskChanged(id);
        return id;
    }

    /**
     * Queues a read of system log entries for an entity type from a point in time, oldest first.
     */
    @Override
    public long insert(String label, Long parent, List<Long> dependencies, String entityName, Date timestamp) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync query " + entityName + ": " + timestamp);
        }
        Query query = apiContext.getService(Query.class);
        // Example: a timestamp of 1000 ms gives the filter timestamp >= 1000 and type ==
        // entityName, and the task is queued against "systemLogs", not entityName.
        Query.Condition condition = query.condition("timestamp", Query.Condition.Operator.GTE, timestamp.getTime())
                .and("type", Query.Condition.Operator.EQ, entityName);
        query.orderBy("timestamp", Query.Order.Direction.ASC);

        return insert(label, parent, dependencies, "systemLogs", condition, query.getSortOrder());
    }

    /**
     * Queues a query for the records of entityName that carry the given syncId; no ordering is
     * added, so the fresh query's sort order is passed on.
     */
    @Override
    public long insert(String label, Long parent, List<Long> dependencies, String entityName, UUID syncId) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync query " + entityName + ": " + syncId);
        }

        Query query = apiContext.getService(Query.class);
        Query.Condition condition = query.condition("syncId", Query.Condition.Operator.EQ, syncId);
        return insert(label, parent, dependencies, entityName, condition, query.getSortOrder());
    }

    /**
     * Shared by the other query overloads; a task is keyed by entity name plus the JSON forms of
     * its filter and sort order.
     */
    @Override
    public long insert(String label, Long parent, List<Long> dependencies, String entityName, Query.Condition filter, Collection<Query.Order> sortOrder) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync query " + entityName + ": " + filter);
        }

        try {
            // A null filter or sort order is stored as an empty string, so repeated calls without
            // one still match the same task.
            String filterString = "";
            if (filter != null) {
                filterString = SyncQueryJson.filterToJson(objectMapper, filter);
            }

            String sortOrderString = "";
            if (sortOrder != null) {
                sortOrderString = SyncQueryJson.sortOrderToJson(sortOrder);
            }

            long id;
            // Same reuse rule as the association download: a matching unfinished type 1 task is
            // refreshed instead of duplicated.
            Query query = apiContext.getService(Query.class).setPage(0L).setPageSize(1L);
            Query.Condition notFinished = query.condition("status", Query.Condition.Operator.NEQ, SyncState.SYNC).or("error", Query.Condition.Operator.NEQ, SyncError.SUCCEEDED);
            query.and("type", Query.Condition.Operator.EQ, 1)
                    .and("entityName", Query.Condition.Operator.EQ, entityName)
                    .and("query", Query.Condition.Operator.EQ, filterString)
                    .and("sortOrder", Query.Condition.Operator.EQ, sortOrderString)
                    .and(notFinished);

            SyncTask syncTask = null;
            Iterator<SyncTask> iterator = syncTasks.get(query);
            if (iterator.hasNext()) {
                syncTask = iterator.next();
            }

            if (syncTask == null) {
                syncTask = new SyncTask();
                syncTask.setType(1);
                syncTask.setLabel(label);
                syncTask.setParent(parent);
                syncTask.setDependencies(dependencies);
                syncTask.setHttpMethod(HttpClient.HttpMethod2.GET);
                syncTask.setEntityName(entityName);
                syncTask.setQuery(filterString);
                syncTask.setSortOrder(sortOrderString);
                syncTask.setRetryTimes(1);
                syncTask.setActionTime(System.currentTimeMillis());
                syncTask.setStatus(SyncState.READY);
                syncTask.setStatusTime(System.currentTimeMillis());
                syncTask.setError(SyncError.UNKNOWN);
                id = syncTasks.insert(syncTask);
                syncTask.id = id;
            } else {
                id = syncTask.id;
                syncTask.setRetryTimes(1);
                syncTask.setActionTime(System.currentTimeMillis());
                syncTasks.update(syncTask, "actionTime", "retryTimes");
            }
            updateStatus(SyncStatus.DOWNLOAD);
            notifyTaskChanged(id);
            return id;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Queues an upload. Unlike downloads, every call adds a new task. The object lock serializes
     * calls to this method, so two POSTs for one entity cannot both pass the check below at the
     * same time.
     */
    @Override
    public synchronized long insert(String label, Long parent, List<Long> dependencies, HttpClient.HttpMethod2 httpMethod, String entityName, long entityId, String... fields) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync upload " + entityName + ": " + entityId);
        }

        // Any existing POST task for the same entity blocks a second one, whatever its status or
        // error.
        if (HttpClient.HttpMethod2.POST.equals(httpMethod)) {
            Query query = apiContext.getService(Query.class)
                    .and("entityId", Query.Condition.Operator.EQ, entityId)
                    .and("entityName", Query.Condition.Operator.EQ, entityName)
                    .and("httpMethod", Query.Condition.Operator.EQ, httpMethod);
            Iterator<SyncTask> existTasks = syncTasks.get(query);
            if (existTasks.hasNext()) {
                throw new InvalidParameterException("Post task exist, entity: " + entityName + "  id: " + entityId);
            }
        }

        SyncTask syncTask = new SyncTask();
        syncTask.setType(2);
        syncTask.setLabel(label);
        syncTask.setParent(parent);
        syncTask.setDependencies(dependencies);
        syncTask.setHttpMethod(httpMethod);
        syncTask.setEntityName(entityName);
        syncTask.setEntityId(entityId);
        syncTask.setFields(fields);
        syncTask.setRetryTimes(0);
        syncTask.setActionTime(System.currentTimeMillis());
        syncTask.setStatus(SyncState.READY);
        syncTask.setStatusTime(System.currentTimeMillis());
        syncTask.setError(SyncError.UNKNOWN);
        long id = syncTasks.insert(syncTask);
        syncTask.id = id;

        updateStatus(SyncStatus.UPLOAD);
        notifyTaskChanged(id);
        return id;
    }

    /**
     * Lists only the upload tasks queued for one entity.
     */
    @Override
    public Iterator<? extends SyncRecord> query(String entityName, long entityId) {
        Query query = apiContext.getService(Query.class)
                .and("entityName", Query.Condition.Operator.EQ, entityName)
                .and("type", Query.Condition.Operator.EQ, 2)
                .and("entityId", Query.Condition.Operator.EQ, entityId);
        return syncTasks.get(query);
    }

    @Override
    public void delete(long taskId) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync remove: " + taskId);
        }
        // The task is read before it is removed so that its type and entity are still known for
        // the cleanup below.
        SyncTask task = syncTasks.get(taskId);
        syncTasks.removeById(taskId);
        // An upload task goes with every other queued upload of its record (an edit's PATCH leaves its POST behind).
        if (task != null && Integer.valueOf(2).equals(task.type)) {
            // Example: deleting a PATCH task for order 7 also deletes the POST and any other type
            // 2 task for order 7.
            syncTasks.delete(apiContext.getService(Query.class).and("type", Query.Condition.Operator.EQ, 2)
                    .and("entityName", Query.Condition.Operator.EQ, task.entityName)
                    .and("entityId", Query.Condition.Operator.EQ, task.entityId).getCondition());
        }
    }

    @Override
    public void cancel(long taskId) {
        if (apiContext.isDebugEnabled()) {
            apiContext.logTrace(Thread.currentThread().getStackTrace()[3], "EntitySync retry: " + taskId);
        }

        // A bare task holding only the id is enough because update writes just the two named
        // columns; retryTimes -1 marks the task as cancelled.
        SyncTask syncTask = new SyncTask();
        syncTask.id = taskId;
        syncTask.setRetryTimes(-1);
        syncTask.setActionTime(System.currentTimeMillis());
        syncTasks.update(syncTask, "actionTime", "retryTimes");
        notifyTaskChanged(taskId);
    }

    /**
     * Each change to the listener set ends in refreshContentObserver, so the ContentObserver is
     * registered while listeners exist and removed when the last one goes.
     */
    @Override
    public void addListener(ApiCallbackListener listener) {
        super.registerObserver(listener);
        refreshContentObserver();
    }

    @Override
    public void removeListener(ApiCallbackListener listener) {
        super.unregisterObserver(listener);
        refreshContentObserver();
    }

    /**
     * Casts to ApiCallbackListener, so an Observer of any other type fails with
     * ClassCastException.
     */
    @Override
    public void registerObserver(Observer observer) {
        super.registerObserver((ApiCallbackListener) observer);
        refreshContentObserver();
    }

    @Override
    public void unregisterObserver(Observer observer) {
        super.unregisterObserver((ApiCallbackListener) observer);
        refreshContentObserver();
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
        refreshContentObserver();
    }

    @Override
    public SyncRecord get(long id) {
        return syncTasks.get(id);
    }

    /**
     * Computed lazily the first time, or again after the status is UNKNOWN. Each query only checks
     * existence with page size 1: any upload task gives UPLOAD, otherwise UPLOADED, and then the
     * download check is applied through transition.
     */
    @Override
    public SyncStatus getStatus() {
        if (SyncStatus.UNKNOWN.equals(this.status) || this.status == null) {
            Query query = apiContext.getService(Query.class).setPageSize(1L)
                    .setPage(0L)
                    .and("type", Query.Condition.Operator.EQ, 2);
            this.status = this.status.transition(syncTasks.get(query).hasNext() ? SyncStatus.UPLOAD : SyncStatus.UPLOADED);

            query = apiContext.getService(Query.class).setPageSize(1L)
                    .setPage(0L)
                    .and("type", Query.Condition.Operator.EQ, 1);
            this.status = this.status.transition(syncTasks.get(query).hasNext() ? SyncStatus.DOWNLOAD : SyncStatus.DOWNLOADED);
            // Observers get a null record to signal that only the aggregate status changed.
            notifyObservers(null, true);
        }

        return this.status;
    }

    /**
     * Built with a null Handler, so Android calls onChange directly on the thread that delivers
     * the change.
     */
    public ContentObserver createContentObserver() {
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug("EntitySync received content changed: " + uri);
                }
                onContentChanged(uri);
            }
        };
    }

    /**
     * The uri ends in the task id, the first form that onContentChanged tries to parse.
     */
    public void notifyTaskChanged(long id) {
        Uri uri = Uri.withAppendedPath(syncTasks.uriFor("action"), "" + id);
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("EntitySync notify task action changed: " + uri);
        }
        syncTasks.setUri(uri);
    }

    /**
     * Example: ".../42" parses as task 42, and listeners get that task if it still exists;
     * ".../UPLOADED" fails as a number and is then applied as a status. A segment that is neither
     * is ignored.
     */
    public void onContentChanged(Uri uri) {
        if (uri == null) return;

        // The last segment is either a task id or a status name
        String path = uri.getLastPathSegment();
        if (path == null) return;

        try {
            long id = Long.parseLong(path);
            SyncRecord task = syncTasks.get(id);
            if (task != null) {
                notifyObservers(task, true);
            }
            // Returns even when the id has no task, so a numeric segment is never tried as a
            // status name.
            return;
        } catch (Exception ignored) {
        }

        try {
            SyncStatus status = SyncStatus.valueOf(path);
            updateStatus(status);
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Notifies observers only when the transition actually changes the status, so repeated calls
     * with the same status stay silent.
     */
    public synchronized void updateStatus(SyncStatus status) {
        SyncStatus newStatus = this.status.transition(status);
        if (!newStatus.equals(this.status)) {
            this.status = newStatus;
            if (apiContext.isDebugEnabled()) {
                apiContext.debug("EntitySyncStatus : " + newStatus.name());
            }

            notifyObservers(null, true);
        }
    }

    // Observes the store only while listeners are attached
    public void refreshContentObserver() {
        // The decision is made under the lock, but the resolver calls run outside it, so a slow
        // register or unregister does not block other threads.
        ContentObserver unregister = null;
        ContentObserver register = null;

        synchronized (this) {
            if (countObservers() == 0) {
                if (contentObserver != null) {
                    unregister = contentObserver;
                    contentObserver = null;
                }
            } else if (contentObserver == null) {
                contentObserver = createContentObserver();
                register = contentObserver;
            }
        }

        if (register != null) {
            Uri uri = syncTasks.uriFor("status");
            if (apiContext.isDebugEnabled()) {
                apiContext.debug("EntitySync register content observe: " + uri);
            }

            // notifyForDescendants is true, so changes to any uri below the status uri also reach
            // the observer.
            contentResolver.registerContentObserver(uri, true, register);
        }

        if (unregister != null) {
            contentResolver.unregisterContentObserver(unregister);
        }
    }
}
