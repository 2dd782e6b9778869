/*
 * Ranger record extending RemoteEntity with a ranger UUID, name, remark, level, distance,
 * timestamp, coordinates, member and team id sets, a JTS Point and a tag. The @EntityListeners
 * annotation registers PatrolRegionCheckpointSync for this entity. All fields are public; owner
 * and tag have no accessors, and name has a setter only.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Patrol ranger entity.
 */
@EntityTable(name = "patrolRangers")
@EntityListeners(PatrolRegionCheckpointSync.class)
public class PatrolRanger extends RemoteEntity {
    public UUID rangerUuid;
    public String name;
    public String remark;
    public Integer level;
    public Double  distance;
    public Timestamp timestamp;
    /**
     * Boxed Double, so a ranger without a known position can hold null here and in latitude.
     */
    public Double longitude;
    public Double latitude;
    public Set<UUID> memberIds;
    public Set<UUID> teamIds;
    public Point owner;
    public String tag;

    /**
     * Writes rangerUuid, the field declared here, not any id field inherited from RemoteEntity.
     */
    public void setUuid(UUID uuid) {
        this.rangerUuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setMemberIds(Collection<UUID> ids) {
        // A Set argument is stored by reference, not copied; any other collection is copied into a
        // new HashSet, dropping duplicates, so a list [a, a, b] becomes {a, b}; null stays null.
        this.memberIds = ids instanceof Set ? (Set<UUID>) ids : ids != null ? new HashSet<>(ids) : null;
    }

    public void setTeamIds(Collection<UUID> ids) {
        // Same rule as setMemberIds: Sets are kept as the caller's instance, other collections are
        // copied, null stays null.
        this.teamIds = ids instanceof Set ? (Set<UUID>) ids : ids != null ? new HashSet<>(ids) : null;
    }


    public UUID getUuid() {
        return rangerUuid;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getLevel() {
        return level;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Returns the stored set itself, so when setMemberIds received a Set this is the caller's own
     * instance and changes through either reference are shared.
     */
    public Set<UUID> getMemberIds() {
        return memberIds;
    }

    public Set<UUID> getTeamIds() {
        return teamIds;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
