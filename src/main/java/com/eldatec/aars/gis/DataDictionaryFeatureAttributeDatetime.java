/*
 * Holds one datetime attribute definition of a data dictionary as a UserEntity: constraint flags,
 * date and time flags, a decimal count, minmum and maxmim bounds, a default value and a label.
 * DataDictionaryFeatureAttributeDatetimeSchema moves it to and from storage, reading the flags and
 * numbers through these accessors and the label field directly.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureAttributeDatetimes")
public class DataDictionaryFeatureAttributeDatetime extends UserEntity {
    public boolean required;
    public boolean unique;
    public boolean index;
    public boolean date;
    public boolean time;
    public int decimal;
    public float minmum;
    public float maxmim;
    /**
     * Stored in the table column named default, not defaultValue.
     */
    public String defaultValue;
    /**
     * Has a setter but no getter; the schema's table declares label VARCHAR(32) NOT NULL, so it
     * must be set before a row is inserted.
     */
    public String label;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(apiImplContext, authRequestInfo);
        return this;
    }

    public void setMaxmim(float maxmim) {
        this.maxmim = maxmim;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDate(boolean date) {
        this.date = date;
    }

    public boolean isDate() {
        return date;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setMinmum(float minmum) {
        this.minmum = minmum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setTime(boolean time) {
        this.time = time;
    }

    public boolean isIndex() {
        return index;
    }

    public float getMaxmim() {
        return maxmim;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public float getMinmum() {
        return minmum;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isTime() {
        return time;
    }

    public boolean isUnique() {
        return unique;
    }
}
