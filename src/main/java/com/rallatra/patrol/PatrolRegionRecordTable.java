/*
 * Converts PatrolRegionRecord objects to and from rows of the patrol_region_record table.
 * writeValue puts values under property keys and readValue reads the same keys back through
 * DataAccess, so the two must stay in step. The constructor maps keys to column names in aliasMap
 * and to second names in descriptionMap, and records in labelMap that region refers to
 * patrolRegions. createTables builds the table, adds a POINT geometry column with a spatial index,
 * and indexes timestamp.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

/**
 * The name given here matches what name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "patrolRegionRecords")
public class PatrolRegionRecordTable extends PatrolModelBase
{
	@Override
	public <T> ContentValuesSink writeValue(T v, ContentValuesSink sink)
	{
		castTo(v);
		// After castTo(v) has run, this cast throws ClassCastException if v is not a
		// PatrolRegionRecord.
		PatrolRegionRecord item = (PatrolRegionRecord)v;
		
		// Keys are property names; aliasMap turns them into columns, for example assignToLabel
		// into assign_to_label.
		sink.put("id", item.id);
		sink.put("es", item.es);
		// "sync" carries item.sync, which is separate from the "label" key filled from
		// item.label.
		sink.put("sync", item.sync);
		sink.put("syncId", item.syncId);
		sink.put("syncTaskId", item.syncTaskId);
		sink.put("enabled", item.enabled);
		sink.put("deleted", item.deleted);
		sink.put("shared", item.shared);
		sink.put("assignTo", item.assignTo);
		sink.put("assignToPath", item.assignToPath);
		sink.put("assignToLabel", item.assignToLabel);
		sink.put("signatory", item.signatory);
		sink.put("signature", item.signature);
		
		sink.put("timestamp", item.timestamp);
		sink.put("theGeom", item.theGeom);
		sink.put("comments", item.comments);
		// The label column is NOT NULL, so label must be set before writing. It is read back
		// through setLabel.
		sink.put("label", item.label);
		// enter comes from isEnter and is read back through setEnter; its BOOLEAN column allows
		// NULL.
		sink.put("enter", item.isEnter());
		// The three-argument put names patrolRegions as the collection the region UUID refers to,
		// matching labelMap; the value comes from getRegionId and returns through setRegionId.
		sink.put("region", "patrolRegions", item.getRegionId());
		
		return sink;
	}
	
	public PatrolRegionRecordTable()
	{
		// Property key to column name; only syncId, syncTaskId, the assign* keys and theGeom get a
		// column name different from their key.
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
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("comments", "comments");
		aliasMap.put("label", "label");
		aliasMap.put("enter", "enter");
		aliasMap.put("region", "region");
		
		// descriptionMap has no id entry; syncId is named id and sync is named lastModifiedDate.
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
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("comments", "comments");
		descriptionMap.put("label", "label");
		descriptionMap.put("enter", "enter");
		descriptionMap.put("region", "region");
		
		// region is the only reference key, so it is the only labelMap entry.
		labelMap.put("region", "patrolRegions");
	}
	
	@Override
	public <T> T readValue(T v, DataAccess da)
	{
		castTo(v);
		PatrolRegionRecord item = (PatrolRegionRecord)v;
		
		// Each getter reads by property key and passes the value to the lambda; its type must
		// match what writeValue put under that key.
		da.getLong("id").set((x)->item.id=x);
		da.getInt("es").set((x)->item.es=x);
		da.getString("sync").set((x)->item.sync=x);
		da.getUuid("syncId").set((x)->item.syncId=x);
		da.getLong("syncTaskId").set((x)->item.syncTaskId=x);
		da.getBoolean("enabled").set((x)->item.enabled=x);
		da.getBoolean("deleted").set((x)->item.deleted=x);
		da.getBoolean("shared").set((x)->item.shared=x);
		da.getUuid("assignTo").set((x)->item.assignTo=x);
		da.getString("assignToPath").set((x)->item.assignToPath=x);
		da.getString("assignToLabel").set((x)->item.assignToLabel=x);
		da.getString("signatory").set((x)->item.signatory=x);
		da.getUuid("signature").set((x)->item.signature=x);
		
		da.getTimestamp("timestamp").set((x)->item.timestamp=x);
		// the_geom is created as a POINT geometry, so the cast to a JTS Point matches it.
		da.getStatus("theGeom").set((x)->item.theGeom=(Point)x);
		da.getString("comments").set((x)->item.comments=x);
		da.getString("label").set((x)->item.setLabel(x));
		da.getBoolean("enter").set((x)->item.setEnter(x));
		// getOptionalUuid is used here because the region column allows NULL.
		da.getOptionalUuid("region").set((x)->item.setRegionId(x));
		
		return v;
	}

	@Override
	public String getAuthority()
	{
		// syncId is the key whose column, uuid, is declared UNIQUE NOT NULL.
		return "syncId";
	}
	
	@Override
	public void createTables(EntityStore<?> es)
	{
		// The statements run in order: the table must exist before AddGeometryColumn adds
		// the_geom, and that column must exist before CreateSpatialIndex. uuid, enabled, deleted,
		// timestamp and label are NOT NULL, so writeValue must supply them.
		es.executeSql(new String[]{"CREATE TABLE patrol_region_record(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,comments TEXT,label VARCHAR(128) NOT NULL,enter BOOLEAN,region VARCHAR(36));"
				, "SELECT AddGeometryColumn('patrol_region_record', 'the_geom',  -1, 'POINT', 'XYZ', 0);"
				, "SELECT CreateSpatialIndex('patrol_region_record', 'the_geom');"
				, "CREATE INDEX IF NOT EXISTS idx_patrol_region_record_timestamp ON patrol_region_record(timestamp);"
		});
	}

	@Override
	public String getSchemaName()
	{
		return "patrol_region_record";
	}
	
	@Override
	public String id()
	{
		return "id";
	}
	
	@Override
	public int version()
	{
		return 1;
	}

	@Override
	public String name()
	{
		return "patrolRegionRecords";
	}

	@Override
	public String path()
	{
		return "patrolRegionRecords";
	}
	
	@Override
	public <T> Class<T> type()
	{
		// The class cast is unchecked; the caller's T decides the returned type.
		return (Class<T>)PatrolRegionRecord.class;
	}
}
