/*
 * Maps TrainingQuestion objects to and from rows of the training_question table and creates that
 * table. The constructor fills aliasMap, pairing each property key with a column, and
 * descriptionMap, pairing keys with alternate names. readValue and writeValue move every field
 * under the same keys. Question data goes through the object's setters and getters, and the shared
 * sync fields through direct field access.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * Registers the schema under trainingQuestions, the same name that name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "trainingQuestions")
public class TrainingQuestionTable extends PatrolTaskBase {

    /**
     * Only syncId, syncTaskId and the three assign-to keys differ from their columns (uuid,
     * sync_task_id, assign_to, assign_to_path, assign_to_label). The id key has an alias but no
     * description entry, while sync is described as lastModifiedDate and syncId as id.
     */
    public TrainingQuestionTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("shared", "shared");
        aliasMap.put("assignTo", "assign_to");
        aliasMap.put("assignToPath", "assign_to_path");
        aliasMap.put("assignToLabel", "assign_to_label");
        aliasMap.put("signatory", "signatory");
        aliasMap.put("signature", "signature");
        aliasMap.put("timestamp", "timestamp");
        aliasMap.put("label", "label");
        aliasMap.put("content", "content");
        aliasMap.put("level", "level");
        aliasMap.put("options", "options");
        aliasMap.put("answer", "answer");
        aliasMap.put("times", "times");
        aliasMap.put("rights", "rights");
        aliasMap.put("comments", "comments");

        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("signatory", "signatory");
        descriptionMap.put("signature", "signature");
        descriptionMap.put("timestamp", "timestamp");
        descriptionMap.put("label", "label");
        descriptionMap.put("content", "content");
        descriptionMap.put("level", "level");
        descriptionMap.put("options", "options");
        descriptionMap.put("answer", "answer");
        descriptionMap.put("times", "times");
        descriptionMap.put("rights", "rights");
        descriptionMap.put("comments", "comments");
    }

    @Override
    public <T> T readValue(T o, DataAccess si) {
        castTo(o);
        TrainingQuestion po = (TrainingQuestion) o;
        si.getLong("id").accept((val) -> po.id = val);
        si.getInt("es").accept((val) -> po.es = val);
        si.getString("sync").accept((val) -> po.sync = val);
        si.getUuid("syncId").accept((val) -> po.syncId = val);
        si.getLong("syncTaskId").accept((val) -> po.syncTaskId = val);
        si.getBoolean("enabled").accept((val) -> po.enabled = val);
        si.getBoolean("deleted").accept((val) -> po.deleted = val);
        si.getBoolean("shared").accept((val) -> po.shared = val);
        si.getUuid("assignTo").accept((val) -> po.assignTo = val);
        si.getString("assignToPath").accept((val) -> po.assignToPath = val);
        si.getString("assignToLabel").accept((val) -> po.assignToLabel = val);
        si.getString("signatory").accept((val) -> po.signatory = val);
        si.getUuid("signature").accept((val) -> po.signature = val);
        si.getTimestamp("timestamp").accept((val) -> po.timestamp = val);
        si.getString("label").accept((val) -> po.setLabel(val));
        si.getString("content").accept((val) -> po.setContent(val));
        si.getInt("level").accept((val) -> po.setLevel(val));
        si.getString("options").accept((val) -> po.setOptions(val));
        si.getString("answer").accept((val) -> po.setAnswer(val));
        si.getInt("times").accept((val) -> po.setTimes(val));
        si.getInt("rights").accept((val) -> po.setRights(val));
        si.getString("comments").accept((val) -> po.comments = val);

        return o;
    }

    @Override
    public <T> ContentValuesSink writeValue(T o, ContentValuesSink si) {
        castTo(o);
        TrainingQuestion po = (TrainingQuestion) o;
        si.put("id", po.id);
        si.put("es", po.es);
        si.put("sync", po.sync);
        si.put("syncId", po.syncId);
        si.put("syncTaskId", po.syncTaskId);
        si.put("enabled", po.enabled);
        si.put("deleted", po.deleted);
        si.put("shared", po.shared);
        si.put("assignTo", po.assignTo);
        si.put("assignToPath", po.assignToPath);
        si.put("assignToLabel", po.assignToLabel);
        si.put("signatory", po.signatory);
        si.put("signature", po.signature);
        si.put("timestamp", po.timestamp);
        si.put("label", po.getLabel());
        si.put("content", po.getContent());
        si.put("level", po.getLevel());
        si.put("options", po.getOptions());
        si.put("answer", po.getAnswer());
        si.put("times", po.getTimes());
        si.put("rights", po.getRights());
        si.put("comments", po.comments);

        return si;
    }

    /**
     * syncId, the authority key, resolves through aliasMap to the uuid column, which is declared
     * UNIQUE NOT NULL.
     */
    @Override
    public String getAuthority() { return "syncId"; }

    @Override
    public void createTables(EntityStore<?> api) {
        // Two statements run in order: the table, then an index on timestamp guarded by IF NOT
        // EXISTS; the CREATE TABLE itself has no such guard. label, content, level, options,
        // answer and timestamp are NOT NULL, so a question missing any of them cannot be inserted,
        // whereas times, rights and comments may be null.
        api.executeSql(new String[]{"CREATE TABLE training_question("
                        + "id INTEGER PRIMARY KEY,"
                        + "es INTEGER,"
                        + "sync TEXT,"
                        + "uuid VARCHAR(36) UNIQUE NOT NULL," // syncId
                        + "sync_task_id INTEGER,"
                        + "enabled BOOLEAN NOT NULL,"
                        + "deleted BOOLEAN NOT NULL,"
                        + "shared BOOLEAN,"
                        + "assign_to VARCHAR(36),"
                        + "assign_to_path VARCHAR(64),"
                        + "assign_to_label TEXT,"
                        + "signatory VARCHAR(64),"
                        + "signature VARCHAR(36),"
                        + "timestamp DATETIME NOT NULL,"
                        + "label VARCHAR(64) NOT NULL,"
                        + "content TEXT NOT NULL,"
                        + "level INTEGER NOT NULL,"
                        + "options TEXT NOT NULL,"
                        + "answer TEXT NOT NULL,"
                        + "times INTEGER,"
                        + "rights INTEGER,"
                        + "comments TEXT"
                        + ");",
                "CREATE INDEX IF NOT EXISTS idx_training_question_timestamp"
                        + " ON training_question(timestamp);"
        });
    }

    /**
     * Must equal the table name used in both statements of createTables.
     */
    @Override
    public String getSchemaName() { return "training_question"; }

    @Override
    public String id() { return "id"; }

    @Override
    public String name() { return "trainingQuestions"; }

    @Override
    public String path() { return "trainingQuestions"; }

    /**
     * Returns TrainingQuestion.class, the type readValue and writeValue cast their argument to,
     * whatever T the caller binds.
     */
    @Override
    public <T> Class<T> type() { return (Class<T>) TrainingQuestion.class; }

    @Override
    public int version() { return 1; }

}
