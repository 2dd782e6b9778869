/*
 * Maps a BaseOrg entity to and from a base_org table row with a Polygon geometry column.
 * writeValue puts each field under a property key and readValue reads the same keys back. The
 * constructor's aliasMap ties each key to the column that createTables creates, such as syncId to
 * uuid and theGeom to the_geom. The remaining overrides return fixed names for the table, the key
 * property and the authority property.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name="baseOrgs",api= EntitySchema.class)
public class BaseOrgSchema extends PatrolEntityBase  {
    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values)  {
        castTo(entity);
        BaseOrg result=(BaseOrg)entity;
        // Keys are property names, not column names. The same keys appear in aliasMap and
        // readValue, so renaming one means changing all three places.
        values.put("id",result.id);
        values.put("es",result.es);
        values.put("sync",result.sync);
        values.put("syncId",result.syncId);
        values.put("syncTaskId",result.syncTaskId);
        values.put("enabled",result.enabled);
        values.put("deleted",result.deleted);
        values.put("shared",result.shared);
        values.put("assignTo",result.assignTo);
        values.put("assignToPath",result.assignToPath);
        values.put("assignToLabel",result.assignToLabel);
        values.put("face",result.getFace());
        values.put("code",result.getCode());
        // label is written straight from the field but read back through setLabel, while face,
        // code and weather use accessors both ways.
        values.put("label",result.label);
        values.put("weather",result.getWeather());
        values.put("theGeom",result.theGeom);
        values.put("comments",result.comments);
        return values;
    }
    public BaseOrgSchema() {
        // Each alias value is a column name declared in createTables, including the_geom, which
        // AddGeometryColumn adds after the table exists.
        aliasMap.put("id","id");
        aliasMap.put("es","es");
        aliasMap.put("sync","sync");
        aliasMap.put("syncId","uuid");
        aliasMap.put("syncTaskId","sync_task_id");
        aliasMap.put("enabled","enabled");
        aliasMap.put("deleted","deleted");
        aliasMap.put("shared","shared");
        aliasMap.put("assignTo","assign_to");
        aliasMap.put("assignToPath","assign_to_path");
        aliasMap.put("assignToLabel","assign_to_label");
        aliasMap.put("face","face");
        aliasMap.put("code","code");
        aliasMap.put("label","label");
        aliasMap.put("weather","weather");
        aliasMap.put("theGeom","the_geom");
        aliasMap.put("comments","comments");
        
        // descriptionMap gets every key except id; sync is described as lastModifiedDate and
        // syncId, whose column is uuid, as id.
        descriptionMap.put("es","es");
        descriptionMap.put("sync","lastModifiedDate");
        descriptionMap.put("syncId","id");
        descriptionMap.put("enabled","enabled");
        descriptionMap.put("deleted","deleted");
        descriptionMap.put("shared","shared");
        descriptionMap.put("assignTo","assignTo");
        descriptionMap.put("assignToPath","assignToPath");
        descriptionMap.put("assignToLabel","assignToLabel");
        descriptionMap.put("face","face");
        descriptionMap.put("code","code");
        descriptionMap.put("label","label");
        descriptionMap.put("weather","weather");
        descriptionMap.put("theGeom","theGeom");
        descriptionMap.put("comments","comments");
    }
    @Override
    public <T> T readValue(T entity, DataAccess values)  {
        // Each setter runs only when its value is present, so keys absent from values leave the
        // entity's existing fields as they were; the same entity object is returned.
        castTo(entity);
        BaseOrg result=(BaseOrg)entity;
        values.getLong("id").ifPresent(id -> result.id=id);
        values.getInt("es").ifPresent(es -> result.es=es);
        values.getString("sync").ifPresent(s -> result.sync=s);
        values.getUuid("syncId").ifPresent(uuid -> result.syncId=uuid);
        values.getLong("syncTaskId").ifPresent(l -> result.syncTaskId=l);
        values.getBoolean("enabled").ifPresent(b -> result.enabled=b);
        values.getBoolean("deleted").ifPresent(b -> result.deleted=b);
        values.getBoolean("shared").ifPresent(b -> result.shared=b);
        values.getUuid("assignTo").ifPresent(uuid -> result.assignTo=uuid);
        values.getString("assignToPath").ifPresent(s -> result.assignToPath=s);
        values.getString("assignToLabel").ifPresent(s -> result.assignToLabel=s);
        values.getString("face").ifPresent(s -> result.setFace(s));
        values.getString("code").ifPresent(s -> result.setCode(s));
        values.getString("label").ifPresent(s -> result.setLabel(s));
        values.getString("weather").ifPresent(s -> result.setWeather(s));
        // The cast to Polygon matches the POLYGON type the_geom is declared with; any other
        // geometry type here would throw ClassCastException.
        values.getGeometry("theGeom").ifPresent(geometry -> result.theGeom=(Polygon)geometry);
        values.getString("comments").ifPresent(s -> result.comments=s);
        return entity;
    }
    @Override
    public void createTables(EntityStore<?> store) {
        // The statements run in order: the table must exist before AddGeometryColumn adds
        // the_geom, and the_geom before CreateSpatialIndex indexes it. Unlike the label index,
        // CREATE TABLE has no IF NOT EXISTS, so it fails if base_org already exists. The NOT NULL
        // columns uuid, enabled, deleted, face and label need values on every insert.
        String[] sqls= {
            "CREATE TABLE base_org(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,face VARCHAR(128) NOT NULL,code VARCHAR(32),label VARCHAR(128) NOT NULL,weather VARCHAR(32),comments TEXT);",
            "SELECT AddGeometryColumn('base_org', 'the_geom',  -1, 'POLYGON', 'XYZ', 0);",
            "SELECT CreateSpatialIndex('base_org', 'the_geom');",
            "CREATE INDEX IF NOT EXISTS idx_base_org_label ON base_org(label);",
        };
        store.executeSql(sqls);
    }
    @Override
    public int version()  {
        return 1;
    }
    @Override
    public String getAuthority(){
        // syncId is the property on the uuid column, the one declared UNIQUE NOT NULL.
        return "syncId";
    }
    @Override
    public String path()  {
        // Equals the name in MenuButtonInfo and the value name() returns.
        return "baseOrgs";
    }
    @Override
    public String getSchemaName()  {
        // The same table name createTables uses.
        return "base_org";
    }
    @Override
    public <T> Class<T> type()  {
        return (Class<T>)BaseOrg.class;
    }
    @Override
    public String id()  {
        // The property on the INTEGER PRIMARY KEY column.
        return "id";
    }
    @Override
    public String name()  {
        return "baseOrgs";
    }
}
