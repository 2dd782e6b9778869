/*
 * Typed access to stored entities by row id, query or column value, plus raw SQL statements for
 * migrations; insert returns the new row id, which callers put back on the entity with setId.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.util.Iterator;

public interface EntityStore<T extends Identifiable> {
    T get(long id);
    void removeById(long id);
    void setUri(Uri newUri);
    int delete(Query.Condition query);
    int executeSql(String[] sqls);
    Uri uriFor(String entity);
    long insert(T value);
    void update(T value, String... names);
    EntitySchema getSchema();
    ColumnLookup getColumns();
    void markDeleted(long id);
    Iterator<T> get(Query where);
    Uri getBaseUri();
    Class<T> type();
    T findBy(String idColumn, Object connectionKey);
    T newEntity();
}
