/*
 * Reads typed values from the current row of an Android cursor, addressing columns by attribute
 * name. The inherited mapper turns each attribute into a column name, and columnIndexOf resolves
 * that name to an index. Each getter returns ABSENT when the attribute has no mapped name or the
 * cursor lacks the column. It returns an empty OptionalValue.of() when the value is SQL NULL, and
 * also, for UUID and URL, when the text is empty or won't parse. List, map, enum and generic reads
 * go through getString or get and then parse the text with the Jackson mapper, and geometry is
 * decoded from a WKB blob column.
 */
package com.eldatec.aars.data;

import android.database.Cursor;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.TransformingBase;
import com.apps.lifecycle.StringMapper;
import com.apps.lifecycle.ObjectMapperModule;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ParseException;
import com.apps.lifecycle.StringUtils4;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Provides uniform read access to columns in a database cursor. Columns are
 * abstracted identified by attribute name, so that this class can be used with
 * different columns names in each implementation.
 */
public class CursorRowReader extends TransformingBase {
    /**
     * The reader never moves the cursor, so every getter reads whatever row it is positioned on
     * and the caller must position it first.
     */
    public final Cursor cursor;
    /**
     * Passed to WKBReader, so decoded geometries are built by this factory.
     */
    public final GeometryFactory geometryFactory;
    /**
     * Per-reader Jackson mapper that parses JSON text stored in columns for lists, maps and
     * get(name, Class).
     */
    public final ObjectMapper objectMapper;

    public CursorRowReader(Cursor cursor, GeometryFactory geometryFactory, StringMapper stringMapper) {
        super(stringMapper);
        // Reading ignores unknown and ignored properties instead of failing, so stored JSON with
        // extra fields still loads. NON_EMPTY and FAIL_ON_EMPTY_BEANS only affect writing.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        objectMapper.registerModule(new ObjectMapperModule());

        this.cursor = cursor;
        this.geometryFactory = geometryFactory;
        this.objectMapper = objectMapper;
    }

    @Override
    public DataAccess.OptionalValue<UUID> getUuid(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<UUID>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        String text = cursor.getString(columnIndex);
        if (text.isEmpty()) return DataAccess.OptionalValue.of();
        try {
            return DataAccess.OptionalValue.of(UUID.fromString(text));
        } catch (Throwable e) {
            return DataAccess.OptionalValue.of();
        }
    }

    @Override
    public DataAccess.OptionalValue<URL> getUrl(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<URL>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();

        String text = cursor.getString(columnIndex);
        if (text.isEmpty()) return DataAccess.OptionalValue.of();
        try {
            return DataAccess.OptionalValue.of(new URL(text));
        } catch (Throwable e) {
            return DataAccess.OptionalValue.of();
        }
    }

    @Override
    public DataAccess.OptionalValue<Geometry> getStatus(String attributeName) {
        String columnName = mapper.map(attributeName);
        if (columnName == null || columnName.isEmpty())
            return (DataAccess.OptionalValue<Geometry>) DataAccess.OptionalValue.ABSENT;

        // Geometry is stored as WKB in "<column>_wkb"
        String geomCol = StringUtils4.concat(columnName, "_wkb");
        int columnIndex = cursor.getColumnIndex(geomCol);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Geometry>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        try {
            // The blob goes through WkbFormat.toExtended before WKB decoding. A ParseException is
            // rethrown unchecked, so bad geometry data fails instead of reading as empty.
            return DataAccess.OptionalValue.of(new WKBReader(geometryFactory).read(WkbFormat.toExtended(cursor.getBlob(columnIndex))));
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public DataAccess.OptionalValue<List<UUID>> getUuidList(String attributeName) {
        // Parses the column text as a JSON array of UUID strings through readList.
        return getString(attributeName).map((value) -> readList(UUID.class, attributeName, value));
    }

    /**
     * Returns -1 both when the mapper gives null or empty and when the cursor has no column of
     * that name; each getter turns that into ABSENT.
     */
    public int columnIndexOf(String jsonAttribute) {
        String name = mapper.map(jsonAttribute);
        if (name == null || name.isEmpty())
            return -1;
        return cursor.getColumnIndex(name);
    }

    /**
     * Returns the column as text whatever its SQLite type, so get(name, Class) always starts from
     * a String.
     */
    public DataAccess.OptionalValue<Object> get(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Object>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getString(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<Boolean> getBoolean(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Boolean>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        // Any nonzero integer counts as true; for example, 2 gives true and 0 gives false.
        return DataAccess.OptionalValue.of(cursor.getInt(columnIndex) != 0);
    }

    @Override
    public DataAccess.OptionalValue<java.sql.Date> getDate(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<java.sql.Date>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();

        // Numeric columns are taken as milliseconds since the epoch. Other columns are parsed with
        // Date.valueOf, which expects yyyy-[m]m-[d]d.
        int type = cursor.getType(columnIndex);
        if (type == Cursor.FIELD_TYPE_INTEGER || type == Cursor.FIELD_TYPE_FLOAT) {
            return DataAccess.OptionalValue.ofNullable(new java.sql.Date(cursor.getLong(columnIndex)));
        } else {
            try {
                return DataAccess.OptionalValue.of(java.sql.Date.valueOf(cursor.getString(columnIndex)));
            } catch (Throwable e) {
                // When the text won't parse, the column is retried as a long. Only if that also
                // throws is the first parse error rethrown, with the attribute name and the raw
                // text added.
                try {
                    return DataAccess.OptionalValue.ofNullable(new java.sql.Date(cursor.getLong(columnIndex)));
                } catch (Throwable e1) {
                    throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + cursor.getString(columnIndex), e);
                }
            }
        }
    }

    /**
     * The double, float, int and long getters leave conversion to the cursor's typed getters and
     * add only the ABSENT and NULL checks.
     */
    @Override
    public DataAccess.OptionalValue<Double> getDouble(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Double>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getDouble(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<Float> getFloat(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Float>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getFloat(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<Integer> getInt(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Integer>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getInt(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<Long> getLong(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<Long>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getLong(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<String> getString(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<String>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        return DataAccess.OptionalValue.of(cursor.getString(columnIndex));
    }

    @Override
    public DataAccess.OptionalValue<java.sql.Time> getTime(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<java.sql.Time>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();

        int type = cursor.getType(columnIndex);
        // As in getDate, numbers are epoch milliseconds and text must match the hh:mm:ss form of
        // Time.valueOf, with the same long fallback and rethrow.
        if (type == Cursor.FIELD_TYPE_INTEGER || type == Cursor.FIELD_TYPE_FLOAT) {
            return DataAccess.OptionalValue.ofNullable(new java.sql.Time(cursor.getLong(columnIndex)));
        } else {
            try {
                return DataAccess.OptionalValue.of(java.sql.Time.valueOf(cursor.getString(columnIndex)));
            } catch (Throwable e) {
                try {
                    return DataAccess.OptionalValue.ofNullable(new java.sql.Time(cursor.getLong(columnIndex)));
                } catch (Throwable e1) {
                    throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + cursor.getString(columnIndex), e);
                }
            }
        }
    }

    @Override
    public DataAccess.OptionalValue<java.sql.Timestamp> getTimestamp(String attributeName) {
        int columnIndex = columnIndexOf(attributeName);
        if (columnIndex == -1)
            return (DataAccess.OptionalValue<java.sql.Timestamp>) DataAccess.OptionalValue.ABSENT;
        if (cursor.isNull(columnIndex))
            return DataAccess.OptionalValue.of();
        int type = cursor.getType(columnIndex);
        // Follows the same scheme with Timestamp.valueOf, which expects yyyy-[m]m-[d]d
        // hh:mm:ss[.f...].
        if (type == Cursor.FIELD_TYPE_INTEGER || type == Cursor.FIELD_TYPE_FLOAT) {
            return DataAccess.OptionalValue.ofNullable(new java.sql.Timestamp(cursor.getLong(columnIndex)));
        } else {
            try {
                return DataAccess.OptionalValue.of(java.sql.Timestamp.valueOf(cursor.getString(columnIndex)));
            } catch (Throwable e) {
                try {
                    return DataAccess.OptionalValue.ofNullable(new java.sql.Timestamp(cursor.getLong(columnIndex)));
                } catch (Throwable e1) {
                    throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + cursor.getString(columnIndex), e);
                }
            }
        }
    }

    /**
     * Parses the text as a JSON object into a HashMap with the given key and value classes. Null
     * or empty text gives an empty value, and malformed JSON throws unchecked with the attribute
     * name and text.
     */
    private DataAccess.OptionalValue readMap(Class aClass, Class aClass1, String attributeName, String text) {
        if (text == null || text.isEmpty()) return DataAccess.OptionalValue.of();

        MapType type = objectMapper.getTypeFactory().constructMapType(HashMap.class, aClass, aClass1);
        try {
            return DataAccess.OptionalValue.of(objectMapper.readValue(text, type));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + text, e);
        }
    }

    /**
     * A value already of the requested class is returned unchanged, so get(name, String.class)
     * passes the column text straight through. Otherwise the text is parsed as JSON, so for
     * Integer.class the text 42 becomes the number 42.
     */
    private DataAccess.OptionalValue convertObject(Class actualClass, String attributeName, Object value) {
        if (value == null)
            return DataAccess.OptionalValue.of();
        else if (actualClass.isAssignableFrom(value.getClass()))
            return DataAccess.OptionalValue.of(value);
        String text = value.toString();
        if (text.isEmpty()) return DataAccess.OptionalValue.of();
        try {
            return DataAccess.OptionalValue.of(objectMapper.readValue(text, actualClass));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + text, e);
        }
    }

    /**
     * Works like readMap but builds an ArrayList of the given element class from a JSON array.
     */
    private DataAccess.OptionalValue readList(Class aClass, String attributeName, String text) {
        if (text == null || text.isEmpty()) return DataAccess.OptionalValue.of();
        CollectionType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, aClass);
        try {
            return DataAccess.OptionalValue.of(objectMapper.readValue(text, type));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage() + " \r\n Load from column '" + attributeName + "' value : " + text, e);
        }
    }

    @Override
    public <E> DataAccess.OptionalValue<List<E>> getList(String attributeName, Class<E> listItemClass) {
        return getString(attributeName).map((value) -> readList(listItemClass, attributeName, value));
    }

    @Override
    public <K, V> DataAccess.OptionalValue<Map<K, V>> getMap(String attributeName, Class<K> keyClass, Class<V> valueClass) {
        return getString(attributeName).map((value) -> readMap(keyClass, valueClass, attributeName, value));
    }

    @Override
    public <T extends Enum<T>> DataAccess.OptionalValue<T> getEnum(String attributeName, Class<T> enumClass) {
        // The name must match an enum constant exactly, including case; an unknown name throws
        // IllegalArgumentException from Enum.valueOf.
        return getString(attributeName).map((name) -> {
            if (name == null || name.isEmpty()) return DataAccess.OptionalValue.of();
            return DataAccess.OptionalValue.of(Enum.valueOf(enumClass, name));
        });
    }

    @Override
    public DataAccess.OptionalValue<UUID> getOptionalUuid(String attributeName) {
        // Gives the same result as getUuid and adds no handling of its own.
        return getUuid(attributeName);
    }

    @Override
    public <T> DataAccess.OptionalValue<T> get(String columnName, Class<T> columnClass) {
        // Despite the parameter name, the value goes through get(String), so it is mapped like any
        // attribute name.
        return get(columnName).map((value) -> convertObject(columnClass, columnName, (Object) value));
    }
}
