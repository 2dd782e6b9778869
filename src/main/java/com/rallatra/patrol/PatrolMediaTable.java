/*
 * Maps PatrolMedia objects to and from the patrol_media table, using the same scheme as the
 * checkpoint table. The constructor fills aliasMap (property to column) and descriptionMap.
 * createTables builds the table, a point geometry column, a spatial index and a timestamp index.
 * readValue and writeValue copy each property between the item and a row. Several columns go
 * through accessors named unlike the column: name carries the local path, ext the remote path,
 * data the URL and comments the note.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import org.locationtech.jts.geom.Geometry;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolMedias")
public class PatrolMediaTable extends PatrolModelBase{
	public PatrolMediaTable() {
		aliasMap.put("id", "id");
		aliasMap.put("es", "es");
		aliasMap.put("sync", "sync");
		// As in the checkpoint table, syncId is stored in the uuid column, the unique key.
		aliasMap.put("syncId", "uuid");
		aliasMap.put("syncTaskId", "sync_task_id");
		aliasMap.put("enabled", "enabled");
		aliasMap.put("deleted", "deleted");
		aliasMap.put("shared", "shared");
		aliasMap.put("assignTo", "assign_to");
		aliasMap.put("assignToPath", "assign_to_path");
		aliasMap.put("assignToLabel", "assign_to_label");
		aliasMap.put("signatory", "signatory");
		// signature is read as a UUID and kept in a VARCHAR(36), the length of a UUID in text
		// form.
		aliasMap.put("signature", "signature");
		aliasMap.put("timestamp", "timestamp");
		aliasMap.put("label", "label");
		aliasMap.put("name", "name");
		aliasMap.put("ext", "ext");
		aliasMap.put("data", "data");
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
		descriptionMap.put("name", "name");
		descriptionMap.put("ext", "ext");
		descriptionMap.put("data", "data");
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("comments", "comments");
	}
	@Override
	public String getAuthority() {
			return "syncId";
	}
	@Override
		public void createTables(EntityStore<?> entityStore) {
			// timestamp, uuid, enabled and deleted are NOT NULL, so a row written with any of them
			// null is rejected by the store. Unlike the checkpoint table, the secondary index is
			// on timestamp rather than label.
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
				"signatory VARCHAR(64)," +
				"signature VARCHAR(36)," +
				"timestamp DATETIME NOT NULL," +
				"label VARCHAR(32)," +
				"name VARCHAR(64)," +
				"ext VARCHAR(8)," +
				"data TEXT," +
				"comments TEXT" +
				");",
				"SELECT AddGeometryColumn('" + getSchemaName() + "', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
				"SELECT CreateSpatialIndex('" + getSchemaName() +"', 'the_geom');",
				"CREATE INDEX IF NOT EXISTS idx_" + getSchemaName() + "_timestamp" + " ON " + getSchemaName() + "(" +
				"timestamp" +
				");"
			});
		}
	@Override
		public <T> T readValue(T value, DataAccess row) {
			// castTo runs before the explicit cast. Each column is copied only when the row has
			// it, so an absent column keeps the item's existing value.
			castTo(value);
			PatrolMedia item = (PatrolMedia) value;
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
			row.getString("signatory").ifPresent(it -> item.signatory = it);
			row.getUuid("signature").ifPresent(it -> item.signature = it);
			// The DATETIME column is read through getTimestamp.
			row.getTimestamp("timestamp").ifPresent(it -> item.timestamp = it);
			row.getString("label").ifPresent(it -> item.setLabel(it));
			// The name column is read into setLocalPath and ext into setRemotePath. writeValue
			// uses the same pairing, so the two must change together.
			row.getString("name").ifPresent(it -> item.setLocalPath(it));
			row.getString("ext").ifPresent(it -> item.setRemotePath(it));
			// data is read as a URL and written back from getUrl.
			row.getUrl("data").ifPresent(it -> item.setUrl(it));
			// Throws ClassCastException if the stored geometry is not a JTS Point.
			row.getStatus("theGeom").ifPresent(it -> item.geometry = (Point) (Geometry) it);
			// The comments column maps to the note field, in both directions.
			row.getString("comments").ifPresent(it -> item.note = it);
			return value;
		}
	@Override
		public <T> ContentValuesSink writeValue(T value, ContentValuesSink row) {
			castTo(value);
			PatrolMedia item = (PatrolMedia) value;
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
			row.put("signatory", item.signatory);
			row.put("signature", item.signature);
			row.put("timestamp", item.timestamp);
			// Written straight from the label field, while readValue fills it through setLabel.
			row.put("label", item.label);
			row.put("name", item.getLocalPath());
			row.put("ext", item.getRemotePath());
			row.put("data", item.getUrl());
			row.put("theGeom", item.geometry);
			row.put("comments", item.note);
			return row;
		}
	@Override
		public <T> Class<T> type() {
			return (Class<T>) PatrolMedia.class;
		}
	@Override
		public String getSchemaName() {
			return "patrol_media";
		}
	@Override
		public int version() {
			return 1;
		}
	@Override
		public String id() {
			return "id";
		}
	@Override
		public String name() {
			return "patrolMedias";
		}
	@Override
		public String path() {
			return "patrolMedias";
		}
}
