/*
 * Service- and table-addressed data access. Tables can be queried into a ResultSource, records
 * created with post, updated by key with patch or put, and deleted by key. A record's named stream
 * can be read or written: the long-returning get writes it through an HttpClient.BodyWriter, and
 * the generic get returns it as the requested class. register takes an HttpClient.
 */
package com.apps.lifecycle;

import java.io.File;
import java.util.Map;

public interface DataStore {
    void register(HttpClient client);

    ResultSource getAssociation(String service, String table, String name, String filename, Query query);
    ResultSource get(String service, String table, Query query);
    DataAccess post(String service, String table, Map<String,Object> values);

    long get(String service, String table, String key, String name, HttpClient.BodyWriter writer);
    DataAccess patch(String service, String table, String key, Map<String,Object> values);
    DataAccess put(String service, String table, String key, Map<String,Object> values);
    <T> T get(String service, String table, String key, String streamName, Class<T> clazz);
    void put(String service, String table, String key, String name, File payload);
    void delete(String service, String table, String key);
}
