/*
 * Holds a polygon feature: a JTS Polygon plus styling (line and fill colors, line and stroke
 * widths), a feature label, comments and a set of selected UUIDs. ShapePolygonSyncer is registered
 * as its entity listener. Every single-argument initialize override ends in the superclass
 * initializeWithTimestamp. The two-argument initialize runs the superclass key initialization and
 * fills in a default label if none is set. selectedIds may be null until setSelectedIds or
 * getOrCreateSelectedIds sets it.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DefaultedEntity;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledEntity;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "shapePolygons")
@EntityListeners(ShapePolygonSyncer.class)
public class ShapePolygon extends UserEntity {
    public String comments;
    public String fillColor;
    public String featureLabel;
    public String lineColor;
    public Integer lineWidth;
    public Integer strokeWidth;
    public Set<UUID> selectedIds;

    public Polygon geometry;

    /**
     * The styling fields start with defaults: stroke width 1, line width 3, and fixed 8-digit hex
     * color strings for line and fill.
     */
    public ShapePolygon() {
        this.strokeWidth = 1;
        this.lineWidth = 3;
        this.lineColor = "#000000FF";
        this.fillColor = "#E9DEDE25";
    }

    @Override
    public EntityBase initialize(ApiImplContext context) {
        // Each single-argument initializer calls super.initializeWithTimestamp directly, not this
        // class's override. Whichever entry point is used, the same superclass path runs.
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public RemoteEntity initializeCommon(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public UserEntity initializeWithTimestamp(ApiImplContext context) {
        super.initializeWithTimestamp(context);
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

    public ShapePolygon initialize(ApiImplContext context, AuthRequestInfo authInfo) {
        // Calls the superclass method, not this class's initializeFromWithKeys override. That
        // override calls back into this method, so calling it here would recurse without end.
        super.initializeFromWithKeys(context, authInfo);
        // An existing label is kept. Only a null label gets the generated default from
        // StringUtils4.appendSuffix.
        if (this.featureLabel == null) {
            this.featureLabel = StringUtils4.appendSuffix("示例", "_");
        }
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authInfo) {
        // Sends the framework entry point to initialize, so the default label is applied on this
        // path too.
        initialize(context, authInfo);
        return this;
    }

    public Set<UUID> getSelectedIds() {
        return this.selectedIds;
    }

    public void setStrokeWidth(Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setLabel(String label) {
        // The label is stored in featureLabel.
        this.featureLabel = label;
    }

    public void setSelectedIds(Collection<UUID> collection) {
        // A Set argument is stored as is, so the caller and this entity share it and later changes
        // show in both. Any other collection is copied into a new HashSet, which drops duplicates:
        // for example [a, a, b] becomes {a, b}. null stays null.
        if (collection instanceof Set) {
            this.selectedIds = (Set) collection;
        } else {
            this.selectedIds = collection != null ? new HashSet<>(collection) : null;
        }
    }

    public String getFillColor() {
        return this.fillColor;
    }

    public void setLineWidth(Integer lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getLineColor() {
        return this.lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public Integer getStrokeWidth() {
        return this.strokeWidth;
    }

    public Integer getLineWidth() {
        return this.lineWidth;
    }

    public Set<UUID> getOrCreateSelectedIds() {
        // Creates an empty set on first use and keeps it. Ids added to the returned set stay on
        // this entity, unlike getSelectedIds, which may return null.
        if (this.selectedIds == null) {
            this.selectedIds = new HashSet();
        }
        return this.selectedIds;
    }
}
