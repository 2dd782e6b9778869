/*
 * Copies one row of a spatial metadata query into immutable fields, looking up each column by name
 * on the cursor's current row, and renders the fields as a debug string.
 */
package com.eldatec.aars.data;

import android.database.Cursor;

import com.apps.lifecycle.StringUtils4;

public class TableGeometryColumn {
    public final Integer coordDimension;
    public final String geometryColumn;
    public final Integer geometryType;
    public final Integer srid;
    public final String tableName;
    public final Boolean spatialIndexEnabled;

    /**
     * Reads whatever row the cursor is on, so the caller must move it onto a row first. The boxed
     * field types let each value hold null.
     */
    public TableGeometryColumn(Cursor cursor) {
        this.tableName = CursorUtils.getStringOrNull(cursor, "f_table_name");
        this.geometryColumn = CursorUtils.getStringOrNull(cursor, "f_geometry_column");
        this.geometryType = CursorUtils.getIntOrNull(cursor, "geometry_type");
        this.coordDimension = CursorUtils.getIntOrNull(cursor, "coord_dimension");
        this.srid = CursorUtils.getIntOrNull(cursor, "srid");
        this.spatialIndexEnabled = CursorUtils.getBooleanOrNull(cursor, "spatial_index_enabled");
    }

    @Override
    public String toString() {
        // Only the two text fields are wrapped in quotes. The numbers and the flag are appended
        // bare, so a null one prints as null.
        StringBuilder newBuilder = StringUtils4.newBuilder("TableGeometryColumn{tableName='");
        StringUtils4.appendField(newBuilder, this.tableName, '\'', ", geometryColumn='");
        StringUtils4.appendField(newBuilder, this.geometryColumn, '\'', ", geometryType=");
        newBuilder.append(this.geometryType).append(", coordDimension=").append(this.coordDimension).append(", srid=").append(this.srid).append(", spatialIndexEnabled=").append(this.spatialIndexEnabled).append('}');
        return newBuilder.toString();
    }
}
