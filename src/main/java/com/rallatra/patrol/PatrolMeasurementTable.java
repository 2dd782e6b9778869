/*
 * Maps PatrolMeasurement objects to and from rows of the patrol_measurement table and creates that
 * table. The constructor fills aliasMap, which pairs each property key with its column, and
 * descriptionMap, which pairs keys with other names. readValue and writeValue copy every field
 * under the same property keys, and the measurement values travel on the object's location
 * accessors, so the two methods must stay symmetric.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntitySchema;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolMeasurements")
public class PatrolMeasurementTable extends PatrolModelBase {

	/**
	 * Most keys equal their column names; the exceptions are syncId to uuid, syncTaskId to
	 * sync_task_id, the three assign-to keys to snake case, and theGeom to the_geom.
	 * descriptionMap has no id entry, and it maps sync to lastModifiedDate and syncId to id.
	 */
	public PatrolMeasurementTable() {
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
		aliasMap.put("label", "label");
		aliasMap.put("area", "area");
		aliasMap.put("perimeter", "perimeter");
		aliasMap.put("length", "length");
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("comments", "comments");
	    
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
		descriptionMap.put("label", "label");
		descriptionMap.put("area", "area");
		descriptionMap.put("perimeter", "perimeter");
		descriptionMap.put("length", "length");
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("comments", "comments");
	}
	
	@Override
	public <T> T readValue(T o, DataAccess si) {
		castTo(o);
		PatrolMeasurement po = (PatrolMeasurement) o;
        si.getLong("id").accept((val) -> po.id = val);
        si.getInt("es").accept((val) -> po.es = val);
		si.getString("sync").accept((val) -> po.sync = val);
        si.getUuid("syncId").accept((val) -> po.syncId = val);
		si.getLong("syncTaskId").accept((val) -> po.syncTaskId = val);
		si.getBoolean("enabled").accept((val) -> po.enabled = val);
		si.getBoolean("deleted").accept((val) -> po.deleted = val);
		si.getBoolean("shared").accept((val) -> po.shared = val);
		si.getUuid("assignTo").accept((val) -> po.assignTo = val);
		si.getString("assignToPath").accept((val) -> po.assignToPath = val);
		si.getString("assignToLabel").accept((val) -> po.assignToLabel = val);
		si.getString("signatory").accept((val) -> po.signatory = val);
		si.getUuid("signature").accept((val) -> po.signature = val);
		si.getTimestamp("timestamp").accept((val) -> po.timestamp = val);
        si.getString("label").accept((val) -> po.setRecordNo(val));
		si.getDouble("area").accept((val) -> po.setLongitude(val));
		si.getDouble("perimeter").accept((val) -> po.setLatitude(val));
		si.getDouble("length").accept((val) -> po.setAltitude(val));
		// The geometry value is cast to LineString, so a row holding any other geometry type
		// throws ClassCastException here.
		si.getStatus("theGeom").accept((val) -> po.geometry = (LineString) val);
		si.getString("comments").accept((val) -> po.remark = val);
        
		return o;
	}

	@Override
	public <T> ContentValuesSink writeValue(T o, ContentValuesSink si) {
		castTo(o);
		PatrolMeasurement po = (PatrolMeasurement) o;
		si.put("id", po.id); 
		si.put("es", po.es); 
		si.put("sync", po.sync); 
		si.put("syncId", po.syncId); 
		si.put("syncTaskId", po.syncTaskId);
		si.put("enabled", po.enabled);
		si.put("deleted", po.deleted);
		si.put("shared", po.shared);
		si.put("assignTo", po.assignTo);
		si.put("assignToPath", po.assignToPath);
		si.put("assignToLabel", po.assignToLabel);
		si.put("signatory", po.signatory);
		si.put("signature", po.signature);
		si.put("timestamp", po.timestamp); 
	 	si.put("label", po.recordNo); 
	 	si.put("area", po.getLongitude()); // area
	 	si.put("perimeter", po.getLatitude()); // perimeter
	 	si.put("length", po.getAltitude()); // length
		si.put("theGeom", po.geometry);
		si.put("comments", po.remark);
		return si;
	}

	@Override
	public String getAuthority() { return "syncId"; }

	@Override
	public void createTables(EntityStore<?> api) {
		// the_geom is absent from CREATE TABLE and is added afterwards by the SpatiaLite
		// AddGeometryColumn call as an XYZ LINESTRING with SRID -1. The statements must therefore
		// run in this order: table, geometry column, spatial index on it, then the timestamp
		// index. An insert is rejected unless uuid, enabled, deleted, timestamp, label, area,
		// perimeter and length are non-null.
		api.executeSql(new String[]{"CREATE TABLE patrol_measurement("
				+ "id INTEGER PRIMARY KEY,"
				+ "es INTEGER,"
				+ "sync TEXT,"
				+ "uuid VARCHAR(36) UNIQUE NOT NULL," // syncId
				+ "sync_task_id INTEGER,"
				+ "enabled BOOLEAN NOT NULL,"
				+ "deleted BOOLEAN NOT NULL,"
				+ "shared BOOLEAN,"
				+ "assign_to VARCHAR(36),"
				+ "assign_to_path VARCHAR(64),"
				+ "assign_to_label TEXT,"
				+ "signatory VARCHAR(64),"
				+ "signature VARCHAR(36),"
				+ "timestamp DATETIME NOT NULL,"
				+ "label VARCHAR(32) NOT NULL,"
				+ "area DOUBLE NOT NULL,"
				+ "perimeter DOUBLE NOT NULL,"
				+ "length DOUBLE NOT NULL,"
				+ "comments TEXT"
				+ ");",
				"SELECT AddGeometryColumn('patrol_measurement', 'the_geom',  -1, 'LINESTRING', 'XYZ', 0);",
				"SELECT CreateSpatialIndex('patrol_measurement', 'the_geom');",
				"CREATE INDEX IF NOT EXISTS idx_patrol_measurement_timestamp ON patrol_measurement(timestamp);"
				});
	}

	/**
	 * Must match the table name used in every statement of createTables, including the string
	 * arguments to AddGeometryColumn and CreateSpatialIndex.
	 */
	@Override
	public String getSchemaName() { return "patrol_measurement"; }

	@Override
	public String id() { return "id"; }

	@Override
	public String name() { return "patrolMeasurements"; }

	@Override
	public String path() { return "patrolMeasurements"; }

	@Override
	public <T> Class<T> type() { return (Class<T>) PatrolMeasurement.class; }

	@Override
	public int version() { return 1; }
	
}
