/*
 * Holds one patrol removal record: a labelled point with assignment, signature and comment fields,
 * plus three sets of UUIDs split into pending, removed and deleted. initializeFromWithKeys runs
 * the base class setup and then fills a missing timestamp with the current time. The three set
 * getters create empty sets on demand, and the matching setters accept any Collection.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "patrolRemovals")
public class PatrolRemoval extends UserEntity {
	
	public String label;
    public String assignToPath;
    public String assignToLabel;
    public Point theGeom;
	public Timestamp timestamp;
    public Set<UUID> pendingIds;
    public Set<UUID> removedIds;
    public Set<UUID> deletedIds;
	public String comments;
	public String signatory;
	public String signature;
	public boolean deleted;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext api, AuthRequestInfo auth) {
        super.initializeFromWithKeys(api, auth);
        if (timestamp == null) {
            timestamp = new Timestamp(System.currentTimeMillis());
        }
        return this;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public String getComments() { return comments; }

	public void setComments(String comments) { this.comments = comments; }

	public void setTheGeom(Point theGeom) { this.theGeom = theGeom; }

    public String getSignatory() { return signatory; }

    public void setSignatory(String signatory) { this.signatory = signatory; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }

	public boolean isDeleted() { return deleted; }

	public void setDeleted(boolean deleted) { this.deleted = deleted; }

	public void setAssignToPath(String assignToPath) {
		this.assignToPath = assignToPath;
	}

	public String getAssignToPath() { return assignToPath; }

	public void setAssignToLabel(String assignToLabel) {
		this.assignToLabel = assignToLabel;
	}

	public String getAssignToLabel() { return assignToLabel; }

	/**
	 * Returns the stored set itself, creating and keeping an empty HashSet when the field is null,
	 * so callers can add IDs directly and the changes stay on this object.
	 */
	public Set<UUID> getPendingIds() {
        if (pendingIds == null) {
            pendingIds = new HashSet<>();
        }
        return pendingIds;
    }

    /**
     * A Set argument is stored as the same instance, so later changes made by the caller show
     * here. Any other collection is copied, so a List of three IDs with one repeated becomes a
     * HashSet of two. Null clears the field, and the next getPendingIds then returns a fresh empty
     * set.
     */
    public void setPendingIds(Collection<UUID> pendingIds) {
        if (pendingIds instanceof Set) {
            this.pendingIds = (Set<UUID>) pendingIds;
        } else {
            this.pendingIds = pendingIds != null ? new HashSet<>(pendingIds) : null;
        }
    }

    public Set<UUID> getRemovedIds() {
        if (removedIds == null) {
            removedIds = new HashSet<>();
        }
        return removedIds;
    }

    public void setRemovedIds(Collection<UUID> removedIds) {
        if (removedIds instanceof Set) {
            this.removedIds = (Set<UUID>) removedIds;
        } else {
            this.removedIds = removedIds != null ? new HashSet<>(removedIds) : null;
        }
    }

    public Set<UUID> getDeletedIds() {
        if (deletedIds == null) {
            deletedIds = new HashSet<>();
        }
        return deletedIds;
    }

    public void setDeletedIds(Collection<UUID> deletedIds) {
        if (deletedIds instanceof Set) {
            this.deletedIds = (Set<UUID>) deletedIds;
        } else {
            this.deletedIds = deletedIds != null ? new HashSet<>(deletedIds) : null;
        }
    }

}
