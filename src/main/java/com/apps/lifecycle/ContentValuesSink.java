/*
 * Receives named values to store. Java picks the put overload from each argument's static type,
 * with typed forms for geometry, strings, numbers, booleans, URLs, UUIDs and SQL date and time
 * values, plus generic enum, map and collection forms. The subkey forms file a UUID or a UUID
 * collection under a key and subkey, and clear empties the sink.
 */
package com.apps.lifecycle;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import org.locationtech.jts.geom.Geometry;

public interface ContentValuesSink {
    void put(String key, Geometry value);
    void put(String key, String value);
    void put(java.lang.String key, java.lang.String subkey, java.util.UUID value);
    void put(java.lang.String key, java.lang.String subkey, java.util.Collection<java.util.UUID> value);

    void put(String key, Integer value);
    void put(String key, Long value);
    void put(String key, Float value);
    void put(String key, Double value);
    void put(String key, Boolean value);

    void put(String key, URL value);

    void put(String key, UUID value);

    void put(String key, Date value);

    void put(String key, Time value);

    void put(String key, Timestamp value);

    /**
     * Chosen only when no narrower overload fits the argument's static type, e.g. a String held in
     * an Object variable.
     */
    void put(String key, java.lang.Object value);

    <T extends java.lang.Enum<T>> void put(java.lang.String key, T obj);

    <K,V> void put(java.lang.String key, java.util.Map<K,V> obj);

    <E> void put(java.lang.String key, java.util.Collection<E> obj);

    void clear();
}
