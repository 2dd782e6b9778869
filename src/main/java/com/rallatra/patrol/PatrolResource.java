/*
 * A data entity mapped to the "patrolResources" table through RemoteEntity. Its fields are public,
 * and the accessors only read or assign them, with two exceptions: setMemberIds normalises its
 * input to a Set, and getSyncId2 returns patrolId.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Date;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "patrolResources")
public class PatrolResource extends RemoteEntity {
    public String type;
    public String group;
    public String name, description;
    public Date date;
    public Point owner;
    public UUID patrolId;
    public Set<UUID> memberIds;


    public Date getDate() {
        return date;
    }

    public void setName(String other) {
        name = other;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * A Set argument is stored as given, so later changes the caller makes are visible here. Any
     * other collection is copied into a new HashSet, which drops duplicates ([a, a, b] becomes {a,
     * b}). null stays null.
     */
    public void setMemberIds(Collection<UUID> otherMembers) {
        if (otherMembers instanceof Set) {
            memberIds = (Set) otherMembers;
        } else {
            memberIds = otherMembers != null ? new HashSet(otherMembers) : null;
        }
    }

    public void setPatrolId(UUID patrolId) {
        this.patrolId = patrolId;
    }

    public UUID getPatrolId() {
        return this.patrolId;
    }

    public Set<UUID> getMemberIds() {
        return this.memberIds;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Returns the same value as getPatrolId.
     */
    public UUID getSyncId2() {
        return this.patrolId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return this.group;
    }

    public String getType() {
        return this.type;
    }
}
