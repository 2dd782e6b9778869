/*
 * Stores SecurityUserNotice links, each row holding one user id and one notice id, in a
 * security_user_notice table alongside the common sync columns. aliasMap pairs keys with columns
 * and descriptionMap pairs keys with a second name. readValue and writeValue move the same nine
 * keys between a DataAccess, the object and a ContentValuesSink.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name = "securityUserNotices", api = EntitySchema.class)
public class SecurityUserNoticeSyncTable extends PatrolEntityBase {

  @Override
  public int version() {
    return 1;
  }

  @Override
  public String path() {
    return "securityUserNotices";
  }

  @Override
  public String name() {
    return "securityUserNotices";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String getSchemaName() {
    return "security_user_notice";
  }

  @Override
  public String getAuthority() {
    // syncId is aliased to the uuid column, the one declared UNIQUE NOT NULL.
    return "syncId";
  }

  @Override
  public void createTables(EntityStore<?> sg) {
    // The statements run in array order, so the table exists before the index on notice is built;
    // usr and notice may be null.
    sg.executeSql(new String[]{
        "CREATE TABLE security_user_notice(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,usr VARCHAR(36),notice VARCHAR(36));",
         "CREATE INDEX IF NOT EXISTS idx_security_user_notice_notice ON security_user_notice(notice);"});
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) SecurityUserNotice.class;
  }

  {
    aliasMap.put("id", "id");
    aliasMap.put("es", "es");
    aliasMap.put("sync", "sync");
    aliasMap.put("syncId", "uuid");
    aliasMap.put("syncTaskId", "sync_task_id");
    aliasMap.put("enabled", "enabled");
    aliasMap.put("deleted", "deleted");
    // The key "user" maps to the column usr, so here the key and column differ, as syncId and uuid
    // do.
    aliasMap.put("user", "usr");
    aliasMap.put("notice", "notice");
    // descriptionMap has no entry for id or syncTaskId, and sync and syncId pair with
    // lastModifiedDate and id.
    descriptionMap.put("es", "es");
    descriptionMap.put("sync", "lastModifiedDate");
    descriptionMap.put("syncId", "id");
    descriptionMap.put("enabled", "enabled");
    descriptionMap.put("deleted", "deleted");
    descriptionMap.put("user", "user");
    descriptionMap.put("notice", "notice");
  }



  @Override
  public <T> T readValue(T dst, DataAccess as) {
    castTo(dst);
    SecurityUserNotice obj = (SecurityUserNotice) dst;
    // Each value is assigned only when present, so absent columns leave fields unchanged.
    as.getLong("id").ifPresent(id -> obj.id = id);
    as.getInt("es").ifPresent(es -> obj.es = es);
    as.getString("sync").ifPresent(s -> obj.sync = s);
    as.getUuid("syncId").ifPresent(uuid -> obj.syncId = uuid);
    as.getLong("syncTaskId").ifPresent(l -> obj.syncTaskId = l);
    as.getBoolean("enabled").ifPresent(b -> obj.enabled = b);
    as.getBoolean("deleted").ifPresent(b -> obj.deleted = b);
    // user and notice go through setUserId and setNoticeId, which writeValue reads back through
    // getUserId and getNoticeId.
    as.getUuid("user").ifPresent(obj::setUserId);
    as.getUuid("notice").ifPresent(obj::setNoticeId);
    return dst;
  }

  @Override
  public <T> ContentValuesSink writeValue(T obj, ContentValuesSink si) {
    castTo(obj);
    SecurityUserNotice src = (SecurityUserNotice) obj;
    // Every key is put without a presence check, unlike readValue.
    si.put("id", src.id);
    si.put("es", src.es);
    si.put("sync", src.sync);
    si.put("syncId", src.syncId);
    si.put("syncTaskId", src.syncTaskId);
    si.put("enabled", src.enabled);
    si.put("deleted", src.deleted);
    si.put("user", src.getUserId());
    si.put("notice", src.getNoticeId());
    return si;
  }
}
