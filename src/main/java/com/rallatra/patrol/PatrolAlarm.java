/*
 * Represents an alarm record in the patrolAlarms table and exposes it as a PoiRecord, mapping that
 * interface's getters onto its own fields and inherited ones: note as remark, code as danger type,
 * signatory as name, location as geometry. toPatrolInfo looks up the newest PatrolAlarmDeal for
 * this alarm in the store reached through the AuthManager's redirect URI. The two ID-set setters
 * accept any collection and keep a Set as given, while getSyncIds hands out a copy of the assigned
 * IDs.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityListeners;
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

@EntityTable(name = "patrolAlarms")
//报警
@EntityListeners(RecordDeleteHandler.class)
public class PatrolAlarm extends UserEntity
        implements PoiRecord {

    public String code;

    public Point location;
    public Double magnitude;
    public UUID rangerId;
    public Set<UUID> targetIds;
    public String content ;
    public Set<UUID> assignedIds;
    public String note;//根据报警事件类型，判断注释的是报警概述还是回复内容，没有则为空

    /**
     * Only delegates to the superclass; the override narrows the return type to PatrolAlarm so
     * callers can chain without a cast.
     */
    @Override
    public PatrolAlarm initializeFromWithKeys(ApiImplContext context,
                                              AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        return this;
    }

    /**
     * Returns null when the AuthManager, its redirect URI or the StoreProvider is missing, or when
     * no deal matches; otherwise returns the newest deal as the PatrolRecordInfo.
     */
    public PatrolRecordInfo toPatrolInfo(ApiImplContext context) {
        AuthManager authManager = context.getApi(AuthManager.class);
        if (null == authManager) {
            return null;
        }
        Uri redirectUri = authManager.getRedirectUri();
        if (null == redirectUri) {
            return null;
        }

        StoreProvider stores = context.getApi(StoreProvider.class
        );
        if (null == stores) {
            return null;
        }
        EntityStore<PatrolAlarmDeal> dealCollection
                = stores.getStore(redirectUri, PatrolAlarmDeal.class);
        Query dealRequest = context.getService(Query.class
        );
        // 取该报警最新的一条处理记录
        dealRequest.and("alarm",
                        Query.Condition.Operator.EQ, syncId
        ).orderBy("timestamp", Query.Order.Direction.DESC);

        // Results come in descending timestamp order, so the first element is the most recent deal
        // and the rest are ignored.
        Iterator<PatrolAlarmDeal> dealIterator
                = dealCollection.get(dealRequest);
        if (dealIterator.hasNext()) {
            PatrolAlarmDeal foundItem
                    = dealIterator.next();
            return foundItem;
        }
        return null;
    }

    @Override
    public Long getId() {
        return id;//ID
    }

    @Override
    public String getRemark() {
        return note;
    }

    /**
     * The record ID given to PoiRecord is the inherited syncTaskId, while the sync record ID is
     * the entity version.
     */
    @Override
    public Long getRecordId() {
        return syncTaskId;
    }

    @Override
    public Long getSyncRecordId() {
        return getVersion();
    }

    /**
     * The SS pattern pads milliseconds to at least two digits, so 5 ms prints as 05 and 123 ms as
     * 123; a null timestamp yields null.
     */
    @Override
    public String getDate() {//时间
        if (null != timestamp) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(
                    timestamp
            );
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return signatory;
    }

    @Override
    public String getDangerType() {//报警（预警）类型
        return code;
    }

    public String getCode() {
        return code;
    }

    //报警级别（没有则为空）
    @Override
    public String getLevel() {
        return null;}


    @Override
    public Point getGeometry() {
        return location;
    }


    /**
     * X of the point is the longitude and Y the latitude; without a location both report 0.0.
     */
    @Override
    public double getLongitude() {
        return null != location ? location.getX() : 0;
    }

    @Override
    public double getLatitude() {
        return null != location ? location.getY() : 0;
    }

    /**
     * Builds a new list on each call, so callers can change it without touching assignedIds; a
     * null assignedIds gives null rather than an empty list.
     */
    @Override
    public List<UUID> getSyncIds() {
        List<UUID> assignedIdList
                = new ArrayList<>();

        if (null == getAssignedIds()) {
            return null;
        }

        assignedIdList.addAll(
                getAssignedIds());
        return assignedIdList;
    }


    public void setLocation(Point location) {
        this.location = location;
    }

    public Double getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(Double magnitude) {
        this.magnitude = magnitude;
    }

    public Set<UUID> getTargetIds() {
        return targetIds;
    }

    /**
     * A Set argument is stored as the same instance, so later changes by the caller show through.
     * Any other collection is copied into a new HashSet, which drops duplicates, and null clears
     * the field.
     */
    public void setTargetIds(
            Collection<UUID> targetIds) {
        if (targetIds instanceof Set) {
            this.targetIds = (Set<UUID>) targetIds;
        } else {
            this.targetIds = null != targetIds ? new HashSet<>(targetIds) : null;
        }
    }

    public UUID getRangerId() {
        return rangerId;
    }

    public void setRangerId(UUID rangerId) {
        this.rangerId = rangerId;
    }

    public Set<UUID> getAssignedIds() {//(接收派发)区域对应人员
        return assignedIds;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Follows the same rule as setTargetIds: a Set is kept as given, other collections are copied
     * into a HashSet, and null is stored as null.
     */
    public void setAssignedIds(Collection<UUID> assignedIds) {
        if (assignedIds instanceof Set) {
            this.assignedIds = (Set<UUID>) assignedIds;
        } else {
            this.assignedIds = null != assignedIds ? new HashSet<>(assignedIds) : null;
        }
    }

    /**
     * Creates the set on first use so callers can add IDs directly; the set returned is the stored
     * field, not a copy.
     */
    public Set<UUID> getOrCreateAssignedIds() {
        if (null == this.assignedIds) {
            this.assignedIds = new HashSet<>();
        }
        return assignedIds;
    }
}
