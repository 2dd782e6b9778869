/*
 * A point-of-interest entity that adds category, radius, owner, assigned and linked id sets, a
 * point location and a remark to UserEntity, and exposes them through PoiRecord. Several interface
 * getters map onto inherited fields: getName returns signatory, getDate formats timestamp, and
 * both record-id getters return syncTaskId. toPatrolInfo uses the context's AuthManager and
 * StoreProvider to load the newest PatrolPoiDeal that refers to this point by its syncId.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "patrolPois")
public class PatrolPoi extends UserEntity implements PoiRecord {
    public Set<UUID> assignedIds;
    public String category;
    public String description;
    public Double radius;
    public UUID ownerId;
    public Set<UUID> linkedIds;
    public Point location;
    public String remark;

    public PatrolPoi() {
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authReq) {
        super.initializeFromWithKeys(context, authReq);
        // description and remark are given a single space rather than left null, so later readers
        // of these fields see a non-null value.
        if (description == null) {
            description = " ";
        }
        if (remark == null) {
            remark = " ";
        }
        return this;
    }

    public PatrolPoi initDefaults(ApiImplContext context, AuthRequestInfo authReq) {
        // Same steps as initializeFromWithKeys, but returns the concrete PatrolPoi type so callers
        // can chain PatrolPoi setters.
        super.initializeFromWithKeys(context, authReq);
        if (description == null) {
            description = " ";
        }
        if (remark == null) {
            remark = " ";
        }
        return this;
    }

    @Override
    public Long getRecordId() {
        return syncTaskId;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public String getName() {
        return signatory;
    }

    @Override
    public String getDate() {
        Timestamp timestamp = this.timestamp;
        if (timestamp != null) {
            // Pattern SS prints milliseconds with at least two digits: 5 ms gives 05 and 123 ms
            // gives 123. A new formatter is built on each call.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS")
                    .format(timestamp);
        }
        return null;
    }

    @Override
    public Long getSyncRecordId() {
        return syncTaskId;
    }

    @Override
    public Point getGeometry() {
        return location;
    }

    @Override
    public double getLongitude() {
        // X is taken as longitude and Y as latitude; with no location both getters return 0.0, the
        // same as a real point at 0,0.
        return (location != null) ? location.getX() : 0.0;
    }

    @Override
    public double getLatitude() {
        return (location != null) ? location.getY() : 0.0;
    }

    @Override
    public String getDangerType() {
        return null;
    }

    @Override
    public String getLevel() {
        return null;
    }

    @Override
    public List<UUID> getSyncIds() {
        List list = new ArrayList<UUID>();
        // A null set yields null rather than an empty list; otherwise the list is a new copy in
        // the set's iteration order.
        if (getLinkedIds() == null) return null;
        else list.addAll(getLinkedIds());
        return list;
    }

    @Override
    public PatrolRecordInfo toPatrolInfo(ApiImplContext context) {
        // Each missing service or redirect URI ends the lookup with null.
        AuthManager authManager = context.getApi(AuthManager.class);
        if (authManager == null) return null;
        Uri uri = authManager.getRedirectUri();
        if (uri == null) return null;

        StoreProvider storeProvider = context.getApi(StoreProvider.class);
        if (storeProvider == null) return null;

        // The deal store is opened at the auth manager's redirect URI. Deals are matched on poi
        // equal to this syncId and sorted by newest timestamp first, so only the latest deal is
        // returned, or null if there is none.
        EntityStore em = storeProvider.getStore(uri, PatrolPoiDeal.class);
        Query query = context.getService(Query.class);
        query.and("poi", Query.Condition.Operator.EQ, this.syncId)
                .orderBy("timestamp", Query.Order.Direction.DESC);
        Iterator iter = em.get(query);
        return iter.hasNext() ? (PatrolRecordInfo) iter.next() : null;
    }

    public void setLocation(Point pointGeometry) {
        this.location = pointGeometry;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAssignedIds(Collection<UUID> ids) {
        // A Set argument is kept as the same object, so later changes by the caller show through.
        // Any other collection is copied into a new HashSet, dropping duplicates, and null clears
        // the field.
        if (ids instanceof Set) {
            this.assignedIds = (Set<UUID>) ids;
        } else {
            this.assignedIds = (ids != null) ? new HashSet<>(ids) : null;
        }
    }

    public void setOwnerId(UUID owner) {
        this.ownerId = owner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLinkedIds(Collection<UUID> ids) {
        // Same Set-sharing and copying rule as setAssignedIds.
        if (ids instanceof Set) {
            this.linkedIds = (Set<UUID>) ids;
        } else {
            this.linkedIds = (ids != null) ? new HashSet<>(ids) : null;
        }
    }

    public Double getRadius() {
        return radius;
    }

    public Set<UUID> getAssignedIds() {
        return assignedIds;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public Set<UUID> getLinkedIds() {
        return linkedIds;
    }

    /**
     * Creates the set on first use so callers can add to it directly; the returned set is the
     * stored one.
     */
    public Set<UUID> ensureLinkedIds() {
        if (linkedIds == null) {
            linkedIds = new HashSet<>();
        }
        return linkedIds;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }
}
