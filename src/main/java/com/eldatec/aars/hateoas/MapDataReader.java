/*
 * Reads typed values out of a string-keyed map of loosely typed objects, such as a parsed JSON
 * body, converting whatever representation is stored into the type the caller asks for. Each
 * lookup first translates the caller's key with the inherited mapper, then get(key) tells a
 * missing key (ABSENT) apart from a present value, which may be null. The typed getters pass that
 * result through map with a lambda that calls one of the private to* converters. Numbers are
 * widened or narrowed, strings are parsed, and beans, lists and maps are rebuilt by a JSON round
 * trip through objectMapper. Dates, times and timestamps try a fixed cascade of parsers and throw
 * after logging under the "LoadFrom" tag when every parser fails.
 */
package com.eldatec.aars.hateoas;

import android.util.Log;

import com.apps.lifecycle.DataAccess;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.TransformingBase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.geojson.geom.GeometryJSON;

public class MapDataReader extends TransformingBase {

    /**
     * A null value gives the argument-less of(); anything else must already be a byte array,
     * because the cast converts nothing and throws ClassCastException for other types.
     */
    public static DataAccess.OptionalValue toBytes(Object o) {
        return o == null ? DataAccess.OptionalValue.of() : DataAccess.OptionalValue.of((byte[]) o);
    }

    /**
     * Holds the map given to the constructor, not a copy, so changes the caller makes to that map
     * later are seen by every lookup.
     */
    public final Map<String, Object> values ;
    /**
     * Serves the JSON round trips in toValue, toList and toMap, and is the first parser tried for
     * date, time and timestamp strings.
     */
    public final ObjectMapper objectMapper;
    /**
     * Turns the stored value into text with toString, then looks the text up with Enum.valueOf;
     * null or empty text gives an empty value, and a name that is not a constant, for example
     * "active" for a constant ACTIVE, throws IllegalArgumentException.
     */
    @Override
    public  <T extends Enum<T>> DataAccess.OptionalValue<T> getEnum(String key, Class<T> enumeration) {
        return get(key).map(v -> {
            if (v == null) {
                return DataAccess.OptionalValue.of();
            }
            return DataAccess.OptionalValue.of(v instanceof String ? (String) v : v.toString() );
        }).map(s -> s == null || s.isEmpty() ? DataAccess.OptionalValue.of()
                : DataAccess.OptionalValue.of(Enum.valueOf(enumeration, s)));
    }

    /**
     * Unlike getUuid, this does its own lookup with a second try: if the mapped key is not in the
     * map, it retries with StringUtils4.appendSuffix applied to it with "Id".
     */
    @Override
    public DataAccess.OptionalValue<UUID> getOptionalUuid(String key) {
        String sKey = mapper.map(key);
        // Fall back to the key with an "Id" suffix
        if (!values.containsKey(sKey)) {
            // The suffix is added to the already mapped key, so the mapper never sees the suffixed
            // name.
            sKey = StringUtils4.appendSuffix(sKey, "Id");
        }
        if (!values.containsKey(sKey)) {
            // ABSENT comes back only when neither the mapped key nor its suffixed form is present;
            // a key that is present with a null value gives of() instead.
            return (DataAccess.OptionalValue<UUID>) DataAccess.OptionalValue.ABSENT;
        }
        Object value = values.get(sKey);
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        // A UUID object is returned as is; any other value is turned into text and parsed by
        // UUID.fromString, which throws IllegalArgumentException for malformed text.
        return DataAccess.OptionalValue.of(value instanceof UUID ? (UUID) value : UUID.fromString(value instanceof String ? (String) value : value.toString()));
    }

    /**
     * No element conversion takes place: the unchecked cast checks only that the value is a List,
     * so the stored list must already hold UUID objects for callers to read them as UUIDs.
     */
    @Override
    public DataAccess.OptionalValue<List<UUID>> getUuidList(String key) {
        String sKey = mapper.map(key);
        if (!values.containsKey(sKey)) {
            return (DataAccess.OptionalValue<List<UUID>>) DataAccess.OptionalValue.ABSENT;
        }
        Object value = values.get(sKey);
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        return DataAccess.OptionalValue.of((List<UUID>) value);
       
    }

    /**
     * Central lookup for most getters: the key is mapped, a missing mapped key gives ABSENT, and a
     * present key gives ofNullable of its value, so a stored null stays distinguishable from a
     * missing entry.
     */
    public DataAccess.OptionalValue<Object> get(String key) {
        String sKey = mapper.map(key);
        if (!values.containsKey(sKey)) {
            return (DataAccess.OptionalValue<Object>) DataAccess.OptionalValue.ABSENT;
        }
        Object value = values.get(sKey);
        return DataAccess.OptionalValue.ofNullable(value);
    }

    /**
     * Stores both arguments by reference; nothing is validated here, and a null map would only
     * fail on the first lookup.
     */
    public MapDataReader(Map<String, Object> shape, ObjectMapper objectMapper) {
        this.values = shape;
        this.objectMapper = objectMapper;
    }

    /**
     * Serializes the value to JSON and reads it back as a HashMap with the given key and value
     * classes, so for example a stored map {"1": "a"} read with Integer keys comes back with the
     * key 1. Any serialization or parsing error is logged under "LoadFrom" and rethrown as a
     * RuntimeException.
     */
    private DataAccess.OptionalValue toMap(Class keyClass, Class valueClass, String key, Object value) {
        String sValue;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        try {
            sValue = objectMapper.writeValueAsString(value);
            if (sValue.isEmpty()) {
                return DataAccess.OptionalValue.of();
            }
            MapType mapType = objectMapper.getTypeFactory().constructMapType(
                    HashMap.class, keyClass, valueClass);
            return DataAccess.OptionalValue.of(objectMapper.readValue(sValue, mapType));
        } catch (IOException e) {
            final Object keyValue = value;
            Log.w("LoadFrom", key + " : " + keyValue);
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    /**
     * A value already of the requested class is returned as is. Anything else is converted by
     * writing it to JSON with objectMapper and reading it back as clazz, so a Map read from JSON can
     * become a bean. A conversion failure is logged and rethrown unchecked.
     */
    private DataAccess.OptionalValue toValue(Class clazz, String key, Object value){
        String sValue;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (clazz.isAssignableFrom(value.getClass())){
            return DataAccess.OptionalValue.of(value);
        } else {
            try {
                sValue = objectMapper.writeValueAsString(value);
                if (sValue.isEmpty()) {
                    return DataAccess.OptionalValue.of();
                }
                return DataAccess.OptionalValue.of(objectMapper.readValue(sValue, clazz));
            } catch (IOException e) {
                final Object keyValue = value;
                Log.w("LoadFrom", key + " : " + keyValue);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
    /**
     * Numbers are read as epoch milliseconds; Short, Integer and Long all reach the same long
     * constructor, and any other Number is truncated by longValue, so 1500.9 becomes 1500 ms.
     * Strings go through four parsers in order and the first success wins, which makes the order
     * significant.
     */
    private DataAccess.OptionalValue toDate(String key, Object value) {
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        if (value instanceof Short) {
            return DataAccess.OptionalValue.of(new Date(((Short) value).shortValue()));
        }
        if (value instanceof Integer) {
            return DataAccess.OptionalValue.of(new Date(((Integer) value).intValue()));
        }
        if (value instanceof Long) {
            return DataAccess.OptionalValue.of(new Date(((Long) value).longValue()));
        }
        if (value instanceof Number) {
            return DataAccess.OptionalValue.of(new Date(((Number)value).longValue()));
        }
        if (value instanceof String) {
            try {
                // The string is handed to Jackson as raw JSON text, so a numeric string such as
                // "86400000" is read here as epoch milliseconds; Jackson's parse errors are
                // IOExceptions, so a failure falls through to the next attempt.
                return DataAccess.OptionalValue.of(objectMapper.readValue((String)value, Date.class));
            } catch (IOException e) {
            }
            try {
                java.util.Date time = objectMapper.readValue((String)value, java.util.Date.class);
                return DataAccess.OptionalValue.of(new Date(time.getTime()));
            } catch (IOException e) {
            }
            try {
                // Date.valueOf takes the JDBC escape form year-month-day and throws
                // IllegalArgumentException for anything else, which passes control on to the
                // SimpleDateFormat attempt.
                return DataAccess.OptionalValue.of(Date.valueOf((String) value));
            } catch (IllegalArgumentException e) {
            }
            try {
                // Parsed in the default time zone; DateFormat.parse reads from the start and
                // ignores any trailing text, so a date followed by a time still succeeds here.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Date(parsed.getTime()));
            } catch (Exception ignored) {
            }
            Log.w("LoadFrom", key + " : " + value);
            throw new IllegalArgumentException(key + " : " + value);
        }
        // Covers java.util.Date values that are not java.sql.Date, including a java.sql.Timestamp,
        // by copying their milliseconds.
        if (!(value instanceof Date) && value instanceof java.util.Date) {
            return DataAccess.OptionalValue.of(new Date(((java.util.Date) value).getTime()));
        }

        // Only a java.sql.Date reaches this cast successfully; a Boolean or a Map, for example,
        // throws ClassCastException.
        return DataAccess.OptionalValue.of((Date) value);
    }

    /**
     * Round-trips the value through JSON into an ArrayList of clazz, which lets Jackson coerce
     * elements; a stored list ["1", "2"] read as Integer becomes [1, 2]. Failures are logged under
     * "LoadFrom" and rethrown unchecked.
     */
    private DataAccess.OptionalValue toList(Class clazz, String key, Object value) {
        String sValue;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        try {
            sValue = objectMapper.writeValueAsString(value);
            if (sValue.isEmpty()) {
                return DataAccess.OptionalValue.of();
            }
            CollectionType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
            return DataAccess.OptionalValue.of(objectMapper.readValue(sValue, type));
        } catch (IOException e) {
            final Object keyValue = value;
            Log.w("LoadFrom", key + " : " + keyValue);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Follows the same scheme as toDate: numbers are epoch milliseconds, and strings try Jackson
     * as Time, Jackson as java.util.Date, Time.valueOf, then two SimpleDateFormat patterns in the
     * default zone before logging and throwing IllegalArgumentException.
     */
    private DataAccess.OptionalValue toTime(String key, Object value) {
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }
        if (value instanceof Short) {
            return DataAccess.OptionalValue.of(new Time(((Short) value).shortValue()));
        }
        if (value instanceof Integer) {
            return DataAccess.OptionalValue.of(new Time(((Integer) value).intValue()));
        }
        if (value instanceof Long) {
            return DataAccess.OptionalValue.of(new Time(((Long) value).longValue()));
        }
        if (value instanceof Number) {
            return DataAccess.OptionalValue.of(new Time(((Number)value).longValue()));
        }
        if (value instanceof String) {
            try {
                return DataAccess.OptionalValue.of(objectMapper.readValue((String)value, Time.class));
            } catch (IOException e) {
            }
            try {
                java.util.Date time = objectMapper.readValue((String)value, java.util.Date.class);
                return DataAccess.OptionalValue.of(new Time(time.getTime()));
            } catch (IOException e) {
            }

            try {
                return DataAccess.OptionalValue.of(Time.valueOf((String) value));
            } catch (IllegalArgumentException e) {
            }
            try {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Time(parsed.getTime()));
            }catch (Exception ignored){}
            try {
                // When this pattern matches, the resulting Time carries the full instant, date
                // part included, as its millisecond value, not only the time of day.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Time(parsed.getTime()));
            } catch (Exception ignored) {
            }

            Log.w("LoadFrom", key + " : " + value);
            throw new IllegalArgumentException(key + " : " + value);
        }
        // Non-Time java.util.Date values, such as a Timestamp or a java.sql.Date, are copied by
        // milliseconds; a Time itself falls through to the cast below unchanged.
        if (!(value instanceof Time) && value instanceof java.util.Date) {
            return DataAccess.OptionalValue.of(new Time(((java.util.Date) value).getTime()));
        }
        return DataAccess.OptionalValue.of((Time) value);
    }

    /**
     * Numbers are epoch milliseconds as in toDate. Strings try Jackson as Timestamp, Jackson as
     * java.util.Date, four ISO-style patterns read as UTC, and finally the deprecated
     * java.util.Date.parse, which uses its own looser syntax and local time when the text names no
     * zone.
     */
    private DataAccess.OptionalValue toTimestamp(String key, Object value) {
        if (value == null) {
            return DataAccess.OptionalValue.of();
        }else if (value instanceof Short) {
            return DataAccess.OptionalValue.of(new Timestamp((((Short) value).shortValue())));
        }
        if (value instanceof Integer) {
            return DataAccess.OptionalValue.of(new Timestamp(((Integer) value).intValue()));
        }
        if (value instanceof Long) {
            return DataAccess.OptionalValue.of(new Timestamp(((Long) value).longValue()));
        }
        if (value instanceof Number) {
            return DataAccess.OptionalValue.of(new Timestamp(((Number)value).longValue()));
        }
        if (value instanceof String) {
            try {
                return DataAccess.OptionalValue.of(objectMapper.readValue((String)value, Timestamp.class));
            } catch (IOException e) {
            }
            try {
                java.util.Date time = objectMapper.readValue((String)value, java.util.Date.class);
                return DataAccess.OptionalValue.of(new Timestamp(time.getTime()));
            } catch (IOException e) {
            }

            // ISO-like formats in UTC with decreasing fraction precision
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // toMilliFraction pads or cuts the fraction to three digits first, because SSS
                // counts milliseconds literally: ".5" would otherwise be read as 5 ms, but after
                // normalization it becomes ".500", that is 500 ms.
                java.util.Date parsed = df.parse(toMilliFraction((String)value));
                return DataAccess.OptionalValue.of(new Timestamp(parsed.getTime()));
            } catch (Exception ignored) {
            }
            try {
                // Reached only when the normalized SSS attempt throws; text with seconds but no
                // fraction fails this pattern and the next, and is read by the pattern without a
                // fraction further down.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Timestamp(parsed.getTime()));
            } catch (Exception ignored) {
            }
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Timestamp(parsed.getTime()));
            } catch (Exception ignored) {
            }
            try {
                // Parsing stops once the pattern is matched, so a trailing zone designator such as
                // "Z" or an offset is ignored and the time is still taken as UTC.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                java.util.Date parsed = df.parse((String)value);
                return DataAccess.OptionalValue.of(new Timestamp(parsed.getTime()));
            } catch (Exception ignored) {
            }
            try {
                return DataAccess.OptionalValue.of(new Timestamp(java.util.Date.parse((String) value)));
            } catch (Exception ignored) {
            }

            Log.w("LoadFrom", key + " : " + value);
            throw new IllegalArgumentException(key + " : " + value);
        }
        // Non-Timestamp java.util.Date values are copied by milliseconds; a java.sql.Timestamp is
        // returned unchanged by the cast below, with its nanoseconds kept.
        if (!(value instanceof Timestamp) && value instanceof java.util.Date) {
            return DataAccess.OptionalValue.of(new Timestamp(((java.util.Date) value).getTime()));
        }

        return DataAccess.OptionalValue.of((Timestamp) value);
    }

    /**
     * Numeric types are narrowed with byteValue, which wraps around: Integer 300 gives 300 minus
     * 256, that is 44. Strings must be in the range -128 to 127 or Byte.valueOf throws
     * NumberFormatException, and a stored Byte reaches the final cast unchanged.
     */
    private DataAccess.OptionalValue toByte(Object value) {
        Byte v;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof Short) {
            v = ((Short)value).byteValue();
        } else if (value instanceof Integer) {
            v = ((Integer)value).byteValue();
        } else if (value instanceof Long) {
            v = ((Long)value).byteValue();
        } else if (value instanceof Float) {
            v = ((Float)value).byteValue();
        } else if (value instanceof Double) {
            v = ((Double)value).byteValue();
        } else if (value instanceof String) {
            v = Byte.valueOf((String)value);
        } else if (isPrimitiveValue(value)){
            v = (byte) value;
        }  else {
            return DataAccess.OptionalValue.of((Byte) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Widens any boxed number to double; a Long above 2^53 can lose its lowest digits.
     * Double.valueOf also accepts text such as "1e3" and "NaN", and a stored Double is returned by
     * the final cast.
     */
    private DataAccess.OptionalValue toDouble(Object value) {
        Double v;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof String) {
            v = Double.valueOf((String)value);
        } else if (value instanceof Byte) {
            v = ((Byte)value).doubleValue();
        } else if (value instanceof Short) {
            v = ((Short)value).doubleValue();
        } else if (value instanceof Integer) {
            v = ((Integer)value).doubleValue();
        } else if (value instanceof Long) {
            v = ((Long)value).doubleValue();
        } else if (value instanceof Float) {
            v = ((Float)value).doubleValue();
        } else if (isPrimitiveValue(value)){
            v = (double) value;
        }  else {
            return DataAccess.OptionalValue.of((Double) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Narrows to float, so a Double of 1e40 becomes Infinity and long values lose precision beyond
     * 24 bits; a stored Float is returned by the final cast.
     */
    private DataAccess.OptionalValue toFloat(Object value) {
        Float v;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof String) {
            v = Float.valueOf((String)value);
        } else if (value instanceof Byte) {
            v = ((Byte)value).floatValue();
        } else if (value instanceof Short) {
            v = ((Short)value).floatValue();
        } else if (value instanceof Integer) {
            v = ((Integer)value).floatValue();
        } else if (value instanceof Long) {
            v = ((Long)value).floatValue();
        } else if (value instanceof Double) {
            v = ((Double)value).floatValue();
        } else if (isPrimitiveValue(value)){
            v = (float) value;
        }  else {
            return DataAccess.OptionalValue.of((Float) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Long values are narrowed by dropping high bits, so 4294967297 gives 1; Float and Double
     * truncate toward zero, so 2.9 gives 2 and -2.9 gives -2, and NaN gives 0. A string such as
     * "2.5" throws NumberFormatException.
     */
    private DataAccess.OptionalValue toInt(Object value) {
        Integer v ;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof String) {
            v = Integer.valueOf((String) value);
        } else if (value instanceof Byte) {
            v = ((Byte) value).intValue();
        } else if (value instanceof Short) {
            v = ((Short) value).intValue();
        } else if (value instanceof Long) {
            v = ((Long) value).intValue();
        } else if (value instanceof Float) {
            v = ((Float) value).intValue();
        } else if (value instanceof Double) {
            v = ((Double) value).intValue();
        } else if (isPrimitiveValue(value)){
            v = (int) value;
        }  else {
            return DataAccess.OptionalValue.of((Integer) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Float and Double truncate toward zero and saturate at the long range, so 1e30 gives
     * Long.MAX_VALUE; a string must be an integer literal or Long.valueOf throws.
     */
    private DataAccess.OptionalValue toLong(Object value) {
        Long v;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof String) {
            v = Long.valueOf((String)value);
        } else if (value instanceof Byte) {
            v = ((Byte)value).longValue();
        } else if (value instanceof Short) {
            v = ((Short)value).longValue();
        } else if (value instanceof Integer) {
            v = ((Integer)value).longValue();
        } else if (value instanceof Float) {
            v = ((Float)value).longValue();
        } else if (value instanceof Double) {
            v = ((Double)value).longValue();
        } else if (isPrimitiveValue(value)){
            v = (long) value;
        }  else {
            return DataAccess.OptionalValue.of((Long) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Integer and Long values wrap on narrowing: 70000 gives 70000 minus 65536, that is 4464; a
     * string outside -32768 to 32767 throws NumberFormatException.
     */
    private DataAccess.OptionalValue toShort(Object value) {
        Short v;
        if (value == null) {
            return DataAccess.OptionalValue.of();
        } else if (value instanceof String) {
            v = Short.valueOf((String) value);
        } else if (value instanceof Byte) {
            v = ((Byte) value).shortValue();
        } else if (value instanceof Integer) {
            v = ((Integer) value).shortValue();
        } else if (value instanceof Long) {
            v = ((Long) value).shortValue();
        } else if (value instanceof Float) {
            v = ((Float) value).shortValue();
        } else if (value instanceof Double) {
            v = ((Double) value).shortValue();
        } else if (isPrimitiveValue(value)){
            v = (short) value;
        }  else {
            return DataAccess.OptionalValue.of((Short) value);
        }
        return DataAccess.OptionalValue.of(v);
    }

    /**
     * Same conversion as getOptionalUuid, but through get, so there is no second try with an "Id"
     * suffix.
     */
    @Override
    public DataAccess.OptionalValue<UUID> getUuid(String key) {
        return get(key).map(value -> {
            if (value == null) {
                return DataAccess.OptionalValue.of();
            }
            return DataAccess.OptionalValue.of(value instanceof UUID ? (UUID) value : UUID.fromString(value instanceof String ? (String) value : value.toString()));
        });
       
    }
 
     

    @Override
    public <E> DataAccess.OptionalValue<List<E>> getList(String key, Class<E> elementType) {
        return get(key).map(value -> toList(elementType, key, value));
    }

    @Override
    public <K, V> DataAccess.OptionalValue<Map<K, V>> getMap(String key, Class<K> keyType, Class<V> valueType) {
        return get(key).map(value -> toMap(keyType, valueType, key, value));
    }

    /**
     * Unlike the other converters, a failure here does not throw: text that is not a valid URL,
     * such as "not a url", makes the URL constructor throw, and the result is an empty value.
     */
    @Override
    public DataAccess.OptionalValue<URL> getUrl(String key) {
        return get(key).map(value -> {
            if (value == null) {
                return DataAccess.OptionalValue.of();
            } else {
                try {
                    if (value instanceof URL) {
                        return DataAccess.OptionalValue.of((URL) value);
                    } else if (value instanceof String) {
                        return DataAccess.OptionalValue.of(new URL((String) value));
                    } else {
                        return DataAccess.OptionalValue.of(new URL(value.toString()));
                    }
                } catch (Exception e) {
                    return DataAccess.OptionalValue.of();
                }
            }
           
        });
        
    }

    /**
     * A Geometry is returned as is; anything else is turned into text and parsed as GeoJSON with
     * GeoTools, so the value's toString must yield GeoJSON text. Parse errors are rethrown
     * unchecked, without a "LoadFrom" log entry.
     */
    @Override
    public DataAccess.OptionalValue<Geometry> getStatus(String key) {
        return get(key).map(value -> {
            if (value == null) {
                return DataAccess.OptionalValue.of();
            } else if (value instanceof Geometry) {
                return DataAccess.OptionalValue.of(((Geometry) value));
            }
            try {
                GeometryJSON geometryJSON = new GeometryJSON();
                StringReader sr = new StringReader(value.toString());
                return DataAccess.OptionalValue.of(geometryJSON.read(sr));
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }

        });

    }

    /**
     * Rewrites the fractional seconds of s as exactly three digits of milliseconds.
     */
    private static String toMilliFraction(String s) {
        // Finds the first colon followed by digits, a dot and fractional digits, keeping the
        // fraction in group 1; appending "00" and keeping the first three characters pads short
        // fractions and cuts long ones, so ".5" becomes ".500" and ".1234567" becomes ".123",
        // truncated rather than rounded. Text without such a fraction is returned unchanged.
        Matcher m = Pattern.compile(":\\d+\\.(\\d+)").matcher(s);
        return m.find() ? s.substring(0, m.start(1)) + (m.group(1) + "00").substring(0, 3) + s.substring(m.end(1)) : s;
    }

    /**
     * Needs a non-null value, because getClass is called on it; the numeric converters call it
     * only after their null check.
     */
    public boolean isPrimitiveValue(Object value){
        Class<?> aClass = value.getClass();
        return aClass.isPrimitive() && !aClass.equals(void.class) && !aClass.equals(boolean.class);
    }
    /**
     * Delegates to toValue, so a value already of type tClass is returned as is and anything else
     * goes through a JSON round trip into tClass.
     */
    @Override
    public <T> DataAccess.OptionalValue<T> get(String key, Class<T> tClass) {
         return (DataAccess.OptionalValue<T> ) get(key).map(value -> toValue(tClass, key, value));
    }

    /**
     * Strings are read with Boolean.valueOf, so only "true", ignoring case, gives true and text
     * such as "yes" or "1" gives false; any other non-Boolean value, for example Integer 1, throws
     * ClassCastException at the final cast.
     */
    @Override
    public DataAccess.OptionalValue<Boolean> getBoolean(String key) {
        return get(key).map(value -> {
            
            if (value == null) {
                return DataAccess.OptionalValue.of();
            } else  {
                if (value.getClass().equals(boolean.class)) {
                    return DataAccess.OptionalValue.of(((boolean) value));
                } else if (value instanceof String){
                    return DataAccess.OptionalValue.of(Boolean.valueOf((String)value) );
                } else {
                    return DataAccess.OptionalValue.of((Boolean)value);
                }
               
            }
        });
    }

    @Override
    public DataAccess.OptionalValue<Date> getDate(String key) {
        return get(key).map(value -> toDate(key, value));
    }

    @Override
    public DataAccess.OptionalValue<Double> getDouble(String key) {
        return get(key).map(value -> toDouble(value));
    }

    @Override
    public DataAccess.OptionalValue<Float> getFloat(String key) {
        return get(key).map(value -> toFloat(value));
    }

    @Override
    public DataAccess.OptionalValue<Integer> getInt(String key) {
        return get(key).map(value -> toInt(value));
    }

    @Override
    public DataAccess.OptionalValue<Long> getLong(String key) {
        return get(key).map(value -> toLong(value));
    }

    /**
     * A value that is not a String is turned into text with toString, so Integer 42 gives "42" and
     * a nested map gives its Map.toString form rather than JSON.
     */
    @Override
    public DataAccess.OptionalValue<String> getString(String key) {
        return get(key).map(value -> {
            if (value == null) {
                return DataAccess.OptionalValue.of();
            }
            return DataAccess.OptionalValue.of(value instanceof String ? (String) value : value.toString() );
        });
    }
    
    @Override
    public DataAccess.OptionalValue<Time> getTime(String key) {
        return get(key).map(value -> toTime(key, value));
    }

    @Override
    public DataAccess.OptionalValue<Timestamp> getTimestamp(String key) {
        // Delegates to toTimestamp, so the string cascade, the UTC patterns and the final throw
        // apply to every timestamp read.
        return get(key).map(value -> toTimestamp(key, value));
    }
}
