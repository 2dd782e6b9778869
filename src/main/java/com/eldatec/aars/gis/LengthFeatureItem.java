/*
 * Adapts a ShapePolylineEntity into a FeatureInfo list entry. Title and comments come from the
 * polyline's description, the label from its folder, and the UUIDs from its attachment ids. The
 * description shown is the line length converted to metres with a fixed unit suffix, and the date
 * is the polyline's timestamp. text and selected only store caller state. Every other getter
 * dereferences feature, so it must be set first.
 */
package com.eldatec.aars.gis;

import org.locationtech.jts.geom.LineString;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LengthFeatureItem implements FeatureInfo {
    public ShapePolylineEntity feature;
    public String text;
    public boolean selected = false;

    @Override
    public String getKey() {
        return feature.sync;
    }

    @Override
    public Long getSyncTaskId() {
        return feature.syncTaskId;
    }

    @Override
    public String getTitle() {
        return this.feature.description;
    }

    public String getComments() {
        return this.feature.description;
    }

    public String getLabel() {
        return this.feature.folder;
    }

    /**
     * For example, a length of 0.01 degrees gives 0.01 × 111.20178578851908 × 1000 = 1112.0178…,
     * which is formatted as "1112.02" plus the suffix. A line with no geometry yields null, and
     * getDescription passes that null on.
     */
    public String getLengthText() {
        LineString lineGeometry = this.feature.geometry;
        if (lineGeometry != null) {
            // length in degrees converted to metres (about 111.2 km per degree)
            return new DecimalFormat("##0.00").format(Double.valueOf(Double.valueOf(lineGeometry.getLength()).doubleValue() * 111.20178578851908).doubleValue() * 1000.0) + " 米";
        }
        return null;
    }

    @Override
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(this.feature.timestamp);
    }

    @Override
    public String getName() {
        return this.feature.signatory;
    }

    public ShapePolylineEntity getFeature() {
        return this.feature;
    }

    public String getText() {
        return this.text;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setFeature(ShapePolylineEntity shapePolylineEntity) {
        this.feature = shapePolylineEntity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getDescription() {
        return getLengthText();
    }

    @Override
    public List<UUID> getUuids() {
        Set<UUID> attachmentIds = this.feature.getAttachmentIds();
        return attachmentIds == null ? new ArrayList() : new ArrayList(attachmentIds);
    }

    @Override
    public String getTypeName() {
        return "长度：";
    }
}
