/*
 * Converts PatrolLocation objects to and from rows of the patrol_location table. writeValue and
 * readValue share property keys, several of which differ from the item's member names: locator
 * comes from the ranger id, status from the source state, mode from the provider, meters from the
 * offset and milliseconds from the sequence. The constructor maps keys to columns in aliasMap and
 * to second names in descriptionMap; it makes no labelMap entries, and every put here takes two
 * arguments. createTables builds the table, a POINT geometry column and indexes on locator and
 * timestamp.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.PatrolTask;

/**
 * The name given here matches what name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "patrolLocations")
public class PatrolLocationTable extends PatrolModelBase
{
	@Override
	public <T> ContentValuesSink writeValue(T v, ContentValuesSink sink)
	{
		castTo(v);
		// After castTo(v) has run, this cast throws ClassCastException if v is not a
		// PatrolLocation.
		PatrolLocation item = (PatrolLocation)v;
		
		// Keys are property names; aliasMap maps them to columns, for example syncId to uuid and
		// theGeom to the_geom.
		sink.put("id", item.id);
		sink.put("es", item.es);
		// "sync" carries item.sync, while the separate "label" key carries item.label.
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
		sink.put("label", item.label);
		// locator and token are both filled from the ranger id, token through
		// getRangerIdOrDefault; readValue sends token back through setRangerIdLegacy instead of
		// setRangerId.
		sink.put("locator", item.getRangerId());
		sink.put("token", item.getRangerIdOrDefault());
		// status is written from getSource into a VARCHAR(16) column and read back by getEnum as a
		// PatrolTask.PatrolState constant.
		sink.put("status", item.getSource());
		sink.put("altitude", item.altitude);
		sink.put("accuracy", item.accuracy);
		sink.put("mode", item.provider);
		sink.put("speed", item.speed);
		sink.put("bearing", item.bearing);
		// The meters and milliseconds columns are NOT NULL, so getOffset and getSequence must give
		// a value for every row.
		sink.put("meters", item.getOffset());
		sink.put("milliseconds", item.getSequence());
		// theGeom is written from item.point and comments from item.note; readValue fills the same
		// two fields.
		sink.put("theGeom", item.point);
		sink.put("comments", item.note);
		// inFence comes from isValid and is read back through setValid.
		sink.put("inFence", item.isValid());
		
		return sink;
	}
	
	public PatrolLocationTable()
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
		aliasMap.put("label", "label");
		aliasMap.put("locator", "locator");
		aliasMap.put("status", "status");
		aliasMap.put("altitude", "altitude");
		aliasMap.put("accuracy", "accuracy");
		aliasMap.put("mode", "mode");
		aliasMap.put("speed", "speed");
		aliasMap.put("bearing", "bearing");
		aliasMap.put("meters", "meters");
		aliasMap.put("milliseconds", "milliseconds");
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("comments", "comments");
		aliasMap.put("inFence", "inFence");
		
		// descriptionMap gives sync the name lastModifiedDate and syncId the name id; id itself
		// has no entry.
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
		descriptionMap.put("locator", "locator");
		descriptionMap.put("token", "token");
		descriptionMap.put("status", "status");
		descriptionMap.put("altitude", "altitude");
		descriptionMap.put("accuracy", "accuracy");
		descriptionMap.put("mode", "mode");
		descriptionMap.put("speed", "speed");
		descriptionMap.put("bearing", "bearing");
		descriptionMap.put("meters", "meters");
		descriptionMap.put("milliseconds", "milliseconds");
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("comments", "comments");
		descriptionMap.put("inFence", "inFence");
	}
	
	@Override
	public <T> T readValue(T v, DataAccess da)
	{
		castTo(v);
		PatrolLocation item = (PatrolLocation)v;
		
		// Each getter reads by property key and hands the value to the lambda; its type must match
		// what writeValue put under that key, for example getFloat for accuracy, speed, bearing
		// and meters.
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
		da.getString("label").set((x)->item.setLabel(x));
		da.getUuid("locator").set((x)->item.setRangerId(x));
		da.getUuid("token").set((x)->item.setRangerIdLegacy(x));
		// getEnum is given the enum class, so the stored status comes back as a
		// PatrolTask.PatrolState constant.
		da.getEnum("status", PatrolTask.PatrolState.class).set((x)->item.setSource(x));
		da.getDouble("altitude").set((x)->item.setAltitude(x));
		da.getFloat("accuracy").set((x)->item.setAccuracy(x));
		da.getString("mode").set((x)->item.setProvider(x));
		da.getFloat("speed").set((x)->item.setSpeed(x));
		da.getFloat("bearing").set((x)->item.setBearing(x));
		da.getFloat("meters").set((x)->item.setOffset(x));
		da.getInt("milliseconds").set((x)->item.setSequence(x));
		// the_geom is added as a POINT geometry, matching this cast to a JTS Point.
		da.getStatus("theGeom").set((x)->item.point=(Point)x);
		da.getString("comments").set((x)->item.note=x);
		da.getBoolean("inFence").set((x)->item.setValid(x));
		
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
		// Each step needs the previous one: the table comes first, then AddGeometryColumn adds
		// the_geom (POINT, XYZ, SRID -1), then the spatial index is built on it. The composite
		// (locator,timestamp) index lets lookups use both columns together, and the two
		// single-column indexes cover each column alone.
		es.executeSql(new String[]{"CREATE TABLE patrol_location(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,label VARCHAR(128),locator VARCHAR(36),status VARCHAR(16),altitude DOUBLE,accuracy FLOAT,mode VARCHAR(16),speed FLOAT,bearing FLOAT,meters FLOAT NOT NULL,milliseconds INTEGER NOT NULL,comments TEXT,inFence BOOLEAN);"
				, "SELECT AddGeometryColumn('patrol_location', 'the_geom',  -1, 'POINT', 'XYZ', 0);"
				, "SELECT CreateSpatialIndex('patrol_location', 'the_geom');"
				, "CREATE INDEX IF NOT EXISTS idx_patrol_location_locator_timestamp ON patrol_location(locator,timestamp);"
				, "CREATE INDEX IF NOT EXISTS idx_patrol_location_locator ON patrol_location(locator);"
				, "CREATE INDEX IF NOT EXISTS idx_patrol_location_timestamp ON patrol_location(timestamp);"
		});
	}

	@Override
	public String getSchemaName()
	{
		return "patrol_location";
	}
	
	@Override
	public String id()
	{
		return "id";
	}
	
	@Override
	public int version()
	{
		return 3;
	}

	@Override
	public String name()
	{
		return "patrolLocations";
	}

	@Override
	public String path()
	{
		return "patrolLocations";
	}
	
	@Override
	public <T> Class<T> type()
	{
		// The class cast is unchecked; the caller's T decides the returned type.
		return (Class<T>)PatrolLocation.class;
	}
}
