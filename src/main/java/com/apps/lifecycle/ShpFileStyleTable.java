/*
 * Maps ShpFileStyle entities to the shp_file_style table and back. The constructor fills aliasMap
 * from each field key to its column name, and descriptionMap from each key to its remote name.
 * createTables builds the table and a label index, writeValue copies every field into a
 * ContentValuesSink, and readValue copies back only the values the DataAccess reports as present.
 * writeValue and readValue use the field keys, not column names. So each field appears under one
 * key in the maps, the read and write code, and a column; adding a field means adding it in each
 * place.
 */
package com.apps.lifecycle;

@SchemaBinding(name = "shpFileStyles", api = EntitySchema.class)
public class ShpFileStyleTable extends AbstractShapeItem {

	public ShpFileStyleTable()
	{
		super();
		aliasMap.put("id", "id");
		aliasMap.put("es", "es");
		aliasMap.put("sync", "sync");
		// The syncId key is stored in the uuid column, matching the UUID-typed syncId that
		// readValue reads with getUuid.
		aliasMap.put("syncId", "uuid");
		aliasMap.put("syncTaskId", "sync_task_id");
		aliasMap.put("enabled", "enabled");
		aliasMap.put("deleted", "deleted");
		aliasMap.put("symbolFamily", "symbol_family");
		aliasMap.put("symbolIcon", "symbol_icon");
		aliasMap.put("symbolIconPath", "symbol_icon_path");
		aliasMap.put("symbolSize", "symbol_size");
		aliasMap.put("symbolColor", "symbol_color");
		// locationW and locationH are the only keys whose column adds a symbol_ prefix, where the
		// others only change camel case to underscores.
		aliasMap.put("locationW", "symbol_location_w");
		aliasMap.put("locationH", "symbol_location_h");
		aliasMap.put("styleStrokeType", "style_stroke_type");
		aliasMap.put("styleStrokeWidth", "style_stroke_width");
		aliasMap.put("styleStrokeColor", "style_stroke_color");
		aliasMap.put("styleFillColor", "style_fill_color");
		aliasMap.put("label", "label");
		aliasMap.put("comments", "comments");

		// id gets no remote name here; syncId goes out under the remote name id instead, and sync
		// under lastModifiedDate.
		descriptionMap.put("es", "es");
		descriptionMap.put("sync", "lastModifiedDate");
		descriptionMap.put("syncId", "id");
		descriptionMap.put("enabled", "enabled");
		descriptionMap.put("deleted", "deleted");
		descriptionMap.put("symbolFamily", "symbolFamily");
		descriptionMap.put("symbolIcon", "symbolIcon");
		descriptionMap.put("symbolIconPath", "symbolIconPath");
		descriptionMap.put("symbolSize", "symbolSize");
		descriptionMap.put("symbolColor", "symbolColor");
		descriptionMap.put("locationW", "locationW");
		descriptionMap.put("locationH", "locationH");
		descriptionMap.put("styleStrokeType", "styleStrokeType");
		descriptionMap.put("styleStrokeWidth", "styleStrokeWidth");
		descriptionMap.put("styleStrokeColor", "styleStrokeColor");
		descriptionMap.put("styleFillColor", "styleFillColor");
		descriptionMap.put("label", "label");
		descriptionMap.put("comments", "comments");
	}

	@Override
	public String getAuthority() {
		// The returned key is syncId, whose uuid column is UNIQUE NOT NULL, unlike the key from
		// id(), which is the local integer primary key.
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
		// The SQL table name differs from name() and path(), both shpFileStyles, which is the set
		// name that ShpFileTable's relationMap and writeValue point at.
		return "shp_file_style";
	}

	@Override
	public String name()
	{
		return "shpFileStyles";
	}

	@Override
	public String path()
	{
		return "shpFileStyles";
	}

	@Override
	public void createTables(EntityStore<?> entityStore)
	{
		// uuid VARCHAR(36) fits a canonical 36-character UUID string, and the VARCHAR(10) colour
		// columns fit the 9-character default colours. label VARCHAR(32) NOT NULL relies on
		// ShpFileStyle.fillDefaults having set a label.
		final String[] statements = {
				"CREATE TABLE shp_file_style("
						+ "id INTEGER PRIMARY KEY,"
						+ "es INTEGER,"
						+ "sync TEXT,"
						+ "uuid VARCHAR(36) UNIQUE NOT NULL,"
						+ "sync_task_id INTEGER,"
						+ "enabled BOOLEAN NOT NULL,"
						+ "deleted BOOLEAN NOT NULL,"
						+ "symbol_family VARCHAR(64),"
						+ "symbol_icon INTEGER,"
						+ "symbol_icon_path TEXT,"
						+ "symbol_size INTEGER,"
						+ "symbol_color VARCHAR(10),"
						+ "symbol_location_w FLOAT,"
						+ "symbol_location_h FLOAT,"
						+ "style_stroke_type INTEGER,"
						+ "style_stroke_width INTEGER,"
						+ "style_stroke_color VARCHAR(10),"
						+ "style_fill_color VARCHAR(10),"
						+ "label VARCHAR(32) NOT NULL,"
						+ "comments TEXT"
						+ ");",
				"CREATE INDEX IF NOT EXISTS idx_shp_file_style_label ON shp_file_style(label);"
		};

		// Runs both statements through the store; label gets the one explicit index.
		entityStore.executeSql(statements);
	}

	@Override
	public int version(){
		return 1;
	}

	@Override
	public <T> ContentValuesSink writeValue(T value, ContentValuesSink sink) {
		castTo(value);

		ShpFileStyle entity = (ShpFileStyle) value;

		// Base fields are read straight off the entity and style fields through getters; a field
		// never set, such as symbolIcon, reaches the sink as null.
		sink.put("id", entity.id);
		sink.put("es", entity.es);
		sink.put("sync", entity.sync);
		sink.put("syncId", entity.syncId);
		sink.put("syncTaskId", entity.syncTaskId);
		sink.put("enabled", entity.enabled);
		sink.put("deleted", entity.deleted);
		sink.put("symbolFamily", entity.getSymbolFamily());
		sink.put("symbolIcon", entity.getSymbolIcon());
		sink.put("symbolIconPath", entity.getSymbolIconPath());
		sink.put("symbolSize", entity.getSymbolSize());
		sink.put("symbolColor", entity.getSymbolColor());
		sink.put("locationW", entity.getLocationW());
		sink.put("locationH", entity.getLocationH());
		sink.put("styleStrokeType", entity.getStyleStrokeType());
		sink.put("styleStrokeWidth", entity.getStyleStrokeWidth());
		sink.put("styleStrokeColor", entity.getStyleStrokeColor());
		sink.put("styleFillColor", entity.getStyleFillColor());
		sink.put("label", entity.label);
		sink.put("comments", entity.comments);

		return sink;
	}

	@Override
	public <T> T readValue(T value, DataAccess access) {
		castTo(value);

		ShpFileStyle entity = (ShpFileStyle) value;

		// Each line assigns only when the DataAccess yields a value, so a missing value keeps the
		// entity's current one. For a fresh ShpFileStyle, styleStrokeWidth then stays 3 and
		// styleStrokeType stays 1.
		access.getLong("id").ifPresent((id) -> entity.id = id);
		access.getInt("es").ifPresent((v) -> entity.es = v);
		access.getString("sync").ifPresent((v) -> entity.sync = v);
		access.getUuid("syncId").ifPresent((v) -> entity.syncId = v);
		access.getLong("syncTaskId").ifPresent((v) -> entity.syncTaskId = v);
		access.getBoolean("enabled").ifPresent((v) -> entity.enabled = v);
		access.getBoolean("deleted").ifPresent((v) -> entity.deleted = v);
		access.getString("symbolFamily").ifPresent((v) -> entity.setSymbolFamily(v));
		access.getInt("symbolIcon").ifPresent((v) -> entity.setSymbolIcon(v));
		access.getString("symbolIconPath").ifPresent((v) -> entity.setSymbolIconPath(v));
		access.getInt("symbolSize").ifPresent((v) -> entity.setSymbolSize(v));
		access.getString("symbolColor").ifPresent((v) -> entity.setSymbolColor(v));
		access.getFloat("locationW").ifPresent((v) -> entity.setLocationW(v));
		access.getFloat("locationH").ifPresent((v) -> entity.setLocationH(v));
		access.getInt("styleStrokeType").ifPresent((v) -> entity.setStyleStrokeType(v));
		access.getInt("styleStrokeWidth").ifPresent((v) -> entity.setStyleStrokeWidth(v));
		access.getString("styleStrokeColor").ifPresent((v) -> entity.setStyleStrokeColor(v));
		access.getString("styleFillColor").ifPresent((v) -> entity.setStyleFillColor(v));
		access.getString("label").ifPresent((v) -> entity.setLabel(v));
		// comments is assigned directly because ShpFileStyle has no setter for it.
		access.getString("comments").ifPresent((v) -> entity.comments = v);

		// Returns the same object passed in, filled in place, rather than a new instance.
		return value;
	}

	@Override
	public <T> Class<T> type() {
		// The cast is unchecked; whatever T the caller picks, the class returned is
		// ShpFileStyle.class.
		return (Class<T>) ShpFileStyle.class;
	}
}
