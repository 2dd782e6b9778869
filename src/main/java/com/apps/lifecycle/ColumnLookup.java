/*
 * Finds a column by name; EntityStore.getColumns returns one.
 */
package com.apps.lifecycle;

public interface ColumnLookup {
    Column getColumn(String name);
}
