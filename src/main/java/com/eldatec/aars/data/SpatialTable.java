/*
 * Describes one table's plain columns and its registered geometry columns, and builds SQL
 * fragments from them. getGeometryExpression gives the bind placeholder for writing a value, and
 * wrapAsBinary gives the select expression for reading a column. Name lookups ignore case, return
 * the first match and need a non-null name.
 */
package com.eldatec.aars.data;

import com.apps.lifecycle.Column;
import com.apps.lifecycle.ColumnLookup;
import com.apps.lifecycle.StringUtils4;

import java.util.List;

public class SpatialTable implements ColumnLookup {
    public final List<ColumnInfo> columns;
    public final List<TableGeometryColumn> geometryColumns;

    /**
     * @see Column#getName() Column.getName
     */
    @Override
    public Column getColumn(String name) {
        for (ColumnInfo column : columns) {
            if (name.equalsIgnoreCase(column.name))
                return column;
        }
        return null;
    }

    public TableGeometryColumn findGeometryColumn(String name) {
        for (TableGeometryColumn column : geometryColumns) {
            if (name.equalsIgnoreCase(column.geometryColumn))
                return column;
        }
        return null;
    }

    public String getGeometryExpression(String name) {
        TableGeometryColumn tableGeometryColumn = findGeometryColumn(name);
        if (tableGeometryColumn != null) {
            // A null or zero SRID is left out: srid 4326 gives GeomFromWKB(?, 4326), no srid gives
            // GeomFromWKB(?), and a non-geometry column gets a bare ?.
            int i = tableGeometryColumn.srid != null ? tableGeometryColumn.srid : 0;
            StringBuilder stringBuilder = StringUtils4.newBuilder("GeomFromWKB(?");
            if (i != 0) {
                stringBuilder.append(", ").append(i);
            }
            stringBuilder.append(")");
            return stringBuilder.toString();
        } else {
            return "?";
        }
    }

    public SpatialTable(List<ColumnInfo> columns, List<TableGeometryColumn> geometryColumns) {
        this.columns = columns;
        this.geometryColumns = geometryColumns;
    }

    public String wrapAsBinary(String name) {
        TableGeometryColumn tableGeometryColumn = findGeometryColumn(name);
        // Geometry columns are read as WKB under an alias, so geom becomes ST_AsBinary(geom) as
        // geom_wkb; other names pass through unchanged.
        if (tableGeometryColumn != null)
            return "ST_AsBinary(" + name + ") as " + name + "_wkb";
        return name;
    }
}
