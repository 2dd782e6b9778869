/*
 * Maps PatrolTravelRecord objects to and from the patrol_travels SQL table. The constructor fills
 * aliasMap from property names to column names and labelMap from property names to a second set of
 * names; createTables builds the table and a timestamp index. writeValue puts each property into a
 * ContentValuesSink under its property key, reading the travel figures through record getters
 * whose names differ from the keys, and readValue sets them back through the matching setters. A
 * key renamed in one of the two maps, writeValue, readValue or the column list must be renamed in
 * all of them.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * Schema mapping for entity PatrolTravelRecord.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "patrolTravels")
public class PatrolTravelMapper extends PatrolModelBase {

    /**
     * The first fourteen entries are the same base properties used by AlertNoticeMapper, with
     * syncId stored in the uuid column.
     */
    public PatrolTravelMapper() {
        // init field mapping aliases and labels
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("shared", "shared");
        aliasMap.put("assignTo", "assign_to");
        aliasMap.put("assignToPath", "assign_to_path");
        aliasMap.put("assignToLabel", "assign_to_label");
        aliasMap.put("signatory", "signatory");
        aliasMap.put("signature", "signature");
        aliasMap.put("timestamp", "timestamp");
        // Travel properties start here; unlike the base ones, their column names keep the
        // camelCase key, so metersPlanTo is stored in a column named metersPlanTo.
        aliasMap.put("date", "date");
        aliasMap.put("metersPlanTo", "metersPlanTo");
        aliasMap.put("metersInFact", "metersInFact");
        aliasMap.put("metersPerCent", "metersPerCent");
        aliasMap.put("metersQualified", "metersQualified");
        aliasMap.put("minutesPlanTo", "minutesPlanTo");
        aliasMap.put("minutesInFact", "minutesInFact");
        aliasMap.put("minutesPerCent", "minutesPerCent");
        aliasMap.put("minutesQualified", "minutesQualified");
        aliasMap.put("comments", "comments");

        // As in the alias map, id has no label, sync is labelled lastModifiedDate and syncId is
        // labelled id; travel keys label to themselves.
        labelMap.put("es", "es");
        labelMap.put("sync", "lastModifiedDate");
        labelMap.put("syncId", "id");
        labelMap.put("enabled", "enabled");
        labelMap.put("deleted", "deleted");
        labelMap.put("shared", "shared");
        labelMap.put("assignTo", "assignTo");
        labelMap.put("assignToPath", "assignToPath");
        labelMap.put("assignToLabel", "assignToLabel");
        labelMap.put("signatory", "signatory");
        labelMap.put("signature", "signature");
        labelMap.put("timestamp", "timestamp");
        labelMap.put("date", "date");
        labelMap.put("metersPlanTo", "metersPlanTo");
        labelMap.put("metersInFact", "metersInFact");
        labelMap.put("metersPerCent", "metersPerCent");
        labelMap.put("metersQualified", "metersQualified");
        labelMap.put("minutesPlanTo", "minutesPlanTo");
        labelMap.put("minutesInFact", "minutesInFact");
        labelMap.put("minutesPerCent", "minutesPerCent");
        labelMap.put("minutesQualified", "minutesQualified");
        labelMap.put("comments", "comments");
    }

    @Override
    public String getAuthority() {
        // Returns the property key syncId, which aliasMap resolves to the uuid column.
        return "syncId";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getSchemaName() {
        // Must match the table name used in both createTables statements.
        return "patrol_travels";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: T is chosen by the caller, so a wrong target type compiles and fails
        // only when used.
        return (Class<T>) PatrolTravelRecord.class;
    }

    @Override
    public String name() {
        return "patrolTravels";
    }

    @Override
    public String path() {
        return "patrolTravels";
    }

    @Override
    public void createTables(EntityStore<?> database) {
        // Distance and per-cent columns are DOUBLE, minute counts are INTEGER and the two
        // qualified flags are BOOLEAN; readValue reads each with the matching getDouble, getInt or
        // getBoolean, and enabled, deleted, uuid and timestamp are NOT NULL.
        database.executeSql(new String[]{"CREATE TABLE patrol_travels(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,date DATE,metersPlanTo DOUBLE,metersInFact DOUBLE,metersPerCent DOUBLE,metersQualified BOOLEAN,minutesPlanTo INTEGER,minutesInFact INTEGER,minutesPerCent DOUBLE,minutesQualified BOOLEAN,comments TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_patrol_travels_timestamp ON patrol_travels(timestamp);"});
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink values) {
        castTo(value);
        // value must be a PatrolTravelRecord; any other object throws ClassCastException here.
        PatrolTravelRecord model = (PatrolTravelRecord) value;
        values.put("id", model.id);
        values.put("es", model.es);
        values.put("sync", model.sync);
        values.put("syncId", model.syncId);
        values.put("syncTaskId", model.syncTaskId);
        values.put("enabled", model.enabled);
        values.put("deleted", model.deleted);
        values.put("shared", model.shared);
        values.put("assignTo", model.assignTo);
        values.put("assignToPath", model.assignToPath);
        values.put("assignToLabel", model.assignToLabel);
        values.put("signatory", model.signatory);
        values.put("signature", model.signature);
        values.put("timestamp", model.timestamp);
        // Keys and record accessors use different names: metersPlanTo takes getRequiredDistance,
        // metersInFact getActualDistance, metersPerCent getCompletionRate, metersQualified
        // getReached, and the minutes keys take the matching Delay getters.
        values.put("date", model.getDate());
        values.put("metersPlanTo", model.getRequiredDistance());
        values.put("metersInFact", model.getActualDistance());
        values.put("metersPerCent", model.getCompletionRate());
        values.put("metersQualified", model.getReached());
        values.put("minutesPlanTo", model.getRequiredDelay());
        values.put("minutesInFact", model.getActualDelay());
        values.put("minutesPerCent", model.getDelayCompletionRate());
        values.put("minutesQualified", model.getDelayReached());
        // The comments key is the one travel value taken from a field, remark, rather than a
        // getter.
        values.put("comments", model.remark);
        return values;
    }

    @Override
    public <T> T readValue(T value, DataAccess values) {
        castTo(value);
        PatrolTravelRecord model = (PatrolTravelRecord) value;
        // A key missing from values skips its setter, so a row lacking minutesInFact leaves the
        // record's actual delay unchanged.
        values.getLong("id").ifPresent(v -> model.id = v);
        values.getInt("es").ifPresent(v -> model.es = v);
        values.getString("sync").ifPresent(v -> model.sync = v);
        values.getUuid("syncId").ifPresent(v -> model.syncId = v);
        values.getLong("syncTaskId").ifPresent(v -> model.syncTaskId = v);
        values.getBoolean("enabled").ifPresent(v -> model.enabled = v);
        values.getBoolean("deleted").ifPresent(v -> model.deleted = v);
        values.getBoolean("shared").ifPresent(v -> model.shared = v);
        values.getUuid("assignTo").ifPresent(v -> model.assignTo = v);
        values.getString("assignToPath").ifPresent(v -> model.assignToPath = v);
        values.getString("assignToLabel").ifPresent(v -> model.assignToLabel = v);
        values.getString("signatory").ifPresent(v -> model.signatory = v);
        values.getUuid("signature").ifPresent(v -> model.signature = v);
        values.getTimestamp("timestamp").ifPresent(v -> model.timestamp = v);
        // date uses getDate, matching the DATE column type in createTables.
        values.getDate("date").ifPresent(v -> model.setDate(v));
        values.getDouble("metersPlanTo").ifPresent(v -> model.setRequiredDistance(v));
        values.getDouble("metersInFact").ifPresent(v -> model.setActualDistance(v));
        values.getDouble("metersPerCent").ifPresent(v -> model.setCompletionRate(v));
        values.getBoolean("metersQualified").ifPresent(v -> model.setReached(v));
        // Minute plans and actuals are read as ints to match their INTEGER columns, while
        // minutesPerCent is read as a double.
        values.getInt("minutesPlanTo").ifPresent(v -> model.setRequiredDelay(v));
        values.getInt("minutesInFact").ifPresent(v -> model.setActualDelay(v));
        values.getDouble("minutesPerCent").ifPresent(v -> model.setDelayCompletionRate(v));
        values.getBoolean("minutesQualified").ifPresent(v -> model.setDelayReached(v));
        // comments is written back to the remark field, mirroring writeValue.
        values.getString("comments").ifPresent(v -> model.remark = v);
        // Returns the same object that was passed in, now filled from values.
        return value;
    }
}
