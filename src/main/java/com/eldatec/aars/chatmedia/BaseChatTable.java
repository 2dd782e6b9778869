/*
 * Maps BaseChat objects to and from the SQLite table base_chat and registers that schema as
 * baseChats. writeValue pushes the bookkeeping fields and the chat fields into a value sink under
 * short property keys. readValue pulls present values back through the BaseChat setters, and
 * createTables builds the table with an index on sender and send time. The schema reports version
 * 2, the value BaseChat.migrate returns for older stores that already carry the label columns.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;

@ApiImpl(api = EntitySchema.class, name = "baseChats")
public class BaseChatTable extends BaseTable {

    {
        // Property keys differ from BaseChat field names in places: send, read and msg hold
        // sendTime, readTime and message, and syncId lives in the uuid column.
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("fromId", "from_id");
        aliasMap.put("fromLabel", "from_label");
        aliasMap.put("send", "send");
        aliasMap.put("read", "read");
        aliasMap.put("toId", "to_id");
        aliasMap.put("toLabel", "to_label");
        aliasMap.put("msg", "msg");
        aliasMap.put("medium", "medium");

        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("fromId", "fromId");
        descriptionMap.put("fromLabel", "fromLabel");
        descriptionMap.put("send", "send");
        descriptionMap.put("read", "read");
        descriptionMap.put("toId", "toId");
        descriptionMap.put("toLabel", "toLabel");
        descriptionMap.put("msg", "msg");
        descriptionMap.put("medium", "medium");
        descriptionMap.put("said", "said");

        // Marks the medium key as linking to baseChatMedias, the same name that writeValue passes
        // along with the media ids.
        labelMap.put("medium", "baseChatMedias");
    }

    @Override
    public <T> ContentValuesSink writeValue(T instance, ContentValuesSink values) {
        castTo(instance);
        BaseChat chat = (BaseChat) instance;
        values.put("id", chat.id);
        values.put("es", chat.es);
        values.put("sync", chat.sync);
        values.put("syncId", chat.syncId);
        values.put("syncTaskId", chat.syncTaskId);

        values.put("fromId", chat.getFromId());
        values.put("fromLabel", chat.getFromLabel());
        values.put("send", chat.getSendTime());
        values.put("read", chat.getReadTime());
        values.put("toId", chat.getToId());
        values.put("toLabel", chat.getToLabel());
        // getMessage never returns null, so a chat without text is written as an empty string.
        values.put("msg", chat.getMessage());
        // getMediaIds never returns null, so an empty set is written when a chat has no
        // attachments. The extra argument names the baseChatMedias entities that the ids belong
        // to.
        values.put("medium", "baseChatMedias", chat.getMediaIds());
        values.put("said", Boolean.valueOf(chat.isSaid()));
        return values;
    }

    @Override
    public <T> T readValue(T instance, DataAccess values) {
        castTo(instance);
        BaseChat chat = (BaseChat) instance;
        // Only present values are copied, so fields missing from the source keep whatever the
        // instance already held.
        values.getLong("id").ifPresent(id -> chat.id = id);
        values.getInt("es").ifPresent(es -> chat.es = es);
        values.getString("sync").ifPresent(s -> chat.sync = s);
        values.getUuid("syncId").ifPresent(uuid -> chat.syncId = uuid);
        values.getLong("syncTaskId").ifPresent(l -> chat.syncTaskId = l);

        values.getUuid("fromId").ifPresent(chat::setFromId);
        values.getString("fromLabel").ifPresent(chat::setFromLabel);
        values.getTimestamp("send").ifPresent(chat::setSendTime);
        values.getTimestamp("read").ifPresent(chat::setReadTime);
        values.getUuid("toId").ifPresent(chat::setToId);
        values.getString("toLabel").ifPresent(chat::setToLabel);
        values.getString("msg").ifPresent(chat::setMessage);
        // The id list arrives as a collection. setMediaIds keeps it by reference only if it is a
        // Set and otherwise copies it into a HashSet.
        values.getUuidList("medium").ifPresent(chat::setMediaIds);
        values.getBoolean("said").ifPresent(chat::setSaid);
        return instance;
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    /**
     * to_id is NOT NULL, so inserting a chat whose toId is null violates the constraint, while
     * from_id may be empty. uuid is UNIQUE and NOT NULL, as in the media table. The composite
     * index on from_id and send serves queries filtered by sender and ordered by send time.
     */
    @Override
    public void createTables(EntityStore<?> store) {
        // language=SQLite
        store.executeSql(new String[]{"CREATE TABLE base_chat(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,from_id VARCHAR(36),from_label VARCHAR(64),send DATETIME,read DATETIME,to_id VARCHAR(36) NOT NULL,to_label VARCHAR(64),msg TEXT,medium TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_base_chat_from ON base_chat(from_id,send);"});
    }

    @Override
    public String getSchemaName() {
        return "base_chat";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "baseChats";
    }

    @Override
    public String path() {
        return "baseChats";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) BaseChat.class;
    }

    @Override
    public int version() {
        return 2;
    }
}
