/*
 * Entity for the dataDictionaryFeatureTypePolylines table: a DataDictionaryFeature plus required,
 * GNSS, accuracy and four integer limits. Each has a plain setter and getter, which
 * DataDictionaryFeatureTypePolylineMapper calls by name. Both update hooks delegate to the
 * superclass stampUpdate and return this instance.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureTypePolylines")
public class DataDictionaryFeatureTypePolyline extends DataDictionaryFeature {
    /**
     * Primitive fields start at false or 0 and keep that value when a read finds no value for
     * them.
     */
    public boolean required;
    public boolean gnss;
    public float accuracy;
    public int minimum;
    public int maximum;
    public int seconds;
    public int meters;

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setGnss(boolean gnss) {
        this.gnss = gnss;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean getGnss() {
        return this.gnss;
    }

    public int getMaximum() {
        return this.maximum;
    }

    public int getMeters() {
        return this.meters;
    }

    public int getMinimum() {
        return this.minimum;
    }

    public boolean getRequired() {
        return this.required;
    }

    public int getSeconds() {
        return this.seconds;
    }

    @Override
    public DataDictionaryFeature stampUpdate(ApiImplContext context, AuthRequestInfo authRequestInfo) {
        super.stampUpdate(context, authRequestInfo);
        return this;
    }

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authRequestInfo) {
        // This calls super.stampUpdate rather than a superclass initializeFromWithKeys, so
        // initialization and update stamp the entity in the same way.
        super.stampUpdate(context, authRequestInfo);
        return this;
    }
}
