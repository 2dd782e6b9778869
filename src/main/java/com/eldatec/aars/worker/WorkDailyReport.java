/*
 * Persisted entity for the workDailyReports table describing a daily work report. It holds a
 * location id, report date, title, description, address, a point, and sets of user and media ids.
 * Both id sets may be null: the ensure methods create empty HashSets on demand. Both setters keep
 * a passed Set as-is and copy any other collection into a new HashSet. initializeFromWithKeys and
 * reinitFrom both delegate to the superclass and return this; reinitFrom returns it typed as
 * WorkDailyReport.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Date;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "workDailyReports")
public class WorkDailyReport extends UserEntity {

    public UUID locationId;
    public Date reportDate;

    public String title;
    public String description;
    public Set<UUID> userIds;
    public Set<UUID> mediaIds;
    public String address;

    public Point owner;

    public Date getReportDate() {
        return this.reportDate;
    }

    public Set<UUID> getUserIds() {
        return this.userIds;
    }

    public UUID getLocationId() {
        return this.locationId;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(apiImplContext, authRequestInfo);
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReportDate(Date date) {
        this.reportDate = date;
    }

    public void setUserIds(Collection<UUID> collection) {
        // A passed Set is stored by reference, so later changes by the caller show here. A list
        // [a, a, b] becomes the set {a, b}, and null clears the field.
        if (collection instanceof Set) {
            this.userIds = (Set) collection;
        } else {
            this.userIds = collection != null ? new HashSet(collection) : null;
        }
    }

    public void setMediaIds(Collection<UUID> collection) {
        // Follows the same rules as setUserIds: a Set is kept as-is, another collection is copied
        // with duplicates dropped, and null clears the field.
        if (collection instanceof Set) {
            this.mediaIds = (Set) collection;
        } else {
            this.mediaIds = collection != null ? new HashSet(collection) : null;
        }
    }

    /**
     * Returns the stored set itself, so callers can add ids straight to it.
     */
    public Set<UUID> ensureMediaIds() {
        if (this.mediaIds == null) {
            this.mediaIds = new HashSet();
        }
        return this.mediaIds;
    }

    public Set<UUID> getMediaIds() {
        return this.mediaIds;
    }

    public void setLocationId(UUID uuid) {
        this.locationId = uuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<UUID> ensureUserIds() {
        if (this.userIds == null) {
            this.userIds = new HashSet();
        }
        return this.userIds;
    }

    /**
     * Runs the same superclass initialisation as initializeFromWithKeys but returns the concrete
     * type for chaining.
     */
    public WorkDailyReport reinitFrom(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(apiImplContext, authRequestInfo);
        return this;
    }
}
