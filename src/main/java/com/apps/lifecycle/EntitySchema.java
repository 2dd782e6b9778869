/*
 * Describes one entity table: its name, id, Java type, row reading and writing, table creation,
 * the server name mappings and the scripts run between versions, with version giving the current
 * one.
 */
package com.apps.lifecycle;

public interface EntitySchema {
    String name();
    String id();
    <T> Class<T> type();
    <T> T readValue(T value, DataAccess data);
    <T> ContentValuesSink writeValue(T value, ContentValuesSink values);
    void createTables(EntityStore<?> store);
    String path();
    String getAuthority();
    int version();

    String lookupColumn(String key);
    String mapFieldName(String key);
    String getAssociationName(String key);

    String getSchemaName();

    /**
     * Called with the stored and the current version when they differ.
     */
    void runUpgradeScripts(EntityStore<?> store, int oldVersion, int newVersion);
    void runDowngradeScripts(EntityStore<?> store, int oldVersion, int newVersion);
}
