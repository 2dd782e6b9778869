/*
 * Maps ShpPersonStyle entities to the shp_personstyle table and to remote names, in the same
 * pattern as ShpFileStyleTable. The constructor builds aliasMap (field key to column) and
 * descriptionMap (field key to remote name). createTables creates the table and a label index.
 * writeValue puts every field under its key, and readValue assigns back only values that are
 * present.
 */
package com.apps.lifecycle;

@SchemaBinding(name = "shpPersonStyle", api = EntitySchema.class)
public class ShpPersonStyleTable  extends AbstractShapeItem {

	public ShpPersonStyleTable()
	{
		super();
		aliasMap.put("id", "id");
		aliasMap.put("es", "es");
		aliasMap.put("sync", "sync");
		aliasMap.put("syncId", "uuid");
		aliasMap.put("syncTaskId", "sync_task_id");
		aliasMap.put("enabled", "enabled");
		aliasMap.put("deleted", "deleted");
		// Person fields use shp_-prefixed columns, and point, line and gon also get an _id suffix:
		// point, for example, is stored in shp_point_id.
		aliasMap.put("user", "shp_user");
		aliasMap.put("name", "shp_name");
		aliasMap.put("type", "shp_type");
		aliasMap.put("point", "shp_point_id");
		aliasMap.put("line", "shp_line_id");
		aliasMap.put("gon", "shp_gon_id");
		aliasMap.put("datetime", "datetime");
		aliasMap.put("label", "label");

		// The remote names keep the plain field names rather than the column names, so point goes
		// out as point, not shp_point_id.
		descriptionMap.put("es", "es");
		descriptionMap.put("sync", "lastModifiedDate");
		descriptionMap.put("syncId", "id");
		descriptionMap.put("enabled", "enabled");
		descriptionMap.put("deleted", "deleted");
		descriptionMap.put("user", "user");
		descriptionMap.put("name", "name");
		descriptionMap.put("type", "type");
		descriptionMap.put("point", "point");
		descriptionMap.put("line", "line");
		descriptionMap.put("gon", "gon");
		descriptionMap.put("datetime", "datetime");
		descriptionMap.put("label", "label");
	}

	@Override
	public String getAuthority() {
		return "syncId";
	}

	@Override
	public String id()
	{
		return "id";
	}

	@Override
	public String getSchemaName()
	{
		return "shp_personstyle";
	}

	@Override
	public String name()
	{
		return "shpPersonStyle";
	}

	@Override
	public String path()
	{
		return "shpPersonStyle";
	}

	@Override
	public void createTables(EntityStore<?> entityStore)
	{
		// datetime and label are NOT NULL here, which ShpPersonStyle.fillDefaults covers by
		// setting both when null; the three _id columns are INTEGER and hold the long fields.
		final String[] statements = {
				"CREATE TABLE shp_personstyle("
						+ "id INTEGER PRIMARY KEY,"
						+ "es INTEGER,"
						+ "sync TEXT,"
						+ "uuid VARCHAR(36) UNIQUE NOT NULL,"
						+ "sync_task_id INTEGER,"
						+ "enabled BOOLEAN NOT NULL,"
						+ "deleted BOOLEAN NOT NULL,"
						+ "shp_user TEXT,"
						+ "shp_name TEXT,"
						+ "shp_type INTEGER,"
						+ "shp_point_id INTEGER,"
						+ "shp_line_id INTEGER,"
						+ "shp_gon_id INTEGER,"
						+ "datetime DATETIME NOT NULL,"
						+ "label VARCHAR(32) NOT NULL"
						+ ");",
				"CREATE INDEX IF NOT EXISTS idx_shp_personstyle_label ON shp_personstyle(label);"
		};

		entityStore.executeSql(statements);
	}

	@Override
	public int version(){
		return 1;
	}

	@Override
	public <T> ContentValuesSink writeValue(T value, ContentValuesSink sink) {
		castTo(value);

		ShpPersonStyle entity = (ShpPersonStyle) value;

		sink.put("id", entity.id);
		sink.put("es", entity.es);
		sink.put("sync", entity.sync);
		sink.put("syncId", entity.syncId);
		sink.put("syncTaskId", entity.syncTaskId);
		sink.put("enabled", entity.enabled);
		sink.put("deleted", entity.deleted);
		sink.put("user", entity.getUser());
		sink.put("name", entity.getName());
		// type, point, line and gon come from primitive getters, so they are always written as
		// numbers, 0 when never set, never as null.
		sink.put("type", entity.getType());
		sink.put("point", entity.getPoint());
		sink.put("line", entity.getLine());
		sink.put("gon", entity.getGon());
		sink.put("datetime", entity.getDatetime());
		sink.put("label", entity.label);

		return sink;
	}

	@Override
	public <T> T readValue(T value, DataAccess access) {
		castTo(value);

		ShpPersonStyle entity = (ShpPersonStyle) value;

		access.getLong("id").ifPresent((id) -> entity.id = id);
		access.getInt("es").ifPresent((v) -> entity.es = v);
		access.getString("sync").ifPresent((v) -> entity.sync = v);
		access.getUuid("syncId").ifPresent((v) -> entity.syncId = v);
		access.getLong("syncTaskId").ifPresent((v) -> entity.syncTaskId = v);
		access.getBoolean("enabled").ifPresent((v) -> entity.enabled = v);
		access.getBoolean("deleted").ifPresent((v) -> entity.deleted = v);
		access.getString("user").ifPresent((v) -> entity.setUser(v));
		access.getString("name").ifPresent((v) -> entity.setName(v));
		access.getInt("type").ifPresent((v) -> entity.setType(v));
		// point, line and gon are read as longs and type as an int, matching their field types; an
		// absent value leaves the current field value, for example 0 on a fresh entity.
		access.getLong("point").ifPresent((v) -> entity.setPoint(v));
		access.getLong("line").ifPresent((v) -> entity.setLine(v));
		access.getLong("gon").ifPresent((v) -> entity.setGon(v));
		// datetime is read with getTimestamp, matching the java.sql.Timestamp field.
		access.getTimestamp("datetime").ifPresent((v) -> entity.setDatetime(v));
		access.getString("label").ifPresent((v) -> entity.setLabel(v));

		// Returns the passed object filled in place.
		return value;
	}

	@Override
	public <T> Class<T> type() {
		return (Class<T>) ShpPersonStyle.class;
	}
}
