/*
 * Holds the polygon-specific settings of a data dictionary feature type as public fields with
 * plain accessors on top of DataDictionaryFeature. These are accuracy, the GNSS flag, display
 * order, count bounds, precision and the required flag. Both lifecycle overrides call the parent's
 * stampUpdate and return this same instance. All fields stay at zero or false until set.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureTypePolygons")
public class DataDictionaryPolygonType extends DataDictionaryFeature {
    /**
     * Has a setter but no getter, so reading it means using the public field.
     */
    public float accuracy;
    public boolean gnss;
    public int displayOrder;
    public int maximum;
    public int minimum;
    public int precision;
    public boolean required;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return this.required;
    }

    public boolean isGnss() {
        return this.gnss;
    }

    public void setGnss(boolean gnss) {
        this.gnss = gnss;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getMinimum() {
        return this.minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return this.maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getPrecision() {
        return this.precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Returns this, typed as DataDictionaryFeature, so a caller keeps working on the same instance
     * after the parent stamps it.
     */
    @Override
    public DataDictionaryFeature stampUpdate(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.stampUpdate(apiImplContext, authRequestInfo);
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.stampUpdate(apiImplContext, authRequestInfo);
        return this;
    }
}
