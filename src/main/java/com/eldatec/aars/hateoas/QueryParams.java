/*
 * Collects typed key/value pairs for a request about a resource identified by a base URI and a
 * UUID. Non-file values go into one map and local file URLs into another. Every put except the
 * file case first passes its key through filter, which applies an optional allow-list and then the
 * inherited mapping; a null or empty result drops the pair. References to other entities become
 * URI strings under the base URI before storage. Null values can be stored, and clear later
 * removes them.
 */
package com.eldatec.aars.hateoas;

import android.net.Uri;

import com.apps.lifecycle.FilteredContentValues;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.StringMapper;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class QueryParams
        extends FilteredContentValues
{
    /**
     * Null means there is no allow-list; otherwise only keys in this set pass filter.
     */
    public final Set<String> allowedKeys2;
    /**
     * Has its query string removed in the constructor, so appended entity paths never carry the
     * original parameters.
     */
    public final Uri baseUri;
    public final UUID id;
    public final Map<String, Object> values;
    /**
     * Local file URLs, keyed by the raw name as passed in.
     */
    public final Map<String, URL> files;

    /**
     * The allow-list is checked on the name as passed in, before super.filter maps it. With
     * allowedKeys2 = {name}, "name" goes on to super.filter, while "age" yields null, and every
     * put treats null as dropped.
     */
    @Override
    public String filter(String parameter)
    {
        return (allowedKeys2 == null || allowedKeys2.contains(parameter)) ? super.filter(parameter) : null;
    }

    /**
     * Removes only entries whose value is null, such as those left by putting a null reference.
     * Non-null values and the files map are untouched.
     */
    @Override
    public void clear()
    {
        // Removal goes through the iterator because removing through the map during iteration
        // would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> v = it.next();
            if (v.getValue() == null) {
                it.remove();
            }
        }
    }

    /**
     * Text form of the UUID given at construction.
     */
    public String getId()
    {
        return id.toString();
    }

    public Map<String, URL> getFiles()
    {
        return files;
    }

    public Map<String, Object> getValues()
    {
        return values;
    }

    /**
     * allowedKeys2 is copied into a new HashSet, and a null or empty collection means every key is
     * accepted.
     */
    public QueryParams(String baseUri, UUID id, StringMapper mapper, Collection<String> allowedKeys2)
    {
        super(mapper);
        this.baseUri = Uri.parse(baseUri).buildUpon().clearQuery().build();
        this.id = id;
        values = new HashMap<>();
        files = new HashMap<>();
        this.allowedKeys2 = allowedKeys2 == null || allowedKeys2.size() == 0 ? null : new HashSet<>(allowedKeys2);
    }

    @Override
    public void put(String key, Geometry value)
    {
        // This pattern repeats in each typed put: map the key, then store only if it survived
        // filtering and is non-empty. The value itself may be null.
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Boolean value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    public void put(String key, Byte value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Double value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public <T extends Enum<T>> void put(String key, T value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Float value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Integer value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Long value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Object value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    public void put(String key, Short value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, String value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, String type, Collection<UUID> value)
    {
        List<String> result = null;
        if (value != null) {
            result = new ArrayList<>();
            for (UUID v : value) {
                if (v != null) {
                    result.add(Uri.withAppendedPath(baseUri, type + "/" + v).toString());
                }
            }
        }
        // Resolves to the Collection overload, so the list of URI strings goes through the same
        // key filter.
        put(key, result);
    }

    @Override
    public void put(String key, String type, UUID value)
    {
        // A null UUID is stored as a null String, which clear later removes. Otherwise the value
        // is the same baseUri/type/uuid string as in the collection variant.
        put(key, value == null ? null : Uri.withAppendedPath(baseUri, type + "/" + value).toString());
    }

    /**
     * value must be non-null because its protocol is read first. The scheme match ignores case, so
     * a FILE URL also counts as local.
     */
    @Override
    public void put(String key, URL value)
    {
        // local files are kept apart and bypass the key filter
        if ("file".equalsIgnoreCase(value.getProtocol())) {
            files.put(key, value);
        } else {
            key = filter(key);
            if (key != null && !key.isEmpty())
                values.put(key, value);
        }
    }

    @Override
    public void put(String key, Date value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Time value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, Timestamp value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public <E> void put(String key, Collection<E> value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public <K, V> void put(String key, Map<K, V> value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    @Override
    public void put(String key, UUID value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }

    /**
     * The array is stored by reference, so later changes to it show up in values.
     */
    public void put(String key, byte[] value)
    {
        key = filter(key);
        if (key != null && !key.isEmpty())
            values.put(key, value);
    }
}
