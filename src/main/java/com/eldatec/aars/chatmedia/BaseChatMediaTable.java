/*
 * Maps BaseChatMedia objects to and from the SQLite table base_chat_media and registers that
 * schema under the name baseChatMedias. writeValue and readValue move each field through a
 * key-value container using the property keys declared in the initializer, and aliasMap links each
 * key to its column. createTables builds the table and a datetime index for version 1 of the
 * schema.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;

@ApiImpl(api = EntitySchema.class, name = "baseChatMedias")
public class BaseChatMediaTable extends BaseTable {

    {
        // Property keys map to column names. Most are identical, but syncId is stored in the uuid
        // column and syncTaskId in sync_task_id. writeValue and readValue use these same key
        // names.
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("ext", "ext");
        aliasMap.put("data", "data");
        aliasMap.put("datetime", "datetime");

        // A second set of names for the same keys, in which sync becomes lastModifiedDate and
        // syncId becomes id; id and syncTaskId have no entry here.
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("ext", "ext");
        descriptionMap.put("data", "data");
        descriptionMap.put("datetime", "datetime");
    }

    @Override
    public <T> ContentValuesSink writeValue(T instance, ContentValuesSink values) {
        castTo(instance);
        BaseChatMedia chatMedia = (BaseChatMedia) instance;
        // The five bookkeeping fields inherited from the base entity go first, then the media
        // fields through their getters.
        values.put("id", chatMedia.id);
        values.put("es", chatMedia.es);
        values.put("sync", chatMedia.sync);
        values.put("syncId", chatMedia.syncId);
        values.put("syncTaskId", chatMedia.syncTaskId);

        values.put("ext", chatMedia.getExt());
        values.put("data", chatMedia.getData());
        values.put("datetime", chatMedia.getDatetime());

        return values;
    }

    @Override
    public <T> T readValue(T instance, DataAccess values) {
        castTo(instance);
        BaseChatMedia chatMedia = (BaseChatMedia) instance;
        // Each getter yields an optional value, and only keys that are present overwrite the
        // instance, so missing columns leave existing field values untouched.
        values.getLong("id").ifPresent(id -> chatMedia.id = id);
        values.getInt("es").ifPresent(es -> chatMedia.es = es);
        values.getString("sync").ifPresent(s -> chatMedia.sync = s);
        values.getUuid("syncId").ifPresent(uuid -> chatMedia.syncId = uuid);
        values.getLong("syncTaskId").ifPresent(l -> chatMedia.syncTaskId = l);

        values.getString("ext").ifPresent(chatMedia::setExt);
        values.getUrl("data").ifPresent(chatMedia::setData);
        values.getTimestamp("datetime").ifPresent(chatMedia::setDatetime);

        return instance;
    }

    /**
     * syncId, stored in the uuid column, is the key this schema reports as its authority.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    /**
     * The uuid column is UNIQUE and NOT NULL, so every stored media row needs a syncId and no two
     * rows may share one. The index covers lookups and ordering by datetime.
     */
    @Override
    public void createTables(EntityStore<?> store) {
        // language=SQLite
        store.executeSql(new String[]{"CREATE TABLE base_chat_media(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,ext VARCHAR(8),data TEXT,datetime DATETIME);",
                "CREATE INDEX IF NOT EXISTS idx_base_chat_media_datetime ON base_chat_media(datetime);"
        });
    }

    @Override
    public String getSchemaName() {
        return "base_chat_media";
    }

    @Override
    public String id() {
        return "id";
    }

    /**
     * name and path both return baseChatMedias. The same string appears in the ApiImpl annotation,
     * in the EntityTable annotation on BaseChatMedia and as the medium label in BaseChatTable.
     */
    @Override
    public String name() {
        return "baseChatMedias";
    }

    @Override
    public String path() {
        return "baseChatMedias";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) BaseChatMedia.class;
    }

    @Override
    public int version() {
        return 1;
    }
}
