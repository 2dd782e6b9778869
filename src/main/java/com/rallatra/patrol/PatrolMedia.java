/*
 * Holds one media item of the patrolMedias table, tied to the user through UserEntity and offered
 * to syncing through ValuedSyncItem, whose value is the item's point geometry. The accessors are
 * plain, apart from the two initialisers and getCode.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;
import com.apps.lifecycle.ValuedSyncItem;

import java.net.URL;

@EntityTable(name = "patrolMedias")
public class PatrolMedia extends UserEntity implements ValuedSyncItem {
    public String label;
    public Point geometry;

    public String remotePath;
    public String localPath;

    public String note;
    public URL url;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        return this;
    }

    @Override
    public Geometry getValues() {
        return geometry;
    }

    /**
     * Same initialisation as initializeFromWithKeys but typed as PatrolMedia, so it can be chained
     * on a new item.
     */
    public PatrolMedia bindTo(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        return this;
    }

    public URL getUrl() {
        return url;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** The media type code (upper-cased file extension, e.g. "JPG") kept in remotePath. */
    public String getCode() {
        // Reads the same field as getRemotePath, so setRemotePath changes both results.
        return remotePath;
    }
}
