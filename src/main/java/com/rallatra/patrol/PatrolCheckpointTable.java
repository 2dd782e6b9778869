/*
 * Maps PatrolCheckpoint objects to and from the patrol_checkpoint table, which carries a spatial
 * point column. The constructor fills aliasMap from property names to column names, and
 * descriptionMap from property names to a second name (sync becomes lastModifiedDate, syncId
 * becomes id). createTables creates the table, a geometry column, a spatial index and a label
 * index. readValue and writeValue copy each property by name through DataAccess and
 * ContentValuesSink.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import org.locationtech.jts.geom.Geometry;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolCheckpoints")
public class PatrolCheckpointTable extends PatrolModelBase {
    public PatrolCheckpointTable() {
		aliasMap.put("id", "id");
		aliasMap.put("es", "es");
		aliasMap.put("sync", "sync");
		// The syncId property lives in column uuid, which createTables makes UNIQUE NOT NULL; id
		// keeps the integer primary key.
		aliasMap.put("syncId", "uuid");
		aliasMap.put("syncTaskId", "sync_task_id");
		aliasMap.put("enabled", "enabled");
		aliasMap.put("deleted", "deleted");
		aliasMap.put("shared", "shared");
		aliasMap.put("assignTo", "assign_to");
		aliasMap.put("assignToPath", "assign_to_path");
		aliasMap.put("assignToLabel", "assign_to_label");
		aliasMap.put("label", "label");
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("buffer", "buffer");
		aliasMap.put("times", "times");
		aliasMap.put("interval", "interval");
		aliasMap.put("cycle", "cycle");
		aliasMap.put("comments", "comments");
		aliasMap.put("days", "days");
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
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("buffer", "buffer");
		descriptionMap.put("times", "times");
		descriptionMap.put("interval", "interval");
		descriptionMap.put("cycle", "cycle");
		descriptionMap.put("comments", "comments");
		descriptionMap.put("days", "days");
	}

	@Override
	public void createTables(EntityStore<?> entityStore) {
		// The statements run in order, because the geometry column and spatial index calls need
		// the table to exist. the_geom is absent from CREATE TABLE and is added by
		// AddGeometryColumn as an XYZ point with SRID -1. CREATE TABLE has no IF NOT EXISTS,
		// unlike the label index, so it expects a store without this table.
		entityStore.executeSql(new String[]{
			"CREATE TABLE "+ getSchemaName() + "(" +
			"id INTEGER PRIMARY KEY," +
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
			"label VARCHAR(64)," +
			"buffer DOUBLE," +
			"times INTEGER," +
			"interval TEXT," +
			"cycle TEXT," +
			"comments TEXT," +
			"days INTEGER" +
			");",
			"SELECT AddGeometryColumn('" + getSchemaName() + "', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
			"SELECT CreateSpatialIndex('" + getSchemaName() +"', 'the_geom');",
			"CREATE INDEX IF NOT EXISTS idx_" + getSchemaName() + "_label" + " ON " + getSchemaName() + "(" +
			"label" +
			");"
		});
	}

	@Override
	public <T> T readValue(T value, DataAccess row) {
		// castTo runs before the explicit cast. Each column is applied only when present in the
		// row, so an absent column leaves the item's current value.
		castTo(value);
		PatrolCheckpoint item = (PatrolCheckpoint) value;
		row.getLong("id").ifPresent(it -> item.id = it);
		row.getInt("es").ifPresent(it -> item.es = it);
		row.getString("sync").ifPresent(it -> item.sync = it);
		row.getUuid("syncId").ifPresent(it -> item.syncId = it);
		row.getLong("syncTaskId").ifPresent(it -> item.syncTaskId = it);
		row.getBoolean("enabled").ifPresent(it -> item.enabled = it);
		row.getBoolean("deleted").ifPresent(it -> item.deleted = it);
		row.getBoolean("shared").ifPresent(it -> item.shared = it);
		row.getUuid("assignTo").ifPresent(it -> item.assignTo = it);
		row.getString("assignToPath").ifPresent(it -> item.assignToPath = it);
		row.getString("assignToLabel").ifPresent(it -> item.assignToLabel = it);
		row.getString("label").ifPresent(it -> item.setLabel(it));
		// The geometry is cast to Point, so a stored non-point geometry throws ClassCastException.
		row.getStatus("theGeom").ifPresent(it -> item.geometry = (Point) (Geometry) it);
		// Column and setter names differ here: buffer goes through setDistance, times through
		// setCount, interval through setPeriod and days through setDays.
		row.getDouble("buffer").ifPresent(it -> item.setDistance(it));
		row.getInt("times").ifPresent(it -> item.setCount(it));
		// interval and cycle are read from TEXT columns as CheckpointTimeWindow enum values.
		row.getEnum("interval", PatrolCheckpoint.CheckpointTimeWindow.class).ifPresent(it -> item.setPeriod(it));
		row.getEnum("cycle", PatrolCheckpoint.CheckpointTimeWindow.class).ifPresent(it -> item.setCycle(it));
		row.getString("comments").ifPresent(it -> item.comments = it);
		row.getInt("days").ifPresent(it -> item.setDays(it.intValue()));
		return value;
	}

	@Override
	public <T> ContentValuesSink writeValue(T value, ContentValuesSink row) {
		castTo(value);
		PatrolCheckpoint item = (PatrolCheckpoint) value;
		row.put("id", item.id);
		row.put("es", item.es);
		row.put("sync", item.sync);
		row.put("syncId", item.syncId);
		row.put("syncTaskId", item.syncTaskId);
		row.put("enabled", item.enabled);
		row.put("deleted", item.deleted);
		row.put("shared", item.shared);
		row.put("assignTo", item.assignTo);
		row.put("assignToPath", item.assignToPath);
		row.put("assignToLabel", item.assignToLabel);
		// Writes item.name into the label column; readValue restores that column through setLabel.
		row.put("label", item.name);
		row.put("theGeom", item.geometry);
		row.put("buffer", item.getDistance());
		// times is written from getTimes. days is written from getSequence, boxed for the INTEGER
		// column.
		row.put("times", item.getTimes());
		row.put("interval", item.getPeriod());
		row.put("cycle", item.getCycle());
		row.put("comments", item.comments);
		row.put("days", Integer.valueOf(item.getSequence()));
		return row;
	}

	@Override
	public String getSchemaName() {
		return "patrol_checkpoint";
	}

	@Override
	public String getAuthority() {
		// Returns the property syncId, whose column uuid is the table's unique key.
		return "syncId";
	}

	@Override
	public String id() {
		return "id";
	}

	@Override
	public String name() {
		return "patrolCheckpoints";
	}

	@Override
	public String path() {
		return "patrolCheckpoints";
	}

	@Override
	public int version() {
		return 3;
	}

	@Override
	public <T> Class<T> type() {
		return (Class<T>) PatrolCheckpoint.class;
	}
}
