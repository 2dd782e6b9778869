package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.UserEntity;

import org.locationtech.jts.geom.Point;

import java.net.URL;

/**
 * A work medium (photo, video, audio) stored in work_media and synced on the workMedias path
 * (WorkMediaSchema). data is the file URL; ext is the format (file extension without the dot);
 * mediaType is the first part of the MIME type ("image", "video", "audio").
 */
@EntityTable(name = "workMedias")
public class MediaFile extends UserEntity implements LabeledSyncItem {
    public String label;
    public String name;
    public String ext;
    public URL data;
    public Point theGeom;
    public String comments;
    public String mediaType;
    /** Local file path of a medium picked on this device; not stored. */
    public transient String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public URL getData() {
        return data;
    }

    public void setData(URL data) {
        this.data = data;
    }

    public URL getUrl() {
        return data;
    }

    public void setUrl(URL url) {
        this.data = url;
    }

    /**
     * Same initialisation as initializeFromWithKeys, typed as MediaFile for chaining.
     */
    public MediaFile reinitFrom(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        return this;
    }

    public String getFileName() {
        return name;
    }

    public void setType(String type) {
        this.ext = type;
    }

    public String getSubtype() {
        return ext;
    }

    public void setSubtype(String subtype) {
        this.ext = subtype;
    }

    public String getFormat() {
        return ext;
    }

    public String getExtension() {
        return ext;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getCode() {
        return ext;
    }
}
