/*
 * Holds one numeric attribute definition of a data dictionary as a UserEntity. It has the same
 * constraint flags, decimal count, minmum and maxmim bounds, default value and label as
 * DataDictionaryFeatureAttributeDatetime, but no date or time flags. Each value has a plain getter
 * and setter except label, which only has a setter.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureAttributeNumerics")
public class DataDictionaryFeatureAttributeNumeric extends UserEntity {
    public boolean required;
    public boolean unique;
    public boolean index;
    /**
     * The decimal count is an int, while the minmum and maxmim bounds below are floats.
     */
    public int decimal;
    public float minmum;
    public float maxmim;
    public String defaultValue;
    public String label;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext apiImplContext, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(apiImplContext, authRequestInfo);
        return this;
    }

    public int getDecimal() {
        return decimal;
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

    public void setIndex(boolean index) {
        this.index = index;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setMinmum(float minmum) {
        this.minmum = minmum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isIndex() {
        return index;
    }

    public float getMaxmim() {
        return maxmim;
    }

    public float getMinmum() {
        return minmum;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isUnique() {
        return unique;
    }
}
