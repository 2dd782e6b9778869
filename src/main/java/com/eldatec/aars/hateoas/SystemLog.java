/*
 * Holds one system log entry of the systemLogs table: who signed it, when, from which username and
 * address, which type and res it concerns, the LogAction taken and free comments. The
 * EntityListeners annotation attaches SystemLogSyncer, which reads type to find a store, res to
 * pick the record there, action to choose between removal and a new sync record, and timestamp for
 * removals.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.EntityListeners;

import java.sql.Timestamp;
import java.util.UUID;

@EntityTable(
        name = "systemLogs"
)
@EntityListeners(SystemLogSyncer.class)
public class SystemLog extends LabeledEntity {

    public String signatory;

    public UUID signature;

    /**
     * Has a setter but no getter; SystemLogSyncer reads the field directly.
     */
    public Timestamp timestamp;

    public String username;

    public String address;

    public String type;

    public UUID res;

    public LogAction action;

    public String comments;

    public LogAction getAction() {
        return action;
    }

    public UUID getRes() {
        return res;
    }

    public String getType() {
        return type;
    }

    public String getSignatory() {
        return signatory;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }

    public UUID getSignature() {
        return signature;
    }

    public void setAction(LogAction action) {
        this.action = action;
    }

    public void setRes(UUID res) {
        this.res = res;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSignatory(String signatory) {
        this.signatory = signatory;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSignature(UUID signature) {
        this.signature = signature;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * DELETE is the only constant SystemLogSyncer treats apart; POST and PATCH both lead to a sync
     * record.
     */
    public enum LogAction {
        POST,

        PATCH,

        DELETE;

        LogAction() {
        }
    }
}
