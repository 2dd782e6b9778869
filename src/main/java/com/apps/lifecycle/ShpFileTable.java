/*
 * Describes how ShpFile entities map to the shp_file table and to remote names. aliasMap gives
 * each field key its column, descriptionMap gives its remote name, and relationMap marks style as
 * a reference into the shpFileStyles set that ShpFileStyleTable describes. writeValue puts every
 * field into the sink under its field key, passing the style reference together with its target
 * set. readValue reads the same keys back, assigning only values that are present, and
 * createTables creates the table and a label index.
 */
package com.apps.lifecycle;

/**
 * Schema information for {@link ShpFile} entities.
 */
@SchemaBinding(name = "shpfiles", api = EntitySchema.class)
public class ShpFileTable extends AbstractShapeItem {

    public ShpFileTable()
    {
        super();
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId again lands in the uuid column; the base keys from id to deleted match those of
        // the other tables in this package.
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("name", "name");
        aliasMap.put("path", "path");
        aliasMap.put("show", "show");
        aliasMap.put("zindex", "zindex");
        aliasMap.put("user", "user");
        aliasMap.put("label", "label");
        aliasMap.put("comments", "comments");
        // style is stored in its own column as a reference; the style's own fields stay in
        // shp_file_style.
        aliasMap.put("style", "style");
        // Unlike the other multi-word keys in this package's tables, shpType keeps its camel-case
        // spelling as the column name, so SQL must use shpType rather than shp_type.
        aliasMap.put("shpType", "shpType");

        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("name", "name");
        descriptionMap.put("path", "path");
        descriptionMap.put("show", "show");
        descriptionMap.put("zindex", "zindex");
        descriptionMap.put("user", "user");
        descriptionMap.put("label", "label");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("style", "style");
        descriptionMap.put("shpType", "shpType");
        // hit has a remote name but no entry in aliasMap and no column in shp_file.
        descriptionMap.put("hit", "hit");

        // Ties the style key to shpFileStyles, the same set name that writeValue passes with style
        // and that ShpFileStyleTable returns from name() and path().
        relationMap.put("style", "shpFileStyles");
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
        return "shp_file";
    }

    @Override
    public String name()
    {
        // name(), path() and the SchemaBinding use the lower-case shpfiles, while the SQL table is
        // shp_file.
        return "shpfiles";
    }

    @Override
    public String path()
    {
        return "shpfiles";
    }

    @Override
    public void createTables(EntityStore<?> entityStore)
    {
        // style VARCHAR(36) fits a canonical 36-character UUID string, matching the UUID read in
        // readValue. The only NOT NULL columns are uuid, enabled, deleted and label.
        final String[] statements = {
            "CREATE TABLE shp_file("
              + "id INTEGER PRIMARY KEY,"
              + "es INTEGER,"
              + "sync TEXT,"
              + "uuid VARCHAR(36) UNIQUE NOT NULL,"
              + "sync_task_id INTEGER,"
              + "enabled BOOLEAN NOT NULL,"
              + "deleted BOOLEAN NOT NULL,"
              + "name TEXT,"
                + "path TEXT,"
                + "show BOOLEAN,"
                + "zindex INTEGER,"
                + "user TEXT,"
                + "label VARCHAR(32) NOT NULL,"
                + "comments TEXT,"
                + "style VARCHAR(36),"
                + "shpType INTEGER"
              + ");",
            "CREATE INDEX IF NOT EXISTS idx_shp_file_label ON shp_file(label);"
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

        ShpFile entity = (ShpFile) value;

        // Keys are the field names used in aliasMap and descriptionMap, not column names.
        sink.put("id", entity.id);
        sink.put("es", entity.es);
        sink.put("sync", entity.sync);
        sink.put("syncId", entity.syncId);
        sink.put("syncTaskId", entity.syncTaskId);
        sink.put("enabled", entity.enabled);
        sink.put("deleted", entity.deleted);
        sink.put("name", entity.getName());
        sink.put("path", entity.getPath());
        sink.put("show", entity.getShow());
        sink.put("zindex", entity.getZIndex());
        sink.put("user", entity.getUser());
        sink.put("label", entity.label);
        sink.put("comments", entity.comments);
        // The extra argument names the entity set the reference points to, the same one given in
        // relationMap.
        sink.put("style", "shpFileStyles", entity.getStyle());
        sink.put("shpType", entity.getShpType());
        // hit is put into the sink under its key like any other field, and readValue reads it back
        // the same way.
        sink.put("hit", entity.isHit());

        return sink;
    }

    @Override
    public <T> T readValue(T value, DataAccess access) {
        castTo(value);

        ShpFile entity = (ShpFile) value;

        // As in the other tables, each value is assigned only when present, so input without style
        // leaves the entity's current style unchanged.
        access.getLong("id").ifPresent((id) -> entity.id = id);
        access.getInt("es").ifPresent((v) -> entity.es = v);
        access.getString("sync").ifPresent((v) -> entity.sync = v);
        access.getUuid("syncId").ifPresent((v) -> entity.syncId = v);
        access.getLong("syncTaskId").ifPresent((v) -> entity.syncTaskId = v);
        access.getBoolean("enabled").ifPresent((v) -> entity.enabled = v);
        access.getBoolean("deleted").ifPresent((v) -> entity.deleted = v);
        access.getString("name").ifPresent((v) -> entity.setName(v));
        access.getString("path").ifPresent((v) -> entity.setPath(v));
        access.getBoolean("show").ifPresent((v) -> entity.setShow(v));
        access.getInt("zindex").ifPresent((v) -> entity.setZIndex(v));
        access.getString("user").ifPresent((v) -> entity.setUser(v));
        access.getString("label").ifPresent((v) -> entity.setLabel(v));
        access.getString("comments").ifPresent((v) -> entity.comments = v);
        // style is read with getOptionalUuid while syncId uses getUuid; the style column is
        // nullable, whereas uuid is NOT NULL.
        access.getOptionalUuid("style").ifPresent((v) -> entity.setStyle(v));
        access.getInt("shpType").ifPresent((v) -> entity.setShpType(v));
        access.getBoolean("hit").ifPresent((v) -> entity.setHit(v));

        // Returns the passed object after filling it in place.
        return value;
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) ShpFile.class;
    }
}
