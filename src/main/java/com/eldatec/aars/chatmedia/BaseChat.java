/*
 * Holds one chat message between a sender and a recipient, each kept as an id plus a display
 * label. It also holds send and read timestamps, the text, a set of attached media ids and a said
 * flag. BaseChatTable fills and reads instances through the getters and setters and maps them to
 * the base_chat table, and BaseChatDao is attached as the entity listener. The message text also
 * serves as a type marker, which getMessageType turns into a MessageType.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.ColumnLookup;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.LabeledEntity;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "baseChats")
@EntityListeners(BaseChatDao.class)
public class BaseChat extends LabeledEntity {

    public UUID fromId;

    public String fromLabel;

    public Timestamp sendTime;

    public Timestamp readTime;

    public UUID toId;

    public String toLabel;

    public String message;
    public Set<UUID> mediaIds;
    public boolean said;

    /**
     * Reports which schema version the stored data really has. A store at version 1 that already
     * holds a to_label or from_label column is treated as version 2, matching
     * BaseChatTable.version(). Every other case, including version 1 without those columns,
     * returns oldVersion unchanged, and newVersion is never consulted.
     */
    @Override
    public int migrate(EntityStore<? extends Identifiable> old, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            ColumnLookup columns = old.getColumns();
            if (columns.getColumn("to_label") != null || columns.getColumn("from_label") != null)
                return 2;
        }

        return oldVersion;
    }

    /**
     * Matches the whole message text against fixed marker strings. getMessage turns null into an
     * empty string, so the switch never sees null. Any text that is not exactly one of the three
     * markers, including ordinary chat text, yields TEXT.
     */
    public MessageType getMessageType() {
        switch (getMessage()) {
            case "MSG_TYPE_AUDIO":
                return MessageType.AUDIO;
            case "MSG_TYPE_VODIC":
                return MessageType.VIDEO;
            case "MSG_TYPE_IMAGE":
                return MessageType.IMAGE;
            default:
                break;
        }
        return MessageType.TEXT;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public void setReadTime(Timestamp readTime) {
        this.readTime = readTime;
    }

    /**
     * A Set argument is stored by reference, so later changes made by the caller show through
     * here. Any other collection is copied into a new HashSet, which drops duplicates. Null leaves
     * the field null until getMediaIds replaces it.
     */
    public void setMediaIds(Collection<UUID> mediaIds) {
        if (mediaIds instanceof Set)
            this.mediaIds = (Set<UUID>) mediaIds;
        else
            this.mediaIds = mediaIds != null ? new HashSet<>(mediaIds) : null;
    }

    public void setFromId(UUID fromId) {
        this.fromId = fromId;
    }

    public void setSaid(boolean said) {
        this.said = said;
    }

    public UUID getFromId() {
        return fromId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSendTime(Timestamp sendTime) {
        this.sendTime = sendTime;
    }

    public void setToId(UUID toId) {
        this.toId = toId;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public void setToLabel(String toLabel) {
        this.toLabel = toLabel;
    }

    /**
     * Creates and stores an empty set on first access when none is set, so callers and
     * BaseChatTable.writeValue never receive null.
     */
    public Set<UUID> getMediaIds() {
        if (mediaIds == null) {
            mediaIds = new HashSet<>();
        }
        return mediaIds;
    }

    /**
     * Null is returned as an empty string, so writeValue stores an empty message for a chat
     * without text.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public Timestamp getReadTime() {
        return readTime;
    }

    public boolean isSaid() {
        return said;
    }

    public Timestamp getSendTime() {
        return sendTime;
    }

    public UUID getToId() {
        return toId;
    }

    public String getToLabel() {
        return toLabel;
    }

    @Override
    public String toString() {
        // Uses the short keys send, read and msg that BaseChatTable uses; mediaIds and said are
        // not printed.
        return "BaseChat{" +
                "fromId=" + fromId +
                ", fromLabel='" + fromLabel + '\'' +
                ", send=" + sendTime +
                ", toId=" + toId +
                ", toLabel='" + toLabel + '\'' +
                ", read=" + readTime +
                ", msg='" + message + '\'' +
                '}';
    }
}
