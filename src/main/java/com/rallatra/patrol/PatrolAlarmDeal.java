/*
 * Holds one handling record for an alarm, stored under the entity table name patrolAlarmDeals,
 * with PatrolAlarmDealHandler registered as its entity listener. Through PatrolRecordInfo it
 * exposes its patrol code, type, result, status, its comments as location text, and its sets of
 * human and media ids. The two set setters accept any collection and store it as a Set.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "patrolAlarmDeals")
@EntityListeners(PatrolAlarmDealHandler.class)
public class PatrolAlarmDeal extends UserEntity implements PatrolRecordInfo {
    public String patrol;
    public String type;
    public String result;
    public String status;
    public String comments;
    public UUID alarm;
    public Set<UUID> humans;
    /**
     * Media ids, returned through getPhotoIds.
     */
    public Set<UUID> medium;
    /** Selection state of the dispatch list (not stored). */
    public boolean selected;

    @Override
    public String getLocationText() {
        return this.comments;
    }

    @Override
    public String getPatrol() {
        return this.patrol;
    }

    public void setPatrol(String code) {
        this.patrol = code;
    }

    /**
     * Null clears the field. A Set is stored as the same instance, so the caller and this record
     * share it. Any other collection is copied into a HashSet, which drops duplicate ids: [a, a,
     * b] becomes {a, b}.
     */
    public void setHumans(Collection<UUID> humanIds) {
        if (humanIds == null) {
            this.humans = null;
        } else {
            if (humanIds instanceof Set) {
                this.humans = (Set) humanIds;
            } else {
                this.humans = new HashSet<>(humanIds);
            }
        }
    }

    public void setAlarm(UUID alarm) {
        this.alarm = alarm;
    }

    @Override
    public Set<UUID> getHumanIds() {
        return this.humans;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Follows the same rules as setHumans: null stays null, a Set is shared, and other collections
     * are copied without duplicates.
     */
    public void setMedium(Collection<UUID> mediaIds) {
        if (mediaIds == null) {
            this.medium = null;
        } else {
            if (mediaIds instanceof Set) {
                this.medium = (Set) mediaIds;
            } else {
                this.medium = new HashSet<>(mediaIds);
            }
        }
    }

    @Override
    public Set<UUID> getPhotoIds() {
        return this.medium;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UUID getAlarm() {
        return this.alarm;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getResult() {
        return this.result;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        // Leaves out selected, so two records that differ only in selection print the same.
        final StringBuilder sb = new StringBuilder("PatrolAlarmDeal{");
        sb.append("patrol='").append(this.patrol).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", result='").append(result).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", comments='").append(comments).append('\'');
        sb.append(", alarm=").append(alarm);
        sb.append(", humans=").append(humans);
        sb.append(", medium=").append(medium);
        sb.append('}');
        return sb.toString();
    }
}
