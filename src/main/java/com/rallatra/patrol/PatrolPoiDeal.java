/*
 * An entity recording how a point of interest was dealt with, listened to by PatrolPoiDealSync and
 * exposed through PatrolRecordInfo. The interface getters read fields with other names: getPatrol
 * returns name and getLocationText returns note. PatrolPoi.toPatrolInfo looks these records up
 * with a condition on poi and takes the one with the newest timestamp.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityListeners(PatrolPoiDealSync.class)
@EntityTable(name = "patrolPoiDeals")
public class PatrolPoiDeal extends UserEntity implements PatrolRecordInfo {
    public Set<UUID> sourceIds;
    public Set<UUID> targetIds;
    public UUID dealerId;
    public String name;
    public String status;
    public String result;
    public String type;
    public String note;

    public PatrolPoiDeal() {
    }

    @Override
    public String getPatrol() {
        return name;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getLocationText() {
        return note;
    }

    @Override
    public Set<UUID> getHumanIds() {
        // Human ids are the targetIds, and photo ids below are the sourceIds.
        return targetIds;
    }

    @Override
    public Set<UUID> getPhotoIds() {
        return sourceIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetIds(Collection<UUID> ids) {
        // A Set argument is stored as the same object, other collections are copied into a new
        // HashSet, and null clears the field; setSourceIds follows the same rule.
        if (ids instanceof Set) {
            this.targetIds = (Set<UUID>) ids;
        } else {
            this.targetIds = (ids != null) ? new HashSet<>(ids) : null;
        }
    }

    public void setDealerId(UUID dealer) {
        this.dealerId = dealer;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSourceIds(Collection<UUID> ids) {
        if (ids instanceof Set) {
            this.sourceIds = (Set<UUID>) ids;
        } else {
            this.sourceIds = (ids != null) ? new HashSet<>(ids) : null;
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UUID getDealerId() {
        return dealerId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
