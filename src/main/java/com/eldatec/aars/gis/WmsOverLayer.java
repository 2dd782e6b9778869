/*
 * Entity row of the wmsOverLayers table for one WMS layer. label11 holds its label, alongside the
 * layer name, service url, owning user, z-index and visibility. applyDefaults runs the superclass
 * initialize and then fills only missing values: z-index 100, visible true, and either the
 * signed-in user's UUID string or "visitor". BaseLayerProvider later selects rows by user and
 * builds overlays from label11, name, url, zindex and visible.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DefaultedEntity;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.StringUtils4;

import java.util.UUID;

@EntityTable(name = "wmsOverLayers")
public class WmsOverLayer extends DefaultedEntity {
    public String name, common, label11, url, user;
    public boolean hit;
    /**
     * Boxed so that null can mean "not set"; applyDefaults replaces only nulls.
     */
    public Integer zindex;
    public Boolean visible;//wms图层是否在地图可见

    public WmsOverLayer() {
    }

    /**
     * Leaves zindex, visible and user null until applyDefaults fills them.
     */
    public WmsOverLayer(String label, String name, String url) {
        this();
        this.label11 = label;
        this.name = name;
        this.url = url;
    }

    public String getCommon() {
        return this.common;
    }

    public void setVisible(Boolean bool) {
        this.visible = bool;
    }

    public void setZindex(Integer zindex) {
        this.zindex = zindex;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public void setLabel(String label) {
        this.label11 = label;
    }

    public boolean getHit() {
        return this.hit;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Values already present are kept, so calling this again does not reset a chosen z-index,
     * visibility or owner.
     */
    public WmsOverLayer applyDefaults(ApiImplContext context, AuthRequestInfo authRequestInfo) {
        super.initialize(context);
        if (zindex == null)
            zindex = 100;
        if (visible == null)
            visible = true;
        if (user == null) {
            // "visitor" is the owner that BaseLayerProvider.getTracks queries when no user id is
            // known, so layers saved anonymously and anonymous lookups match.
            String mainUserId = "visitor";
            if (authRequestInfo != null) {
                UUID userId = authRequestInfo.getUserId();
                if (userId != null) {
                    mainUserId = userId.toString();
                }
            }
            user = mainUserId;
        }
        return this;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    public Integer getZindex() {
        return this.zindex;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringUtils4.newBuilder("WmsOverLayer{label='");
        StringUtils4.appendField(sb, this.label11, '\'', ", name='");
        StringUtils4.appendField(sb, this.name, '\'', ", url='");
        StringUtils4.appendField(sb, this.url, '\'', ", zindex=");
        sb.append(this.zindex);
        // The field printed as visit is the visible field.
        sb.append(", visit=");
        sb.append(this.visible);
        sb.append(", user='");
        StringUtils4.appendField(sb, this.user, '\'', ", common='");
        StringUtils4.appendField(sb, this.common, '\'', ", hit=");
        sb.append(this.hit);
        sb.append('}');
        return sb.toString();
    }
}
