/*
 * Holds one point feature: a JTS Point geometry, symbol styling, a label and comments, anchor-like
 * width and height factors, and a set of media ids. The initialize, initializeWithUuid,
 * initializeWithTimestamp, initializeWithDefaults and initializeDefaulted variants all call the
 * superclass initializeWithTimestamp. initializeFromWithKeys goes through applyDefaults, which
 * fills label and comments when they are null. The media set is created on demand by getMediaIds
 * and getOrCreateMedium, and setMedium keeps a Set passed by the caller as the same object.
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
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "shapePoints")
@EntityListeners(ShapePointMediaSync.class)
public class ShapePoint extends UserEntity {
    public Float accuracy;
    public String comments;
    public String label;
    /**
     * Null until setMedium, getMediaIds or getOrCreateMedium assigns it.
     */
    public Set<UUID> medium;
    public Point theGeom;
    public String symbolFamily;
    public Integer symbolIcon;
    public String symbolIconPath;
    public Integer symbolSize;
    public String symbolColor;
    /**
     * locationW and locationH start at 0.5 and 1.0 on every new instance; their setters accept
     * null.
     */
    public Float locationW = Float.valueOf(0.5f);
    public Float locationH = Float.valueOf(1.0f);

    @Override
    public EntityBase initialize(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public RemoteEntity initializeWithUuid(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public UserEntity initializeWithTimestamp(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    @Override
    public DefaultedEntity initializeWithDefaults(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    public DefaultedEntity initializeDefaulted(ApiImplContext context) {
        super.initializeWithTimestamp(context);
        return this;
    }

    // Fills in a generated label and empty comments when they are missing.
    public ShapePoint applyDefaults(ApiImplContext context, AuthRequestInfo info) {
        // The inherited key initialization runs before the null checks, so the defaults apply only
        // to fields that are still null after it. An empty comments string counts as present.
        super.initializeFromWithKeys(context, info);
        if (this.label == null) {
            // The label is built by StringUtils4.appendSuffix from a fixed base text and '_', not
            // from any of the entity's data.
            this.label = StringUtils4.appendSuffix("示例", "_");
        }
        if (this.comments == null) {
            this.comments = "";
        }
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo info) {
        applyDefaults(context, info);
        return this;
    }

    public Float getLocationH() {
        return this.locationH;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSymbolIcon(Integer symbolIcon) {
        this.symbolIcon = symbolIcon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A Set argument is stored as the same object, so later changes the caller makes show up in
     * medium. Any other collection is copied into a new HashSet, which collapses duplicates: [a,
     * a, b] becomes {a, b}. null clears the field.
     */
    public void setMedium(Collection<UUID> collection) {
        if (collection instanceof Set) {
            this.medium = (Set) collection;
        } else {
            this.medium = collection != null ? new HashSet<>(collection) : null;
        }
    }

    public Float getLocationW() {
        return this.locationW;
    }

    public void setLocationH(Float locationH) {
        this.locationH = locationH;
    }

    public void setSymbolSize(Integer symbolSize) {
        this.symbolSize = symbolSize;
    }

    public void setSymbolColor(String symbolColor) {
        this.symbolColor = symbolColor;
    }

    /**
     * Returns null when no set has been assigned; getMediaIds or getOrCreateMedium create one
     * before ids are added.
     */
    public Set<UUID> getMedium() {
        return this.medium;
    }

    /** The media ids to add to; an absent set is created first. */
    public Set<UUID> getMediaIds() {
        if (this.medium == null) {
            this.medium = new HashSet<>();
        }
        return this.medium;
    }

    public void setLocationW(Float locationW) {
        this.locationW = locationW;
    }

    public void setSymbolFamily(String symbolFamily) {
        this.symbolFamily = symbolFamily;
    }

    public String getSymbolColor() {
        return this.symbolColor;
    }

    public void setSymbolIconPath(String symbolIconPath) {
        this.symbolIconPath = symbolIconPath;
    }

    public String getSymbolFamily() {
        return this.symbolFamily;
    }

    public Integer getSymbolIcon() {
        return this.symbolIcon;
    }

    public String getSymbolIconPath() {
        return this.symbolIconPath;
    }

    public Integer getSymbolSize() {
        return this.symbolSize;
    }

    /**
     * Same result as getMediaIds: the existing set, or a new empty HashSet that is stored in
     * medium and returned, so later calls see that same set.
     */
    public Set<UUID> getOrCreateMedium() {
        Set<UUID> set = this.medium;
        if (set != null) {
            return set;
        }
        Set<UUID> hashSet = new HashSet<>();
        this.medium = hashSet;
        return hashSet;
    }

    @Override
    public String toString() {
        // Appends the fields in a fixed order. symbolFamily, symbolIconPath, label and comments go
        // through StringUtils4.appendField with a quote character and the next field's label,
        // while the other fields are appended directly; medium prints through its Set toString, or
        // as null.
        StringBuilder builder = StringUtils4.newBuilder("ShapePoint{theGeom=");
        builder.append(this.theGeom);
        builder.append(", symbolFamily='");
        StringUtils4.appendField(builder, this.symbolFamily, '\'', ", symbolIcon=");
        builder.append(this.symbolIcon);
        builder.append(", symbolIconPath='");
        StringUtils4.appendField(builder, this.symbolIconPath, '\'', ", symbolSize=");
        builder.append(this.symbolSize);
        builder.append(", symbolColor=");
        builder.append(this.symbolColor);
        builder.append(", accuracy=");
        builder.append(this.accuracy);
        builder.append(", label='");
        StringUtils4.appendField(builder, this.label, '\'', ", comments='");
        StringUtils4.appendField(builder, this.comments, '\'', ", locationW=");
        builder.append(this.locationW);
        builder.append(", locationH=");
        builder.append(this.locationH);
        builder.append(", medium=");
        builder.append(this.medium);
        builder.append('}');
        return builder.toString();
    }
}
