/*
 * Describes how SystemNotice entities are stored in the local system_notice table and converted to
 * and from generic property records. The constructor keys aliasMap, descriptionMap and labelMap by
 * property name, and readValue and writeValue use those keys. Several columns feed entity
 * properties with other names: face holds the title, title the message, contents the summary,
 * audience the content, comments the notes, humans the recipients and orgs the targets.
 * createTables builds the table with a point geometry and an index on timestamp.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "systemNotices")
public class SystemNoticeSchema extends PatrolEntityBase {
    public SystemNoticeSchema() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId is stored in uuid; id and isnew have entries here but none in descriptionMap.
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
        aliasMap.put("face", "face");
        aliasMap.put("title", "title");
        aliasMap.put("contents", "contents");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("audience", "audience");
        aliasMap.put("comments", "comments");
        aliasMap.put("humans", "humans");
        aliasMap.put("orgs", "orgs");
        aliasMap.put("isnew", "isnew");

        descriptionMap.put("es", "es");
        // syncId takes the name id in this map, and sync takes lastModifiedDate.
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
        descriptionMap.put("face", "face");
        descriptionMap.put("title", "title");
        descriptionMap.put("contents", "contents");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("audience", "audience");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("humans", "humans");
        descriptionMap.put("orgs", "orgs");

        // The humans and orgs references carry these tags in writeValue, baseHumans and baseOrgs.
        labelMap.put("humans", "baseHumans");
        labelMap.put("orgs", "baseOrgs");
    }

    @Override
    public String name() {
        return "systemNotices";
    }

    @Override
    public String path() {
        return "systemNotices";
    }

    @Override
    public String getSchemaName() {
        return "system_notice";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast decided by the caller's T.
        return (Class<T>) SystemNotice.class;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getAuthority() {
        // syncId is the property kept in uuid, the one column declared UNIQUE NOT NULL.
        return "syncId";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> em) {
        // The table must exist before AddGeometryColumn, and the_geom before CreateSpatialIndex.
        // timestamp, face and audience are NOT NULL, so a notice with no timestamp, no title or no
        // content cannot be inserted; timestamp is the only column given an ordinary index.
        em.executeSql(new String[]{"CREATE TABLE system_notice(id INTEGER PRIMARY KEY," +
                        "es INTEGER," +
                        "sync TEXT," +
                        "uuid VARCHAR(36) UNIQUE NOT NULL," +
                        "sync_task_id INTEGER," +
                        "enabled BOOLEAN NOT NULL," +
                        "deleted BOOLEAN NOT NULL," +
                        "shared BOOLEAN," +
                        "assign_to VARCHAR(36)," +
                        "assign_to_path VARCHAR(64)," +
                        "assign_to_label TEXT," +
                        "signatory VARCHAR(64)," +
                        "signature VARCHAR(36)," +
                        "timestamp DATETIME NOT NULL," +
                        "face VARCHAR(128) NOT NULL," +
                        "title TEXT," +
                        "contents TEXT," +
                        "audience VARCHAR(64) NOT NULL," +
                        "comments TEXT," +
                        "humans TEXT," +
                        "orgs TEXT," +
                        "isnew BOOLEAN);",
                "SELECT AddGeometryColumn('system_notice', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('system_notice', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_system_notice_timestamp ON system_notice(timestamp);"
        });
    }

    @Override
    public <T> T readValue(T value, DataAccess input) {
        // castTo runs before the cast.
        castTo(value);
        SystemNotice systemNotice = (SystemNotice) value;
        // Each property is copied only if the input holds it; absent ones keep the entity's
        // current values.
        input.getLong("id").ifPresent(v -> systemNotice.id = v);
        input.getInt("es").ifPresent(v -> systemNotice.es = v);
        input.getString("sync").ifPresent(v -> systemNotice.sync = v);
        input.getUuid("syncId").ifPresent(v -> systemNotice.syncId = v);
        input.getLong("syncTaskId").ifPresent(v -> systemNotice.syncTaskId = v);
        input.getBoolean("enabled").ifPresent(v -> systemNotice.enabled = v);
        input.getBoolean("deleted").ifPresent(v -> systemNotice.deleted = v);
        input.getBoolean("shared").ifPresent(v -> systemNotice.shared = v);
        input.getUuid("assignTo").ifPresent(v -> systemNotice.assignTo = v);
        input.getString("assignToPath").ifPresent(v -> systemNotice.assignToPath = v);
        input.getString("assignToLabel").ifPresent(v -> systemNotice.assignToLabel = v);
        input.getString("signatory").ifPresent(v -> systemNotice.signatory = v);
        // signature is read with getUuid and kept in a VARCHAR(36) column, while signatory is
        // plain text of up to 64 characters.
        input.getUuid("signature").ifPresent(v -> systemNotice.signature = v);
        input.getTimestamp("timestamp").ifPresent(v -> systemNotice.timestamp = v);
        // writeValue reads these back with the matching getters (getTitle for face, getMessage for
        // title, and so on), so a change to any pairing here must be mirrored there.
        input.getString("face").ifPresent(v -> systemNotice.setTitle(v));
        input.getString("title").ifPresent(v -> systemNotice.setMessage(v));
        input.getString("contents").ifPresent(v -> systemNotice.setSummary(v));
        // A geometry that is not a JTS Point throws ClassCastException here.
        input.getGeometry("theGeom").ifPresent(v -> systemNotice.theGeom = (Point) v);
        input.getString("audience").ifPresent(v -> systemNotice.setContent(v));
        input.getString("comments").ifPresent(v -> systemNotice.notes = v);
        // humans and orgs are lists of references, read with getReferences into recipients and
        // targets.
        input.getReferences("humans").ifPresent(v -> systemNotice.setRecipients(v));
        input.getReferences("orgs").ifPresent(v -> systemNotice.setTargets(v));
        // isnew becomes the notice's new flag through setNew, and writeValue reads it back with
        // isNew.
        input.getBoolean("isnew").ifPresent(v -> systemNotice.setNew(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink output) {
        castTo(value);
        SystemNotice systemNotice = (SystemNotice) value;
        // Every property is passed to the sink, set or not, under the keys readValue reads.
        output.put("id", systemNotice.id);
        output.put("es", systemNotice.es);
        output.put("sync", systemNotice.sync);
        output.put("syncId", systemNotice.syncId);
        output.put("syncTaskId", systemNotice.syncTaskId);
        output.put("enabled", systemNotice.enabled);
        output.put("deleted", systemNotice.deleted);
        output.put("shared", systemNotice.shared);
        output.put("assignTo", systemNotice.assignTo);
        output.put("assignToPath", systemNotice.assignToPath);
        output.put("assignToLabel", systemNotice.assignToLabel);
        output.put("signatory", systemNotice.signatory);
        output.put("signature", systemNotice.signature);
        output.put("timestamp", systemNotice.timestamp);
        output.put("face", systemNotice.getTitle());
        output.put("title", systemNotice.getMessage());
        output.put("contents", systemNotice.getSummary());
        output.put("theGeom", systemNotice.theGeom);
        output.put("audience", systemNotice.getContent());
        output.put("comments", systemNotice.notes);
        // The three-argument put tags the reference lists with the labelMap values for humans and
        // orgs.
        output.put("humans", "baseHumans", systemNotice.getRecipients());
        output.put("orgs", "baseOrgs", systemNotice.getTargets());
        // isNew() (the "new" flag) is boxed to Boolean before it is written.
        output.put("isnew", Boolean.valueOf(systemNotice.isNew()));
        return output;
    }
}
