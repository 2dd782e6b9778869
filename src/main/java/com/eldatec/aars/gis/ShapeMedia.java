/*
 * Entity for a media item tied to a point, with path, caption, name, URL and note fields. Every
 * initialization hook except the keyed one routes to the inherited initializeWithTimestamp and
 * returns this, so whichever of those hooks the framework calls, the item ends up
 * timestamp-initialized. initializeFromWithKeys and attach run the inherited keyed setup instead.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DefaultedEntity;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledEntity;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.UserEntity;

import java.net.URL;

@EntityTable(name = "shapeMedias")
public class ShapeMedia extends UserEntity {
    public String path;
    public String caption;
    public String name;
    public URL url;
    public Point geometry;
    public String note;

    /**
     * Like the other hooks below, this calls super.initializeWithTimestamp directly and returns
     * this instance under the hook's declared type.
     */
    @Override
    public EntityBase initialize(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public RemoteEntity initializeCommon(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authInfo) {
        super.initializeFromWithKeys(context, authInfo);
        return this;
    }

    @Override
    public LabeledEntity initializeWithUuid(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public DefaultedEntity initializeWithDefaults(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    /**
     * Has the same effect as initializeFromWithKeys but returns ShapeMedia, so callers can chain
     * setters without a cast.
     */
    public ShapeMedia attach(ApiImplContext context, AuthRequestInfo authInfo) {
        super.initializeFromWithKeys(context, authInfo);
        return this;
    }

    /**
     * The other hooks call super.initializeWithTimestamp directly, not this override, so changing
     * this method does not change them.
     */
    @Override
    public UserEntity initializeWithTimestamp(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    public URL getUrl() {
        return this.url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getName() {
        return this.name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
