/*
 * Converts BaseOrgMember entities to and from rows of the base_org_member table. readValue copies
 * only the keys present in a DataAccess, writeValue puts every key into a ContentValuesSink, and
 * the constructor's maps tie each key to a column and a description. Several keys differ from the
 * entity members they fill: label, phone, meid, vpmn, entry, departure, comments and human feed
 * memberName, mobile, idCard, orgCode, joinTime, leaveTime, remark and memberUuid. The human
 * column holds the uuid of a record in baseHumans, and labelMap records that link.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "baseOrgMembers"
)
public class BaseOrgMemberTable extends PatrolEntityBase {

    @Override
    public String getAuthority() {
        // syncId is the authority key. It is stored in the uuid column, which is declared UNIQUE
        // NOT NULL.
        return "syncId";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) BaseOrgMember.class;
    }

    @Override
    public String name() {
        return "baseOrgMembers";
    }

    @Override
    public String path() {
        return "baseOrgMembers";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess values) {
        castTo(entity);
        BaseOrgMember self = (BaseOrgMember) entity;
        values.getLong("id").ifPresent(id -> self.id = id);
        values.getInt("es").ifPresent(es -> self.es = es);
        values.getString("sync").ifPresent(sync -> self.sync = sync);
        values.getUuid("syncId").ifPresent(syncId -> self.syncId = syncId);
        values.getLong("syncTaskId").ifPresent(syncTaskId -> self.syncTaskId = syncTaskId);
        values.getBoolean("enabled").ifPresent(enabled -> self.enabled = enabled);
        values.getBoolean("deleted").ifPresent(deleted -> self.deleted = deleted);
        values.getBoolean("shared").ifPresent(shared -> self.shared = shared);
        values.getUuid("assignTo").ifPresent(assignTo -> self.assignTo = assignTo);
        values.getString("assignToPath").ifPresent(assignToPath -> self.assignToPath = assignToPath);
        values.getString("assignToLabel").ifPresent(assignToLabel -> self.assignToLabel = assignToLabel);
        // label is read through setMemberName but written from the memberName field directly,
        // without a getter.
        values.getString("label").ifPresent(var -> self.setMemberName(var));
        values.getString("phone").ifPresent(var -> self.setMobile(var));
        values.getString("meid").ifPresent(var -> self.setIdCard(var));
        values.getString("vpmn").ifPresent(var -> self.setOrgCode(var));
        // entry and departure are read with getDate rather than getTimestamp, matching their DATE
        // columns.
        values.getDate("entry").ifPresent(var -> self.setJoinTime(var));
        values.getDate("departure").ifPresent(var -> self.setLeaveTime(var));
        values.getString("comments").ifPresent(var -> self.remark = var);
        values.getOptionalUuid("human").ifPresent(var -> self.setMemberUuid(var));
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T e, ContentValuesSink values) {
        castTo(e);
        BaseOrgMember self = (BaseOrgMember) e;
        values.put("id", self.id);
        values.put("es", self.es);
        values.put("sync", self.sync);
        values.put("syncId", self.syncId);
        values.put("syncTaskId", self.syncTaskId);
        values.put("enabled", self.enabled);
        values.put("deleted", self.deleted);
        values.put("shared", self.shared);
        values.put("assignTo", self.assignTo);
        values.put("assignToPath", self.assignToPath);
        values.put("assignToLabel", self.assignToLabel);
        values.put("label", self.memberName);
        values.put("phone", self.getMobile());
        values.put("meid", self.getIdCard());
        values.put("vpmn", self.getOrgCode());
        values.put("entry", self.getJoinTime());
        values.put("departure", self.getLeaveTime());
        values.put("comments", self.remark);
        // The three-argument put also names the schema the uuid refers to, baseHumans. labelMap
        // holds the same value for human.
        values.put("human", "baseHumans", self.getMemberUuid());
        return values;
    }

    public BaseOrgMemberTable() {
        super();
        // Only syncId (as uuid), syncTaskId, assignTo, assignToPath and assignToLabel are renamed.
        // Every member-specific key is its own column name.
        this.aliasMap.put("id", "id");
        this.aliasMap.put("es", "es");
        this.aliasMap.put("sync", "sync");
        this.aliasMap.put("syncId", "uuid");
        this.aliasMap.put("syncTaskId", "sync_task_id");
        this.aliasMap.put("enabled", "enabled");
        this.aliasMap.put("deleted", "deleted");
        this.aliasMap.put("shared", "shared");
        this.aliasMap.put("assignTo", "assign_to");
        this.aliasMap.put("assignToPath", "assign_to_path");
        this.aliasMap.put("assignToLabel", "assign_to_label");
        this.aliasMap.put("label", "label");
        this.aliasMap.put("phone", "phone");
        this.aliasMap.put("meid", "meid");
        this.aliasMap.put("vpmn", "vpmn");
        this.aliasMap.put("entry", "entry");
        this.aliasMap.put("departure", "departure");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("human", "human");
        // Every key except id appears, with sync described as lastModifiedDate and syncId as id.
        this.descriptionMap.put("es", "es");
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("phone", "phone");
        this.descriptionMap.put("meid", "meid");
        this.descriptionMap.put("vpmn", "vpmn");
        this.descriptionMap.put("entry", "entry");
        this.descriptionMap.put("departure", "departure");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("human", "human");
        // labelMap is filled only for reference keys. Here human points at baseHumans, the schema
        // name also given in writeValue.
        this.labelMap.put("human", "baseHumans");
    }

    @Override
    public String getSchemaName() {
        // Must match the table name in createTables.
        return "base_org_member";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> db) {
        // Two statements run in order: the table, then an index on label, and only the index uses
        // IF NOT EXISTS. label and human are NOT NULL along with uuid, enabled and deleted. A
        // member therefore needs a name and a non-null human uuid before it can be stored.
        db.executeSql(new String[]{
                "CREATE TABLE base_org_member(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,label VARCHAR(64) NOT NULL,phone VARCHAR(32),meid VARCHAR(64),vpmn VARCHAR(32),entry DATE,departure DATE,comments TEXT,human VARCHAR(36) NOT NULL);",
                "CREATE INDEX IF NOT EXISTS idx_base_org_member_label ON base_org_member(label);"
        });
    }

}
