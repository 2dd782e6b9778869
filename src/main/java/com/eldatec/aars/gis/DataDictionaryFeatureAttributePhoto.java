/*
 * Holds a photo attribute as a UserEntity: capture data (position, accuracy, description, file
 * path, flags) plus constraint fields such as required, unique, gnss, format and pixel and value
 * ranges. The code is almost entirely plain getters and setters over public fields, so a field can
 * be reached either directly or through its accessor. Two accessors do not use the field their
 * name suggests: getEnabled and setEnabled go through enabledFlag, and setLabel writes the
 * inherited sync field.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;

@EntityTable(name = "dataDictionaryFeatureAttributePhotos")
public class DataDictionaryFeatureAttributePhoto extends UserEntity {
    public boolean checked;
    /**
     * The only field behind getEnabled and setEnabled.
     */
    public boolean enabledFlag;
    public boolean shared;
    public Timestamp recordTime;
    public float accuracy;
    public float altitude;
    public float latitude;
    public float longitude;
    public String description;
    public String path;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext ar, AuthRequestInfo rw) {
        super.initializeFromWithKeys(ar, rw);
        return this;
    }

    public String getPath() {
        return this.path;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getLatitude() {
        return this.latitude;
    }

    public float getAltitude() {
        return this.altitude;
    }

    public boolean getEnabled() {
        return this.enabledFlag;
    }

    public boolean getShared() {
        return this.shared;
    }

    // Photo attribute constraints read and written by DictionaryPhotoSchema.
    public boolean required;
    public boolean unique;
    public boolean gnss;
    public String format;
    /**
     * The pixel and value bounds are floats that start at 0 until a setter runs. No code here
     * checks that a minimum stays at or below its maximum.
     */
    public float minPixels;
    public float maxPixels;
    public float minimum;
    public float maximum;

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isUnique() {
        return this.unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isGnss() {
        return this.gnss;
    }

    public void setGnss(boolean gnss) {
        this.gnss = gnss;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public float getMinPixels() {
        return this.minPixels;
    }

    public void setMinPixels(float minPixels) {
        this.minPixels = minPixels;
    }

    public float getMaxPixels() {
        return this.maxPixels;
    }

    public void setMaxPixels(float maxPixels) {
        this.maxPixels = maxPixels;
    }

    public float getMinimum() {
        return this.minimum;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public float getMaximum() {
        return this.maximum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    /** The schema stores the label in the "label" column from sync. */
    public void setLabel(String label) {
        // The label ends up in sync, so calling this method overwrites whatever sync held before.
        this.sync = label;
    }
}
