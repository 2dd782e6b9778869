/*
 * Entity stored in the "attendanceAbsenceApproveds" table through the EntityTable annotation,
 * carrying one approval entry on top of what UserEntity holds. Each field is public and is also
 * exposed through plain accessors. The boxed types let every value stay null until it is set.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

import java.sql.Date;
import java.util.UUID;

@EntityTable(name = "attendanceAbsenceApproveds")
public class AttendanceAbsenceApprove extends UserEntity {

    /**
     * Row key. It is read through getUuid, because the class declares no getId.
     */
    public UUID id;

    /**
     * UUID of the record this approval belongs to. Nothing in this class checks or resolves it.
     */
    public UUID parentId;

    public Date date;

    public Double score;

    public String comment;

    /**
     * Boxed Boolean, so an entry can be approved, rejected or still undecided (null).
     */
    public Boolean approved;

    public String reason;

    public String note;
    public Integer level;
    public String tag;

    /**
     * Read accessor for id under a different name. Callers that want the key go through this
     * method.
     */
    public UUID getUuid(){
        return this.id;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate() {
        return date;
    }

    public Double getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    public UUID getParentId() {
        return parentId;
    }

    public String getNote() {
        return note;
    }

    public Integer getLevel() {
        return level;
    }
}
