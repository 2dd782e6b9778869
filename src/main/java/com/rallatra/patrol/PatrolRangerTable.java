/*
 * Maps PatrolRanger entities to the patrol_ranger table. The constructor fills three maps:
 * aliasMap from property to column, descriptionMap from property to another name, and labelMap
 * from the three reference properties to related collection names. readValue copies each value
 * present in a DataAccess row onto the entity, and writeValue puts every property into a sink,
 * both keyed by property name; createTables builds the table with a spatial point column. Several
 * property names differ from the entity members they carry, so the read and write lists must stay
 * paired.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(name= "patrolRangers", api=EntitySchema.class)
public class PatrolRangerTable extends PatrolModelBase {

	public PatrolRangerTable() {
		super();
		// Keys are the property names used by readValue and writeValue; values are columns from
		// createTables, mostly the same name or its snake_case form, with syncId stored in uuid
		// and theGeom in the_geom.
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
		aliasMap.put("label", "label");
		aliasMap.put("area", "area");
		aliasMap.put("meters", "meters");
		aliasMap.put("minutes", "minutes");
		aliasMap.put("days", "days");
		aliasMap.put("color", "color");
		aliasMap.put("comments", "comments");
		aliasMap.put("location", "location");
		aliasMap.put("datetime", "datetime");
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("regions", "regions");
		aliasMap.put("checkpoints", "checkpoints");
		// descriptionMap has no entry for id; sync maps to lastModifiedDate, syncId to id, and the
		// rest to the same name.
		descriptionMap.put("es", "es");
		descriptionMap.put("sync", "lastModifiedDate");
		descriptionMap.put("syncId", "id");
		descriptionMap.put("enabled", "enabled");
		descriptionMap.put("deleted", "deleted");
		descriptionMap.put("shared", "shared");
		descriptionMap.put("assignTo", "assignTo");
		descriptionMap.put("assignToPath", "assignToPath");
		descriptionMap.put("assignToLabel", "assignToLabel");
		descriptionMap.put("label", "label");
		descriptionMap.put("area", "area");
		descriptionMap.put("meters", "meters");
		descriptionMap.put("minutes", "minutes");
		descriptionMap.put("days", "days");
		descriptionMap.put("color", "color");
		descriptionMap.put("comments", "comments");
		descriptionMap.put("location", "location");
		descriptionMap.put("datetime", "datetime");
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("regions", "regions");
		descriptionMap.put("checkpoints", "checkpoints");
		// These three names match the second argument that writeValue passes for location, regions
		// and checkpoints.
		labelMap.put("location", "patrolLocations");
		labelMap.put("regions", "patrolRegions");
		labelMap.put("checkpoints", "patrolCheckpoints");
	}

	@Override
	public <T> Class<T> type() {
		// Unchecked cast: whatever T the caller asks for, the class returned is PatrolRanger.
		return (Class<T>) PatrolRanger.class;
	}
		@Override
		public <T> T readValue(T entity, DataAccess baseAccess) {
			castTo(entity);
			PatrolRanger clazz=(PatrolRanger)entity;
			baseAccess.getLong("id").ifPresent(id->clazz.id=id);
			baseAccess.getInt("es").ifPresent(es->clazz.es=es);
			baseAccess.getString("sync").ifPresent(sync->clazz.sync=sync);
			baseAccess.getUuid("syncId").ifPresent(syncId-> clazz.syncId=syncId);
			baseAccess.getLong("syncTaskId").ifPresent(syncTaskId->clazz.syncTaskId=syncTaskId);
			baseAccess.getBoolean("enabled").ifPresent(enabled->clazz.enabled=enabled);
			baseAccess.getBoolean("deleted").ifPresent(deleted->clazz.deleted=deleted);
			baseAccess.getBoolean("shared").ifPresent(shared->clazz.shared=shared);
			baseAccess.getUuid("assignTo").ifPresent(assignTo->clazz.assignTo=assignTo);
			baseAccess.getString("assignToPath").ifPresent(assignToPath->clazz.assignToPath=assignToPath);
			baseAccess.getString("assignToLabel").ifPresent(assignToLabel->clazz.assignToLabel=assignToLabel);
			baseAccess.getString("label").ifPresent(label->clazz.setName(label));
			baseAccess.getDouble("area").ifPresent(area->clazz.setLongitude(area));
			baseAccess.getDouble("meters").ifPresent(meters->clazz.setLatitude(meters));
			baseAccess.getInt("minutes").ifPresent(minutes->clazz.setLevel(minutes));
			baseAccess.getDouble("days").ifPresent(days->clazz.setDistance(days));
			baseAccess.getString("color").ifPresent(color->clazz.setRemark(color));
			baseAccess.getString("comments").ifPresent(comments->clazz.tag=comments);
			baseAccess.getOptionalUuid("location").ifPresent(location->clazz.setUuid(location));
			baseAccess.getTimestamp("datetime").ifPresent(datetime->clazz.setTimestamp(datetime));
			// The status value is cast to a JTS Point, so any other type throws
			// ClassCastException.
			baseAccess.getStatus("theGeom").ifPresent(theGeom->clazz.owner = (Point) theGeom);
			baseAccess.getUuidList("regions").ifPresent(regions->clazz.setMemberIds(regions));
			baseAccess.getUuidList("checkpoints").ifPresent(checkpoints->clazz.setTeamIds(checkpoints));
			return entity;
		}

		@Override
		public <T> ContentValuesSink writeValue(T entity, ContentValuesSink baseSink) {
			castTo(entity);
			PatrolRanger clazz=(PatrolRanger)entity;
			baseSink.put("id", clazz.id);
			baseSink.put("es", clazz.es);
			baseSink.put("sync", clazz.sync);
			baseSink.put("syncId", clazz.syncId);
			baseSink.put("syncTaskId", clazz.syncTaskId);
			baseSink.put("enabled", clazz.enabled);
			baseSink.put("deleted", clazz.deleted);
			baseSink.put("shared", clazz.shared);
			baseSink.put("assignTo", clazz.assignTo);
			baseSink.put("assignToPath", clazz.assignToPath);
			baseSink.put("assignToLabel", clazz.assignToLabel);
			baseSink.put("label", clazz.name);
			baseSink.put("area", clazz.getLongitude());
			baseSink.put("meters", clazz.getLatitude());
			baseSink.put("minutes", clazz.getLevel());
			baseSink.put("days", clazz.getDistance());
			baseSink.put("color", clazz.getRemark());
			baseSink.put("comments", clazz.tag);
			baseSink.put("location","patrolLocations", clazz.getUuid());
			baseSink.put("datetime", clazz.getTimestamp());
			baseSink.put("theGeom", clazz.owner);
			baseSink.put("regions","patrolRegions", clazz.getMemberIds());
			baseSink.put("checkpoints","patrolCheckpoints", clazz.getTeamIds());
			return baseSink;
		}

		@Override
		public int version() {
			return 1;
		}

		@Override
		public String getAuthority() {
			// Names syncId, the property backed by the UNIQUE uuid column.
			return "syncId";
		}

		@Override
		public String name() {
			return "patrolRangers";
		}

		@Override
		public String path() {
			return "patrolRangers";
		}

		@Override
		public String getSchemaName() {
			// Must equal the table name created in createTables and passed to the spatial calls.
			return "patrol_ranger";
		}

		@Override
		public String id() {
			// The primary key property, backed by the id INTEGER PRIMARY KEY column.
			return "id";
		}

	@Override
	public void createTables(EntityStore<?> store) {
		store.executeSql(new String[]{
				"CREATE TABLE patrol_ranger(id INTEGER PRIMARY KEY," +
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
						"label VARCHAR(64) NOT NULL," +
						"area DOUBLE," +
						"meters DOUBLE," +
						"minutes INTEGER," +
						"days DOUBLE," +
						"color VARCHAR(10)," +
						"comments TEXT," +
						"location VARCHAR(36)," +
						"datetime DATETIME," +
						"regions TEXT," +
						"checkpoints TEXT" +
						");",
				"SELECT AddGeometryColumn('patrol_ranger', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
				"SELECT CreateSpatialIndex('patrol_ranger', 'the_geom');",
				"CREATE INDEX IF NOT EXISTS idx_patrol_ranger_label ON patrol_ranger(label);"
		});
	}
}
