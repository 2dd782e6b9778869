/*
 * Maps AuthWebsite objects to the auth_website SQL table. The constructor registers
 * property-to-column aliases, and createTables defines the schema and its indexes. readValue and
 * writeValue copy each property between an AuthWebsite and a row, using the property keys. Both
 * copy methods must list the same keys: a key present in only one of them would be written but
 * never read back, or read but never written.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(
        name = "authWebsites",
        api = EntitySchema.class
)
public class AuthWebsiteTable extends BaseSyncService {

    /**
     * Property keys equal their column names except statusTime, which is stored in status_time;
     * any new column needs an entry here.
     */
    public AuthWebsiteTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es","es");
        aliasMap.put("auth", "auth");
        aliasMap.put("username", "username");
        aliasMap.put("url", "url");
        aliasMap.put("label", "label");
        aliasMap.put("action","action");
        aliasMap.put("signature","signature");
        aliasMap.put("signatory","signatory");
        aliasMap.put("authorities","authorities");
        aliasMap.put("resources","resources");
        aliasMap.put("details","details");
        aliasMap.put("status","status");
        aliasMap.put("statusTime","status_time");
        aliasMap.put("error","error");
    }

    @Override
    public int version() {
        return 2;
    }

    @Override
    public String getSchemaName() {
        return "auth_website";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> session) {
        // The unique index on (username, url) makes the database reject a second row with the same
        // pair, so there is one website row per username and url; the username index covers
        // lookups by username alone.
        session.executeSql(new String[]{
                "CREATE TABLE auth_website(" +
                        "id INTEGER PRIMARY KEY," +
                        "es INTEGER," +
                        "auth VARCHAR(36) NOT NULL," +
                        "username VARCHAR(32) NOT NULL," +
                        "url TEXT NOT NULL," +
                        "label TEXT," +
                        "action VARCHAR(32) NOT NULL," +
                        "signature VARCHAR(36)," +
                        "signatory VARCHAR(64)," +
                        "authorities TEXT," +
                        "resources TEXT," +
                        "details TEXT," +
                        "status VARCHAR(32) NOT NULL," +
                        "status_time INTEGER NOT NULL," +
                        "error VARCHAR(32) NOT NULL);",
                "CREATE UNIQUE INDEX IF NOT EXISTS idx_auth_website_username_url ON auth_website(username,url);",
                "CREATE INDEX IF NOT EXISTS idx_auth_website_username ON auth_website(username);"
        });
    }

    /**
     * Returns null here, whereas the security tables return the syncId key; auth_website has no
     * uuid column.
     */
    @Override
    public String getAuthority() {
        return null;
    }

    @Override
    public <T> T readValue(T instance, DataAccess cursor) {
        castTo(instance);
        AuthWebsite website = (AuthWebsite) instance;
        cursor.getLong("id").accept(a-> website.id = a);
        cursor.getInt("es").accept(a-> website.es = a);
        cursor.getUuid("auth").accept(website::setUuid);
        cursor.getString("username").accept(website::setUsername);
        cursor.getString("url").accept(website::setPath);
        cursor.getString("label").accept(website::setDescription);
        cursor.getEnum("action", SessionAction.class).accept(website::setAuthType);
        cursor.getUuid("signature").accept(website::setWebsiteId);
        cursor.getString("signatory").accept(website::setWebsite);
        // The authorities column feeds setResources and the resources column feeds setAuthorities.
        // writeValue swaps them the same way, so a round trip keeps each value on its own
        // property; change both methods together.
        cursor.getList("authorities", String.class).accept(website::setResources);
        cursor.getList("resources", String.class).accept(website::setAuthorities);
        cursor.getMap("details", String.class, Object.class).accept(website::setAttributes);
        cursor.getEnum("status", AuthState.class).accept(website::setScope);
        // The statusTime key, stored in the status_time column, carries the website's version
        // value.
        cursor.getLong("statusTime").accept(website::setVersion);
        cursor.getEnum("error", ErrorCode.class).accept(website::setError);
        return instance;
    }

    @Override
    public <T> ContentValuesSink writeValue(T instance, ContentValuesSink cv) {
        castTo(instance);
        AuthWebsite website = (AuthWebsite) instance;
        // Keys are the aliasMap property names, not column names, and match those read in
        // readValue.
        cv.put("id", website.id);
        cv.put("es", website.es);
        cv.put("auth", website.getUuid());
        cv.put("username", website.getUsername());
        cv.put("url", website.getPath());
        cv.put("label", website.description);
        cv.put("action", website.getAuthType());
        cv.put("signature", website.getWebsiteId());
        cv.put("signatory", website.getWebsite());
        cv.put("authorities", website.getResources());
        cv.put("resources", website.getAuthorities());
        cv.put("details", website.getAttributes());
        cv.put("status", website.getScope());
        cv.put("statusTime", website.getVersion());
        cv.put("error", website.getError());
        return cv;
    }

    /**
     * name and path both return the MenuButtonInfo name, authWebsites.
     */
    @Override
    public String name() {
        return "authWebsites";
    }

    @Override
    public String path() {
        return "authWebsites";
    }

    /**
     * The unchecked cast lets callers bind T to any type, but the returned class is always
     * AuthWebsite.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) AuthWebsite.class;
    }
}
