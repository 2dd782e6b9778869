/*
 * Holds one sync task as a stored entity of the syncTasks table: which entity and fields it
 * targets, its HTTP method, query and sort order, and its state, error, times and retry count.
 * SyncRecord reads go through getError, getDirection, getUri and getStatus, where getUri returns
 * entityName and getDirection returns httpMethod. SyncTaskTable copies these fields to and from
 * storage, and the sync status adapters read label, httpMethod and error to draw rows. Setters
 * normalise some inputs: a null retry count becomes zero and dependency collections are copied.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@EntityTable(
        name = "syncTasks"
)
public class SyncTask extends EntityBase implements SyncRecord {
    public Integer type;

    /**
     * Ids of other tasks; setDependencies stores its own copy, or null for a null collection.
     */
    public List<Long> dependencies;

    public Long parent;

    public String label;

    public HttpClient.HttpMethod2 httpMethod;

    public String entityName;

    public Long entityId;

    public List<String> fields;

    public String query;

    public String sortOrder;

    public SyncState status;

    public SyncError error;

    public String details;

    /**
     * Start at zero, so a task read without these values still holds a time.
     */
    public Long actionTime = 0L;

    public Long statusTime = 0L;

    /**
     * The getter and setter both map null to zero, so getRetryTimes never returns null.
     */
    public Integer retryTimes = 0;

    public SyncTask() {
    }

    @Override
    public SyncError getError() {
        return this.error;
    }

    @Override
    public HttpClient.HttpMethod2 getDirection() {
        return this.httpMethod;
    }

    @Override
    public String getUri() {
        return this.entityName;
    }

    public Integer getRetryTimes() {
        return this.retryTimes == null ? 0 : this.retryTimes;
    }

    public Long getActionTime() {
        return this.actionTime;
    }

    public void setHttpMethod(HttpClient.HttpMethod2 httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setError(SyncError error) {
        this.error = error;
    }

    public void setStatus(SyncState status) {
        this.status = status;
    }

    public void setRetryTimes(Integer retryTimes) {
        this.retryTimes = retryTimes == null ? 0 : retryTimes;
    }

    public void setActionTime(Long actionTime) {
        this.actionTime = actionTime;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDependencies(Collection<Long> dependencies) {
        // The ArrayList copy means later changes to the passed collection do not reach the task.
        this.dependencies = dependencies == null ? null : new ArrayList(dependencies);
    }

    /**
     * Keeps the caller's list itself; SyncTaskTable.readValue uses this overload.
     */
    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    /**
     * Always builds a new list, so a null array yields an empty list rather than null.
     */
    public void setFields(String... fields) {
        this.fields = new ArrayList();
        if (fields == null) {
            return;
        }
        Collections.addAll(this.fields, fields);
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<String> getFields() {
        return this.fields;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getQuery() {
        return this.query;
    }

    public void setStatusTime(Long statusTime) {
        this.statusTime = statusTime;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getStatusTime() {
        return this.statusTime;
    }

    public Integer getType() {
        return this.type;
    }

    @Override
    public SyncState getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Lists every field declared here but not the id and es that SyncTask inherits.
        return "SyncTask{type=" + this.type + ", dependencies=" + this.dependencies + ", parent=" + this.parent + ", label='" + this.label + '\'' + ", httpMethod=" + this.httpMethod + ", entityName='" + this.entityName + '\'' + ", entityId=" + this.entityId + ", fields=" + this.fields + ", query='" + this.query + '\'' + ", sortOrder='" + this.sortOrder + '\'' + ", actionTime=" + this.actionTime + ", statusTime=" + this.statusTime + ", status=" + this.status + ", error=" + this.error + ", retryTimes=" + this.retryTimes + ", details='" + this.details + '\'' + '}';
    }
}
