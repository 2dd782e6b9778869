/*
 * Maps WmsOverLayer entities to the SQLite table wms_overLayers. writeValue and readValue convert
 * between the entity and values keyed by property name. aliasMap translates property names to
 * column names, for example syncId to uuid and syncTaskId to sync_task_id. createTables issues the
 * table's DDL for schema version 1. syncId is reported as the authority, matching the uuid column
 * declared UNIQUE NOT NULL.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "wmsOverLayers"
)
public class WmsOverLayersTable extends GisTableBase {
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink writer) {
        castTo(t);
        // This cast relies on castTo having accepted t.
        WmsOverLayer wmsOverLayer = (WmsOverLayer) t;
        writer.put("id", wmsOverLayer.id);
        writer.put("es", wmsOverLayer.es);
        writer.put("sync", wmsOverLayer.sync);
        writer.put("syncId", wmsOverLayer.syncId);
        writer.put("syncTaskId", wmsOverLayer.syncTaskId);
        writer.put("enabled", wmsOverLayer.enabled);
        writer.put("deleted", wmsOverLayer.deleted);
        writer.put("label", wmsOverLayer.label11);
        writer.put("name", wmsOverLayer.getName());
        writer.put("url", wmsOverLayer.getUrl());
        writer.put("zindex", wmsOverLayer.getZindex());
        writer.put("visit", wmsOverLayer.getVisible());
        writer.put("user", wmsOverLayer.getUser());
        writer.put("common", wmsOverLayer.getCommon());
        writer.put("hit", wmsOverLayer.getHit());
        return writer;
    }

    /**
     * The left-hand keys are the property names used by writeValue, readValue and getAuthority;
     * the right-hand values are the SQL column names.
     */
    public WmsOverLayersTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("label", "label");
        aliasMap.put("name", "name");
        aliasMap.put("url", "url");
        aliasMap.put("zindex", "zindex");
        aliasMap.put("visit", "visit");
        aliasMap.put("user", "user");
        aliasMap.put("common", "common");
    }

    @Override
    public <T> T readValue(T t, DataAccess row) {
        castTo(t);
        WmsOverLayer wmsOverLayer = (WmsOverLayer) t;
        row.getLong("id").ifPresent(id -> wmsOverLayer.id = id);
        row.getInt("es").ifPresent(state -> wmsOverLayer.es = state);
        row.getString("sync").ifPresent(label -> wmsOverLayer.sync = label);
        row.getUuid("syncId").ifPresent(uuid -> wmsOverLayer.syncId = uuid);
        row.getLong("syncTaskId").ifPresent(v -> wmsOverLayer.syncTaskId = v);
        row.getBoolean("enabled").ifPresent(active -> wmsOverLayer.enabled = active);
        row.getBoolean("deleted").ifPresent(readOnly -> wmsOverLayer.deleted = readOnly);
        row.getString("label").ifPresent(s -> wmsOverLayer.setLabel(s));
        row.getString("name").ifPresent(s -> wmsOverLayer.setName(s));
        row.getString("url").ifPresent(s -> wmsOverLayer.setUrl(s));
        row.getInt("zindex").ifPresent(zidx -> wmsOverLayer.setZindex(zidx));
        row.getBoolean("visit").ifPresent(b -> wmsOverLayer.setVisible(b));
        row.getString("user").ifPresent(s -> wmsOverLayer.setUser(s));
        row.getString("common").ifPresent(s -> wmsOverLayer.setCommon(s));
        row.getBoolean("hit").ifPresent(hit -> wmsOverLayer.setHit(hit));
        return t;
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> schema) {
        // enabled and deleted are NOT NULL, so each inserted row must carry them. The uuid column
        // is UNIQUE, so a second row with the same syncId fails the insert. In SQLite an INTEGER
        // PRIMARY KEY id is assigned automatically when none is given.
        schema.executeSql(new String[]{"CREATE TABLE wms_overLayers(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,label TEXT,name TEXT,url TEXT,zindex INTEGER,visit BOOLEAN,user TEXT,common TEXT);"});
    }

    @Override
    public String getSchemaName() {
        return "wms_overLayers";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "wmsOverLayers";
    }

    @Override
    public String path() {
        return "wmsOverLayers";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) WmsOverLayer.class;
    }

    @Override
    public int version() {
        return 1;
    }
}
