/*
 * Turns typed property values into ContentValues entries for one database row. Each put first maps
 * the property key through the inherited filter, and a null or empty result skips the value
 * entirely, so filtered-out keys never reach the row. Scalars are stored as given; dates, times,
 * URLs and UUIDs are stored as text; geometries are stored as WKB; enums, collections, maps and
 * other objects are stored as strings from toJsonString, which uses the Jackson mapper built in
 * the constructor.
 */
package com.eldatec.aars.data;

import android.content.ContentValues;

import com.apps.lifecycle.FilteredContentValues;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.ObjectMapperModule;
import com.apps.lifecycle.StringMapper;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBWriter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ContentValuesWriter extends FilteredContentValues {
    /**
     * The row being built: supplied by the caller, or created when null, and filled by every put.
     */
    public final ContentValues values;

    public final ObjectMapper mapper3;

    public ContentValuesWriter(ContentValues contentValues, StringMapper stringMapper, Set<String> set) {
        super(stringMapper, set);
        this.values = null == contentValues ? new ContentValues() : contentValues;

        ObjectMapper mapper = new ObjectMapper();
        // NON_EMPTY leaves null and empty properties out of the JSON. Empty beans serialize
        // instead of failing, and unknown or ignored properties are tolerated when reading.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        mapper.registerModule(new ObjectMapperModule());
        
        this.mapper3 = mapper;
    }

    @Override
    public void put(String key, Geometry data) {
        String databaseField = filter(key);
        // A null geometry becomes an explicit SQL NULL; otherwise it is written as 3-dimensional
        // little-endian WKB and passed through WkbFormat.toIso before storing.
        if (databaseField != null && !databaseField.isEmpty())
            if (data != null)
                values.put(databaseField, WkbFormat.toIso(new WKBWriter(3, ByteOrderValues.LITTLE_ENDIAN).write(data)));
            else
                values.putNull(databaseField);
    }

    @Override
    public void clear() {
        // Removes only the entries whose value is null, through the valueSet iterator; entries
        // holding values stay in the row.
        for (Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator(); iterator.hasNext();) {
            if (iterator.next().getValue() == null) iterator.remove();
        }
    }

    public String toJsonString(Object value) {
        if (value == null) return null;
        // Enums are stored by bare name() without going through the mapper, so the column holds
        // the constant's name rather than a JSON-encoded value.
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        try {
            return mapper3.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Serialization failures surface as an unchecked RuntimeException carrying the Jackson
            // message.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void put(String key, Boolean data) {
        String databaseField = filter(key);
        // A null value is kept as a null entry, unlike a filtered-out key, which is dropped.
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    public void put(String key, Byte data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    public void put(String key, byte[] data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, Double data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public <T extends Enum<T>> void put(String key, T data) {
        // Goes through toJsonString to the enum's name and then to the String overload, so a null
        // enum becomes a null entry.
        put(key, toJsonString(data));
    }

    @Override
    public void put(String key, Float data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, Integer data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, Long data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, Object data) {
        // Catch-all for other objects: the value's JSON text is stored through the String
        // overload.
        put(key, toJsonString(data));
    }

    public void put(String key, Short data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, String data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty()) values.put(databaseField, data);
    }

    @Override
    public void put(String key, String foreignKey, Collection<UUID> uuid) {
        put(key, uuid);
    }

    @Override
    public void put(String key, String foreignKey, UUID uuid) {
        put(key, uuid);
    }

    @Override
    public void put(String key, URL data) {
        put(key, data != null ? data.toString() : null);
    }

    @Override
    public void put(String key, Date data) {
        // java.sql values are stored as their toString text, in the form yyyy-mm-dd, hh:mm:ss or
        // yyyy-mm-dd hh:mm:ss.fffffffff; null becomes an explicit SQL NULL.
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty())
            if (data != null)
                values.put(databaseField, data.toString());
            else
                values.putNull(databaseField);
    }

    @Override
    public void put(String key, Time data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty())
            if (data != null)
                values.put(databaseField, data.toString());
            else
                values.putNull(databaseField);
    }

    @Override
    public void put(String key, Timestamp data) {
        String databaseField = filter(key);
        if (databaseField != null && !databaseField.isEmpty())
            if (data != null)
                values.put(databaseField, data.toString());
            else
                values.putNull(databaseField);
    }

    @Override
    public <E> void put(String key, Collection<E> data) {
        put(key, toJsonString(data));
    }

    @Override
    public <K, V> void put(String key, Map<K, V> data) {
        put(key, toJsonString(data));
    }

    @Override
    public void put(String key, UUID data) {
        put(key, data != null ? data.toString() : null);
    }
}
