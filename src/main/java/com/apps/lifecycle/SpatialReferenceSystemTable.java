/*
 * Schema that maps SpatialReferenceSystem entities to and from the spatial_ref_sys table. It is
 * registered as an EntitySchema under NAME, which also serves as its name and path. The
 * constructor fills the alias and description maps inherited from the base. readValue copies
 * columns from a DataAccess row into an entity, and writeValue copies entity fields into a
 * ContentValuesSink. createTables issues the DDL for the table and its srid index.
 */
package com.apps.lifecycle;

@ApiImplementation(api = EntitySchema.class, name = SpatialReferenceSystemTable.NAME)
public class SpatialReferenceSystemTable extends AbstractSrsSchema {
    /**
     * Shared by the entity annotation, the schema registration, name() and path(), so a change
     * here renames all four together.
     */
    public static final String NAME = "spatialReferenceSystems";

    /**
     * Aliases map each of the six stored columns to itself. Descriptions also cover the two
     * derived name-part columns.
     */
    public SpatialReferenceSystemTable() {
        //添加别名映射字段
        this.aliasMap.put("srid", "srid");
        this.aliasMap.put("auth_name", "auth_name");
        this.aliasMap.put("auth_srid", "auth_srid");
        this.aliasMap.put("ref_sys_name", "ref_sys_name");
        this.aliasMap.put("proj4text", "proj4text");
        this.aliasMap.put("srtext", "srtext");

        //添加描述字段
        this.descriptionMap.put("srid", "srid");
        this.descriptionMap.put("auth_name", "auth_name");
        this.descriptionMap.put("auth_srid", "auth_srid");
        this.descriptionMap.put("ref_sys_name", "ref_sys_name");
        this.descriptionMap.put("proj4text", "proj4text");
        this.descriptionMap.put("srtext", "srtext");
        this.descriptionMap.put("ref_sys_name_first", "ref_sys_name_first");
        this.descriptionMap.put("ref_sys_name_second", "ref_sys_name_second");
    }

    @Override
    public String id() {
        return null;
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public String path() {
        return NAME;
    }

    @Override
    public int version() {
        return 1;
    }

    /**
     * Unchecked cast; callers must ask for SpatialReferenceSystem or a supertype of it.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) SpatialReferenceSystem.class;
    }

    @Override
    public String getAuthority() {
        return null;
    }

    /**
     * Each column is applied only when the row has it. Order matters: setRefSysName derives both
     * name parts first, and explicit ref_sys_name_first or ref_sys_name_second values read
     * afterwards replace the derived ones.
     */
    @Override
    public <T> T readValue(T object, DataAccess dataAccess) {
        castTo(object);
        SpatialReferenceSystem target = (SpatialReferenceSystem) object;
        dataAccess.getInt("srid").ifPresent(target::setSrid);
        dataAccess.getString("auth_name").ifPresent(target::setAuthName);
        dataAccess.getInt("auth_srid").ifPresent(target::setAuthSrid);
        dataAccess.getString("ref_sys_name").ifPresent(target::setRefSysName);
        dataAccess.getString("proj4text").ifPresent(target::setProj4text);
        dataAccess.getString("srtext").ifPresent(target::setSrtext);
        dataAccess.getString(("ref_sys_name_first")).ifPresent(target::setRefSysNameFirst);
        dataAccess.getString("ref_sys_name_second").ifPresent(target::setRefSysNameSecond);
        return object;
    }

    /**
     * Puts all eight fields, including the two derived name parts, whatever their values.
     */
    @Override
    public <T> ContentValuesSink writeValue(T object, ContentValuesSink contentValues) {
        castTo(object);
        SpatialReferenceSystem target = (SpatialReferenceSystem) object;
        contentValues.put("srid", target.getSrid());
        contentValues.put("auth_name", target.getAuthName());
        contentValues.put("auth_srid", target.getAuthSrid());
        contentValues.put("ref_sys_name", target.getRefSysName());
        contentValues.put("proj4text", target.getProj4text());
        contentValues.put("srtext", target.getSrtext());
        contentValues.put("ref_sys_name_first", target.getRefSysNameFirst());
        contentValues.put("ref_sys_name_second", target.getRefSysNameSecond());
        return contentValues;
    }

    /**
     * Creates the spatial_ref_sys table with six columns, plus an index on srid. The table name
     * matches getSchemaName.
     */
    @Override
    public void createTables(EntityStore<?> entityStore) {
        entityStore.executeSql(new String[]{
                "CREATE TABLE spatial_ref_sys(srid INTEGER,auth_name TEXT,auth_srid INTEGER,ref_sys_name TEXT,proj4text TEXT,srtext TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_spatial_ref_sys_srid ON spatial_ref_sys(srid);"});
    }

    /**
     * Returns the physical table name, which differs from the registered name returned by name().
     */
    @Override
    public String getSchemaName() {
        return "spatial_ref_sys";
    }
}
