/*
 * Describes the "auths" table that holds AuthInfo rows. It maps property names to column names,
 * copies values between AuthInfo and DataAccess or ContentValuesSink, and supplies the SQL that
 * creates the table and its indexes. readValue sets only the fields whose values are present,
 * while writeValue puts every field, nulls included.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.SessionAction;

@MenuButtonInfo(api = EntitySchema.class,name = "auths")
public class AuthTable extends BaseSyncService {
    /**
     * Keys are property names and values are column names; most match, while actionTime,
     * updateTime and statusTime map to snake_case columns.
     */
    public AuthTable() {
        aliasMap.put("id","id");
        aliasMap.put("es","es");
        aliasMap.put("username","username");
        aliasMap.put("password","password");
        aliasMap.put("token","token");
        aliasMap.put("remember","remember");
        aliasMap.put("action","action");
        aliasMap.put("actionTime","action_time");
        aliasMap.put("updateTime","update_time");
        aliasMap.put("signature","signature");
        aliasMap.put("signatory","signatory");
        aliasMap.put("authorities","authorities");
        aliasMap.put("resources","resources");
        aliasMap.put("details","details");
        aliasMap.put("websites","websites");
        aliasMap.put("website","website");
        aliasMap.put("status","status");
        aliasMap.put("statusTime","status_time");
        aliasMap.put("error","error");
    }

    @Override
    public <T> T readValue(T value, DataAccess dataAccess) {
        castTo(value);
        AuthInfo auth = (AuthInfo) value;
        dataAccess.getLong("id").ifPresent(v-> auth.id = v);
        dataAccess.getInt("es").ifPresent(v-> auth.es = v);
        dataAccess.getString("username").ifPresent(auth::setUsername);
        dataAccess.getString("password").ifPresent(auth::setPassword);
        dataAccess.getBoolean("token").ifPresent(auth:: setToken);
        dataAccess.getBoolean("remember").ifPresent(auth:: setRemember);
        dataAccess.getEnum("action", SessionAction.class).ifPresent(auth:: setAction);
        dataAccess.getLong("actionTime").ifPresent(auth:: setActionTime);
        dataAccess.getLong("updateTime").ifPresent(auth:: setUpdateTime);
        dataAccess.getUuid("signature").ifPresent(auth::setSignature);
        dataAccess.getString("signatory").ifPresent(auth:: setSignatory);
        // Lists and maps are read from columns declared as TEXT in createTables.
        dataAccess.getList("authorities",String.class).ifPresent(auth::setAuthorities);
        dataAccess.getList("resources",String.class).ifPresent(auth::setResources);
        dataAccess.getMap("details",String.class,Object.class).ifPresent(auth::setDetails);
        dataAccess.getMap("websites",String.class,String.class).ifPresent(auth::setWebsites);
        dataAccess.getString("website").ifPresent(auth:: setWebsite);
        dataAccess.getEnum("status", AuthState.class).ifPresent(auth:: setStatus);
        dataAccess.getLong("statusTime").ifPresent(auth:: setStatusTime);
        dataAccess.getEnum("error", ErrorCode.class).ifPresent(auth:: setError);
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink contentValues) {
        // All nineteen properties are written under their property names, including id and any
        // null values.
        castTo(value);
        AuthInfo auth = (AuthInfo) value;
        contentValues.put("id", auth.id);
        contentValues.put("es", auth.es);
        contentValues.put("username", auth.getUsername());
        contentValues.put("password", auth.getPassword());
        contentValues.put("token", auth.getToken());
        contentValues.put("remember", auth.getRemember());
        contentValues.put("action", auth.getAction());
        contentValues.put("actionTime", auth.getActionTime());
        contentValues.put("updateTime", auth.getUpdateTime());
        contentValues.put("signature", auth.getSignature());
        contentValues.put("signatory", auth.getSignatory());
        contentValues.put("authorities", auth.getAuthorities());
        contentValues.put("resources", auth.getResources());
        contentValues.put("details", auth.getDetails());
        contentValues.put("websites", auth.getWebsites());
        contentValues.put("website", auth.getWebsite());
        contentValues.put("status", auth.getStatus());
        contentValues.put("statusTime", auth.getStatusTime());
        contentValues.put("error", auth.getError());
        return contentValues;
    }

    @Override
    public String getAuthority() {
        return null;
    }

    @Override
    public void createTables(EntityStore<?> database) {
        database.executeSql(new String[]{
                "CREATE TABLE auths(id INTEGER PRIMARY KEY,es INTEGER,username VARCHAR(32),password VARCHAR(64),token BOOLEAN NOT NULL,remember BOOLEAN NOT NULL,action VARCHAR(32) NOT NULL,action_time INTEGER NOT NULL,update_time INTEGER NOT NULL,signature VARCHAR(36),signatory VARCHAR(64),authorities TEXT,resources TEXT,details TEXT,websites TEXT,website TEXT,status VARCHAR(32) NOT NULL,status_time INTEGER NOT NULL,error VARCHAR(32) NOT NULL);",
                "CREATE UNIQUE INDEX IF NOT EXISTS idx_auth_username_token ON auths(username,token);",
                "CREATE INDEX IF NOT EXISTS idx_auth_username ON auths(username);"
        });
    }

    @Override
    public int version() {
        return 2;
    }

    @Override
    public String getSchemaName() {
        return "auths";
    }

    @Override
    public String id() {
        return "id";
    }

    /**
     * Unchecked cast: callers receive AuthInfo.class as whatever Class type they ask for.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) AuthInfo.class;
    }

    @Override
    public String name() {
        return "auths";
    }

    @Override
    public String path() {
        return "auths";
    }
}
