/*
 * Holds one patrol hidden-danger record from the patrolHiddenDangers table and exposes it through
 * the PoiRecord accessors for geometry, coordinates, name, date, level, remark and type. Position
 * is a JTS Point whose X is read as longitude and Y as latitude. The media id set doubles as the
 * list of ids returned for syncing. toPatrolInfo goes from the auth manager to a store and fetches
 * the newest deal linked to this record.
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

@EntityTable(name = "patrolHiddenDangers")
public class PatrolHiddenDanger extends UserEntity implements PoiRecord {

    /**
     * Read by getGeometry, getLongitude and getLatitude; may be null, in which case both
     * coordinates read as 0.
     */
    public Point position;

    public Double weight;

    public String reportNo;

    public Timestamp datetime;

    public Set<UUID> participantIds;

    public Set<UUID> mediaIds;

    public UUID ownerId;

    public UUID referenceId;

    public String name;

    public String address;

    public String level;

    public String status;

    public String code;

    /**
     * Same effect as initializeFromWithKeys, but typed as PatrolHiddenDanger so a new instance can
     * be set up and used in one expression, e.g. new PatrolHiddenDanger().init(ctx, info).
     */
    public PatrolHiddenDanger init(ApiImplContext context, AuthRequestInfo requestInfo) {
        super.initializeFromWithKeys(context, requestInfo);
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo requestInfo) {
        super.initializeFromWithKeys(context, requestInfo);
        return this;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    @Override
    public Point getGeometry() {
        return this.position;
    }

    @Override
    public double getLongitude() {
        // A missing position yields 0 rather than an exception, so a record with no point reports
        // coordinates 0, 0.
        return position != null? position.getX() : 0;
    }

    @Override
    public double getLatitude() {
        return position != null? position.getY() : 0;
    }

    public Double getWeight() {
        return weight;
    }

    /**
     * This and getSyncRecordId both return syncTaskId, so the two ids are always equal for this
     * type.
     */
    @Override
    public Long getRecordId() {
        return syncTaskId;
    }

    @Override
    public Long getSyncRecordId() {
        return syncTaskId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Formats the inherited timestamp field, not datetime, and returns null when that field is
     * unset. A new formatter is built on each call because SimpleDateFormat is not thread-safe.
     * "SS" pads milliseconds to at least two digits, so 7 ms prints as "07" and 123 ms as "123".
     */
    @Override
    public String getDate() {
        if (timestamp != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
            return format.format(this.timestamp);
        }
        return null;
    }

    /**
     * Returns the code field, so the remark and the code are the same value here.
     */
    @Override
    public String getRemark() {
        return code;
    }

    public Timestamp getDatetime() {
        return this.datetime;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Set<UUID> getParticipantIds() {
        return participantIds;
    }

    /**
     * Returns null, not an empty list, when no media set exists; an existing but empty set gives
     * an empty list. The result is a fresh list, so changing it does not touch mediaIds.
     */
    @Override
    public List<UUID> getSyncIds() {
        ArrayList<UUID> uuidList = new ArrayList<>();
        if (getMediaIds() == null) {
            return null;
        }
        uuidList.addAll(getMediaIds());
        return uuidList;
    }

    public String getAddressValue() {
        return address;
    }

    /**
     * Returns the address field, the same value as getAddress and getAddressValue.
     */
    @Override
    public String getDangerType() {
        return address;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public Set<UUID> getMediaIds() {
         return mediaIds;
     }

    /**
     * Creates an empty set on first use and keeps it, so callers can add ids straight into the
     * returned set.
     */
    public Set<UUID> getOrCreateMediaIds() {
        if (mediaIds == null) {
            mediaIds = new HashSet<>();
        }
        return mediaIds;
    }

    @Override
    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public void setDatetime(Timestamp datetime) {
        this.datetime = datetime;
    }

    /**
     * A Set argument is kept by reference, so later changes to it show here; any other collection
     * is copied into a HashSet, which drops duplicates, e.g. list [a, a, b] becomes {a, b}. Null
     * clears the field.
     */
    public void setParticipantIds(Collection<UUID> participantIds) {
        if (participantIds instanceof Set) {
            this.participantIds = (Set<UUID>) participantIds;
        }
        else {
            this.participantIds = participantIds != null? new HashSet<>(participantIds) : null;
        }
    }

    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Same storing rule as setParticipantIds: a Set is kept as passed, other collections are
     * copied without duplicates, and null clears the field.
     */
    public void setMediaIds(Collection<UUID> mediaIds) {
        if (mediaIds instanceof Set) {
            this.mediaIds = (Set<UUID>) mediaIds;
        }
        else {
            this.mediaIds = mediaIds != null ? new HashSet<>(mediaIds) : null;
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each lookup step returns null when its piece is missing: no AuthManager, no redirect Uri or
     * no StoreProvider. The redirect Uri selects which store holds the PatrolHiddenDangerDeal
     * entities.
     */
    @Override
    public PatrolRecordInfo toPatrolInfo(ApiImplContext apiContext) {
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if (authManager == null) {
            return null;
        }
        Uri uri = authManager.getRedirectUri();
        if (uri == null) {
            return null;
        }
        StoreProvider storeProvider = apiContext.getApi(StoreProvider.class);
        if (storeProvider == null) {
            return null;
        }
        EntityStore<PatrolHiddenDangerDeal> entityStore = storeProvider.getStore(uri, PatrolHiddenDangerDeal.class);
        Query query = apiContext.getService(Query.class);
        // Matches deals whose danger equals this record's syncId, newest timestamp first, so the
        // first result is the latest deal; with no match the method returns null.
        query.and("danger", Query.Condition.Operator.EQ, this.syncId)
        .orderBy("timestamp", Query.Order.Direction.DESC);
        Iterator iterator = entityStore.get(query);
        if (iterator.hasNext()) {
            return (PatrolRecordInfo) iterator.next();
        }
        else {
            return null;
        }
    }

    public void setAddress(String addressAdded) { this.address = addressAdded; }
}
