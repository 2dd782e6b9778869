package com.apps.lifecycle;

/**
 * Schema information for {@link ShpFile} entities.
 */
@SchemaBinding(name = "shpfiles", api = EntitySchema.class)
public class ShpFileTable extends AbstractShapeItem {

    public ShpFileTable()
    {
        super();
        fieldToColumn.put("id", "id");
        fieldToColumn.put("es", "es");
        fieldToColumn.put("sync", "sync");
        // syncId is stored in uuid, which createSchema declares UNIQUE NOT NULL, so every row
        // needs a distinct value.
        fieldToColumn.put("syncId", "uuid");
        fieldToColumn.put("syncTaskId", "sync_task_id");
        fieldToColumn.put("enabled", "enabled");
        fieldToColumn.put("deleted", "deleted");
        fieldToColumn.put("name", "name");
        fieldToColumn.put("path", "path");
        fieldToColumn.put("show", "show");
        fieldToColumn.put("zindex", "zindex");
        fieldToColumn.put("user", "user");
        fieldToColumn.put("label", "label");
        fieldToColumn.put("comments", "comments");
        fieldToColumn.put("style", "style");
        fieldToColumn.put("shpType", "shpType");

        // The local id has no remote name. Remote records are matched by syncId, sent as id, and
        // sync is sent as lastModifiedDate.
        fieldToRemote.put("es", "es");
        fieldToRemote.put("sync", "lastModifiedDate");
        fieldToRemote.put("syncId", "id");
        fieldToRemote.put("enabled", "enabled");
        fieldToRemote.put("deleted", "deleted");
        fieldToRemote.put("name", "name");
        fieldToRemote.put("path", "path");
        fieldToRemote.put("show", "show");
        fieldToRemote.put("zindex", "zindex");
        fieldToRemote.put("user", "user");
        fieldToRemote.put("label", "label");
        fieldToRemote.put("comments", "comments");
        fieldToRemote.put("style", "style");
        fieldToRemote.put("shpType", "shpType");
        // hit has a remote name but no entry in fieldToColumn and no column in shp_file.
        fieldToRemote.put("hit", "hit");

        // style holds the uuid of a ShpFileStyle. "shpFileStyles" matches that entity's stored
        // name and ShpFileStyleTable's name().
        fieldToEntity.put("style", "shpFileStyles");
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
        // label is NOT NULL and at most 32 characters. style is VARCHAR(36), the length of a
        // textual UUID such as the one readValue parses from it.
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

        entityStore.deleteWhere(statements);
    }

    @Override
    public int version(){
        return 1;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink sink) {
        validate(value);

        ShpFile entity = (ShpFile) value;

        // Keys are the field names used in fieldToColumn and fieldToRemote, not column names.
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
        sink.put("label", entity.label24);
        sink.put("comments", entity.comments);
        // The extra argument names the entity set the reference points to, the same one given in
        // fieldToEntity.
        sink.put("style", "shpFileStyles", entity.getStyle());
        sink.put("shpType", entity.getShpType());
        sink.put("hit", entity.isHit());

        return sink;
    }

    @Override
    public <T> T readValue(T value, DataAccess access) {
        validate(value);

        ShpFile entity = (ShpFile) value;

        // Each field is assigned only when present, so missing values keep whatever the entity
        // already holds.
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
        // style is read as an optional uuid, so a row with no style leaves the reference
        // unchanged.
        access.getOptionalUuid("style").ifPresent((v) -> entity.setStyle(v));
        access.getInt("shpType").ifPresent((v) -> entity.setShpType(v));
        access.getBoolean("hit").ifPresent((v) -> entity.setHit(v));

        return value;
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) ShpFile.class;
    }
}
