/*
 * Maps a PatrolBattery entity to and from a patrol_battery row with a POINT geometry. writeValue
 * and readValue use one set of property keys, and the constructor's aliasMap ties each key to a
 * column that createTables builds. All four must change together when a field is added or renamed.
 * The remaining overrides return fixed names for the table, the key property and the authority
 * property.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name="patrolBatteries",api= EntitySchema.class)
public class PatrolBatterySchema extends PatrolModelBase  {
    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values)  {
        castTo(entity);
        PatrolBattery result=(PatrolBattery)entity;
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
        values.put("signatory",result.signatory);
        values.put("signature",result.signature);
        values.put("timestamp",result.timestamp);
        // Several keys differ from the accessors behind them: token holds the record id, scale the
        // capacity and charging the voltage; readValue reverses the same pairs.
        values.put("token",result.getRecordId());
        values.put("level",result.getLevel());
        values.put("scale",result.getCapacity());
        values.put("charging",result.getVoltage());
        // theGeom takes the location point, while the key named location, on the next line,
        // carries the device id.
        values.put("theGeom",result.location);
        // Unlike the other puts, this one passes patrolLocations before the value, the same name
        // the constructor stores for location in labelMap.
        values.put("location","patrolLocations",result.getDeviceId());
        return values;
    }
    public PatrolBatterySchema() {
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
        aliasMap.put("signatory","signatory");
        aliasMap.put("signature","signature");
        aliasMap.put("timestamp","timestamp");
        aliasMap.put("token","token");
        aliasMap.put("level","level");
        aliasMap.put("scale","scale");
        aliasMap.put("charging","charging");
        aliasMap.put("theGeom","the_geom");
        aliasMap.put("location","location");
        
        // Every key but id gets a description; sync is described as lastModifiedDate and syncId as
        // id.
        descriptionMap.put("es","es");
        descriptionMap.put("sync","lastModifiedDate");
        descriptionMap.put("syncId","id");
        descriptionMap.put("enabled","enabled");
        descriptionMap.put("deleted","deleted");
        descriptionMap.put("shared","shared");
        descriptionMap.put("assignTo","assignTo");
        descriptionMap.put("assignToPath","assignToPath");
        descriptionMap.put("assignToLabel","assignToLabel");
        descriptionMap.put("signatory","signatory");
        descriptionMap.put("signature","signature");
        descriptionMap.put("timestamp","timestamp");
        descriptionMap.put("token","token");
        descriptionMap.put("level","level");
        descriptionMap.put("scale","scale");
        descriptionMap.put("charging","charging");
        descriptionMap.put("theGeom","theGeom");
        descriptionMap.put("location","location");
        // labelMap gets only the location key.
        labelMap.put("location","patrolLocations");
    }
    @Override
    public <T> T readValue(T entity, DataAccess values)  {
        // Each field is set only when its value is present, so absent keys keep the entity's
        // current values; the entity passed in is the one returned.
        castTo(entity);
        PatrolBattery result=(PatrolBattery)entity;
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
        values.getString("signatory").ifPresent(s -> result.signatory=s);
        values.getUuid("signature").ifPresent(uuid -> result.signature=uuid);
        values.getTimestamp("timestamp").ifPresent(timestamp -> result.timestamp=timestamp);
        values.getUuid("token").ifPresent(uuid -> result.setRecordId(uuid));
        values.getInt("level").ifPresent(integer -> result.setLevel(integer));
        values.getInt("scale").ifPresent(integer -> result.setCapacity(integer));
        values.getInt("charging").ifPresent(integer -> result.setVoltage(integer));
        // The cast matches the POINT type of the_geom; a different geometry type would throw
        // ClassCastException.
        values.getGeometry("theGeom").ifPresent(geometry -> result.location=(Point)geometry);
        // location alone is read with getOptionalUuid instead of getUuid.
        values.getOptionalUuid("location").ifPresent(uuid -> result.setDeviceId(uuid));
        return entity;
    }
    @Override
    public void createTables(EntityStore<?> store) {
        // Order matters: AddGeometryColumn needs the table, and CreateSpatialIndex needs the_geom.
        // CREATE TABLE has no IF NOT EXISTS, unlike the timestamp index, so it fails if
        // patrol_battery exists. Every insert needs uuid, enabled, deleted, timestamp, token,
        // level, scale and charging, which are NOT NULL. location is a nullable 36-character text
        // column.
        String[] sqls= {
            "CREATE TABLE patrol_battery(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,token VARCHAR(36) NOT NULL,level INTEGER NOT NULL,scale INTEGER NOT NULL,charging INTEGER NOT NULL,location VARCHAR(36));",
            "SELECT AddGeometryColumn('patrol_battery', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
            "SELECT CreateSpatialIndex('patrol_battery', 'the_geom');",
            "CREATE INDEX IF NOT EXISTS idx_patrol_battery_timestamp ON patrol_battery(timestamp);",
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
        // Same string as name() and the MenuButtonInfo name.
        return "patrolBatteries";
    }
    @Override
    public String getSchemaName()  {
        // The table name createTables uses.
        return "patrol_battery";
    }
    @Override
    public <T> Class<T> type()  {
        return (Class<T>)PatrolBattery.class;
    }
    @Override
    public String id()  {
        // Property on the INTEGER PRIMARY KEY column.
        return "id";
    }
    @Override
    public String name()  {
        return "patrolBatteries";
    }
}
