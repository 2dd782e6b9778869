/*
 * Maps PatrolPoiDeal entities to the SQLite table patrol_poi_deal. aliasMap ties each property to
 * a column and descriptionMap ties it to a remote field. labelMap names the entity paths that poi,
 * humans and medium refer to, and writeValue passes those same paths when storing the references.
 * readValue and writeValue translate between the entity and a cursor or sink by property key, not
 * by column name.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(api=EntitySchema.class, name="patrolPoiDeals")
public class PatrolPoiDealTable extends PatrolModelBase {

    /**
     * Only id has no remote name. syncId becomes column uuid and remote field id, and sync becomes
     * remote lastModifiedDate.
     */
    public PatrolPoiDealTable() {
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
        aliasMap.put("patrol", "patrol");
        aliasMap.put("status", "status");
        aliasMap.put("type", "type");
        aliasMap.put("result", "result");
        aliasMap.put("comments", "comments");
        aliasMap.put("poi", "poi");
        aliasMap.put("humans", "humans");
        aliasMap.put("medium", "medium");

        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("signatory", "signatory");
        descriptionMap.put("signature", "signature");
        descriptionMap.put("timestamp", "timestamp");
        descriptionMap.put("patrol", "patrol");
        descriptionMap.put("status", "status");
        descriptionMap.put("type", "type");
        descriptionMap.put("result", "result");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("poi", "poi");
        descriptionMap.put("humans", "humans");
        descriptionMap.put("medium", "medium");

        // These are the only three properties that reference other entities. poi points to one
        // patrolPois record, while humans and medium hold lists of baseHumans and patrolMedias
        // records.
        labelMap.put("poi", "patrolPois");
        labelMap.put("humans", "baseHumans");
        labelMap.put("medium", "patrolMedias");
    }

    @Override
    public String path() {
        return "patrolPoiDeals";
    }

    @Override
    public String name() {
        return "patrolPoiDeals";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "patrol_poi_deal";
    }

    @Override
    public String getAuthority() {
        // Records are identified by the syncId property, which is held in the unique uuid column.
        return "syncId";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // patrol and poi are NOT NULL, in addition to uuid, enabled, deleted and timestamp. humans
        // and medium are TEXT columns that hold UUID lists. The table must not already exist,
        // because only the index statement has IF NOT EXISTS.
        String sql1 = "CREATE TABLE patrol_poi_deal(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,patrol VARCHAR(64) NOT NULL,status VARCHAR(16),type VARCHAR(32),result TEXT,comments TEXT,poi VARCHAR(36) NOT NULL,humans TEXT,medium TEXT);";
        String sql2 = "CREATE INDEX IF NOT EXISTS idx_patrol_poi_deal_timestamp ON patrol_poi_deal(timestamp);";
        store.executeSql(new String[]{sql1, sql2});
    }

    @Override
    public <T> T readValue(T value, DataAccess cursor) {
        castTo(value);
        PatrolPoiDeal entity = (PatrolPoiDeal) value;
        // A field changes only when the cursor has a value for it, so absent values leave whatever
        // the entity already held.
        cursor.getLong("id").ifPresent((v) -> entity.id = v);
        cursor.getInt("es").ifPresent((v) -> entity.es = v);
        cursor.getString("sync").ifPresent((v) -> entity.sync = v);
        cursor.getUuid("syncId").ifPresent((v) -> entity.syncId = v);
        cursor.getLong("syncTaskId").ifPresent((v) -> entity.syncTaskId = v);
        cursor.getBoolean("enabled").ifPresent((v) -> entity.enabled = v);
        cursor.getBoolean("deleted").ifPresent((v) -> entity.deleted = v);
        cursor.getBoolean("shared").ifPresent((v) -> entity.shared = v);
        cursor.getUuid("assignTo").ifPresent((v) -> entity.assignTo = v);
        cursor.getString("assignToPath").ifPresent((v) -> entity.assignToPath = v);
        cursor.getString("assignToLabel").ifPresent((v) -> entity.assignToLabel = v);
        cursor.getString("signatory").ifPresent((v) -> entity.signatory = v);
        cursor.getUuid("signature").ifPresent((v) -> entity.signature = v);
        cursor.getTimestamp("timestamp").ifPresent((v) -> entity.timestamp = v);
        // patrol is read into setName but written from getPatrol, so those two accessors must
        // refer to the same value for the column to round-trip.
        cursor.getString("patrol").ifPresent((v) -> entity.setName(v));
        cursor.getString("status").ifPresent((v) -> entity.setStatus(v));
        cursor.getString("type").ifPresent((v) -> entity.setType(v));
        cursor.getString("result").ifPresent((v) -> entity.setResult(v));
        cursor.getString("comments").ifPresent((v) -> entity.note = v);
        // poi is read with getOptionalUuid and the list columns with getUuidList. The values go to
        // setDealerId, setTargetIds and setSourceIds, while writeValue reads getDealerId,
        // getHumanIds and getPhotoIds.
        cursor.getOptionalUuid("poi").ifPresent((v) -> entity.setDealerId(v));
        cursor.getUuidList("humans").ifPresent((v) -> entity.setTargetIds(v));
        cursor.getUuidList("medium").ifPresent((v) -> entity.setSourceIds(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink contentValues) {
        castTo(value);
        PatrolPoiDeal entity = (PatrolPoiDeal) value;
        // The keys match readValue's. status, type and result are written straight from fields but
        // read back through setters, and the comments column holds the note field.
        contentValues.put("id", entity.id);
        contentValues.put("es", entity.es);
        contentValues.put("sync", entity.sync);
        contentValues.put("syncId", entity.syncId);
        contentValues.put("syncTaskId", entity.syncTaskId);
        contentValues.put("enabled", entity.enabled);
        contentValues.put("deleted", entity.deleted);
        contentValues.put("shared", entity.shared);
        contentValues.put("assignTo", entity.assignTo);
        contentValues.put("assignToPath", entity.assignToPath);
        contentValues.put("assignToLabel", entity.assignToLabel);
        contentValues.put("signatory", entity.signatory);
        contentValues.put("signature", entity.signature);
        contentValues.put("timestamp", entity.timestamp);
        contentValues.put("patrol", entity.getPatrol());
        contentValues.put("status", entity.status);
        contentValues.put("type", entity.type);
        contentValues.put("result", entity.result);
        contentValues.put("comments", entity.note);
        // The extra argument is the labelMap path of the referenced entity, which pairs each
        // reference column with its target.
        contentValues.put("poi", "patrolPois", entity.getDealerId());
        contentValues.put("humans", "baseHumans", entity.getHumanIds());
        contentValues.put("medium", "patrolMedias", entity.getPhotoIds());
        return contentValues;
    }

    @Override
    public <T> Class<T> type() {
        // This is an unchecked cast. Requesting any class other than PatrolPoiDeal fails with a
        // ClassCastException where the result is used.
        Class<?> type = PatrolPoiDeal.class;
        return (Class<T>) type;
    }
}
