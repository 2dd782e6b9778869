/*
 * Partial ContentValuesSink that translates keys before they are stored; subclasses call filter on
 * each key and skip those that come back null.
 */
package com.apps.lifecycle;

import java.util.Set;

public  abstract class FilteredContentValues implements ContentValuesSink{
    public final Set<String> allowedKeys;
    public  StringMapper mapper;

    public FilteredContentValues(){
        this.allowedKeys = null;
        this.mapper = (x)->x;
    }
    public FilteredContentValues(StringMapper mapper){
        this.allowedKeys = null;
        this.mapper = (mapper != null) ? mapper: (x)->x;
    }

    public FilteredContentValues(StringMapper mapper, Set<String> allowedKeys){
        this.allowedKeys = allowedKeys;
        this.mapper = (mapper != null) ? mapper: (x)->x;
    }

    /**
     * Example: with allowedKeys {"name"} and an upper-casing mapper, "name" gives "NAME" and "age"
     * gives null; with no set, every key is mapped. Each constructor turns a null mapper into the
     * identity.
     */
    public String filter(String key) {
        return (allowedKeys == null || allowedKeys.contains(key)) ? mapper.map(key) : null;
    }
}
