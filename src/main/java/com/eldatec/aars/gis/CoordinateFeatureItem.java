/*
 * Wraps a ShapePoint as a FeatureInfo list entry and reads the key, task id, title, signer and
 * attachment UUIDs straight from the wrapped point. The description is the point's X and Y
 * formatted to two decimals. The date is the point's timestamp with a millisecond field of at
 * least two digits. The text and selected fields only hold caller state and feed no other getter.
 * Every other getter dereferences feature, so it must be set before any FeatureInfo method is
 * called.
 */
package com.eldatec.aars.gis;

import org.locationtech.jts.geom.Point;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CoordinateFeatureItem implements FeatureInfo {
    public ShapePoint feature;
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
        return this.feature.comments;
    }

    public String getComments() {
        return this.feature.comments;
    }

    public String getLabel() {
        return this.feature.label;
    }

    /**
     * Returns null when the point has no geometry. Otherwise each axis gets at least one integer
     * digit and exactly two decimals, so X 116.3972 and Y 39.9082 become "116.40,39.91".
     */
    public String getCoordinateText() {
        String coordinateText;
        Point pointGeometry = this.feature.theGeom;
        if (pointGeometry != null) {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            coordinateText = decimalFormat.format(pointGeometry.getX()) + "," + decimalFormat.format(pointGeometry.getY());
        } else {
            coordinateText = null;
        }
        return coordinateText;
    }

    @Override
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(this.feature.timestamp);
    }

    @Override
    public String getName() {
        return this.feature.signatory;
    }

    public ShapePoint getFeature() {
        return this.feature;
    }

    public String getText() {
        return this.text;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setFeature(ShapePoint shapePoint) {
        this.feature = shapePoint;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getDescription() {
        return getCoordinateText();
    }

    /**
     * Copies the point's medium set into a new list, so callers get an empty list rather than null
     * when no media are linked.
     */
    @Override
    public List<UUID> getUuids() {
        Set<UUID> medium = this.feature.getMedium();
        return medium == null ? new ArrayList() : new ArrayList(medium);
    }

    @Override
    public String getTypeName() {
        return "坐标：";
    }
}
