/*
 * Holds one photo record stored in the baseHumanPhotos table: its owner, caption, description,
 * time, position, URL, file path and label. Its fields are public, so the accessors are only a
 * convenience and guard no state.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;

import java.net.URL;
import java.sql.Timestamp;
import java.util.UUID;

@EntityTable(name = "baseHumanPhotos")
public class BaseHumanPhoto
        extends RemoteEntity {

    public UUID ownerId;
    public String caption,description;
    public Timestamp timestamp;
    /**
     * No accessor is shown for position, so it is set and read through the public field.
     */
    public Point position;
    public URL url;
    public String photoPath, label;

    public URL getUrl() {
        return this.url;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }


    public void setUrl(URL url) {
        this.url = url;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setOwnerId(UUID ownerId) { this.ownerId = ownerId; }

    public Timestamp getTimestamp() {
        return this.timestamp;
    }

    /**
     * Stores into label. No getter is shown for label or photoPath, so these are read through
     * the public fields.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getCaption() {
        return caption;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public UUID getOwnerId() { return this.ownerId; }

    public String getDescription() {
        return description;
    }
}
