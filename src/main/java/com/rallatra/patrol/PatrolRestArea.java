/*
 * Remote entity for table patrolRestAreas that describes a rest area. It holds a name, address,
 * remark, optional distance, update date, assigned human IDs, a JTS Point in field polygon and a
 * code, all reached through simple getters and setters.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Date;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name="patrolRestAreas")
public class PatrolRestArea extends RemoteEntity {

    public String name;
    public String address;
    public String remark;
    /**
     * Boxed, so it may be null when no distance has been set.
     */
    public Double distance;

    public Date updateTime;
    public Set<UUID> humanIds;
    public Point polygon;
    public String code;

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Set<UUID> getHumanIds() {
        return humanIds;
    }
    /**
     * A Set argument is kept as the same instance, so the caller's later changes show here. Other
     * collections are copied into a new HashSet with duplicates removed, and null clears the
     * field.
     */
    public void setHumanIds(Collection<UUID> humanIds) {
        if (humanIds instanceof Set) {
            this.humanIds = (Set<UUID>) humanIds;
        } else {
            this.humanIds = (humanIds == null) ? null : new HashSet<>(humanIds);
        }
    }

    public Double getDistance() {
        return distance;
    }
    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
