/*
 * Maps a PatrolRegionWmss entity to and from a patrol_regionwms row whose the_geom column accepts
 * any geometry type. writeValue and readValue share one set of property keys, and aliasMap ties
 * them to the columns createTables builds. The other overrides return fixed table, key and
 * authority names.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name="patrolRegionWmss",api= EntitySchema.class)
public class PatrolRegionWmsSchema extends PatrolModelBase  {
    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values)  {
        castTo(entity);
        PatrolRegionWmss result=(PatrolRegionWmss)entity;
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
        // The four keys specific to this entity differ from the accessors behind them: layers
        // holds the name, bbox the points, properties the description and body the region code;
        // readValue reverses the same pairs.
        values.put("layers",result.getName());
        // bbox is read back below as a String[] through the generic get, though its column is
        // plain TEXT.
        values.put("bbox",result.getPoints());
        values.put("theGeom",result.geometry);
        values.put("properties",result.getDescription());
        values.put("body",result.getRegionCode());
        return values;
    }
    /**
     * Every alias value names a column of createTables, with the_geom added by AddGeometryColumn.
     * descriptionMap covers every key except id, describing sync as lastModifiedDate and syncId as
     * id.
     */
    public PatrolRegionWmsSchema() {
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
        aliasMap.put("layers","layers");
        aliasMap.put("bbox","bbox");
        aliasMap.put("theGeom","the_geom");
        aliasMap.put("properties","properties");
        aliasMap.put("body","body");
        
        descriptionMap.put("es","es");
        descriptionMap.put("sync","lastModifiedDate");
        descriptionMap.put("syncId","id");
        descriptionMap.put("enabled","enabled");
        descriptionMap.put("deleted","deleted");
        descriptionMap.put("shared","shared");
        descriptionMap.put("assignTo","assignTo");
        descriptionMap.put("assignToPath","assignToPath");
        descriptionMap.put("assignToLabel","assignToLabel");
        descriptionMap.put("layers","layers");
        descriptionMap.put("bbox","bbox");
        descriptionMap.put("theGeom","theGeom");
        descriptionMap.put("properties","properties");
        descriptionMap.put("body","body");
    }
    @Override
    public <T> T readValue(T entity, DataAccess values)  {
        // Only present values are applied, so keys missing from values leave the entity's fields
        // untouched; the same entity is returned.
        castTo(entity);
        PatrolRegionWmss result=(PatrolRegionWmss)entity;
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
        values.getString("layers").ifPresent(s -> result.setName(s));
        values.get("bbox",String[].class).ifPresent(ss -> result.setPoints(ss));
        // Unlike the polygon and point schemas, the geometry is assigned without a cast, matching
        // the GEOMETRY column type.
        values.getGeometry("theGeom").ifPresent(geometry -> result.geometry=geometry);
        values.getString("properties").ifPresent(s -> result.setDescription(s));
        values.getString("body").ifPresent(s -> result.setRegionCode(s));
        return entity;
    }
    @Override
    public void createTables(EntityStore<?> store) {
        // The table must exist before AddGeometryColumn runs, and the_geom before
        // CreateSpatialIndex. CREATE TABLE has no IF NOT EXISTS, unlike the layers index, so it
        // fails on an existing table. Only uuid, enabled and deleted are NOT NULL; layers, bbox,
        // properties and body may be null.
        String[] sqls= {
            "CREATE TABLE patrol_regionwms(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,layers TEXT,bbox TEXT,properties TEXT,body TEXT);",
            "SELECT AddGeometryColumn('patrol_regionwms', 'the_geom',  -1, 'GEOMETRY', 'XYZ', 0);",
            "SELECT CreateSpatialIndex('patrol_regionwms', 'the_geom');",
            "CREATE INDEX IF NOT EXISTS idx_patrol_regionwms_layers ON patrol_regionwms(layers);",
        };
        store.executeSql(sqls);
    }
    @Override
    public int version()  {
        return 1;
    }
    @Override
    public String getAuthority(){
        // syncId maps to uuid, the UNIQUE NOT NULL column.
        return "syncId";
    }
    @Override
    public String path()  {
        // Matches name() and the MenuButtonInfo name.
        return "patrolRegionWmss";
    }
    @Override
    public String getSchemaName()  {
        // The table name createTables uses.
        return "patrol_regionwms";
    }
    @Override
    public <T> Class<T> type()  {
        return (Class<T>)PatrolRegionWmss.class;
    }
    @Override
    public String id()  {
        // Property on the INTEGER PRIMARY KEY column.
        return "id";
    }
    @Override
    public String name()  {
        return "patrolRegionWmss";
    }
}
