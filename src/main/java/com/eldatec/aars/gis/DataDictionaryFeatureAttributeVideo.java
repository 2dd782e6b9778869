/*
 * Holds the settings of a video attribute as a plain UserEntity: defaults, flags, numeric bounds,
 * length, digits and a validator string. The type has no logic of its own. Every field is public
 * and most also have a getter and setter, so code can use either path to reach the same storage.
 */
package com.eldatec.aars.gis;

import android.support.annotation.NonNull;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;

@EntityTable(name = "dataDictionaryFeatureAttributeVedios")
public class DataDictionaryFeatureAttributeVideo extends UserEntity {
    /**
     * These fields are public and also backed by accessors. A value set directly is the same value
     * a getter returns.
     */
    public String defaultValue;
    public boolean required;
    public boolean unique;
    public boolean multiline;
    public float step;
    public float maximum;
    public int length;
    public String validator;
    /**
     * timestamp3 has no getter or setter and can only be reached through the field itself.
     */
    public Timestamp timestamp3;
    public int digits;
    public float offset;
    public float minimum;

    @Override
    public UserEntity initializeFromWithKeys(@NonNull ApiImplContext startCallback, @NonNull AuthRequestInfo entry) {
        super.initializeFromWithKeys(startCallback, entry);
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isRequired() {
        return required;
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public int getDigits() {
        return digits;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public float getOffset() {
        return offset;
    }

    public float getMinimum() {
        return minimum;
    }

    public int getLength() {
        return length;
    }

    public float getStep() {
        return step;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isMultiline() {
        return multiline;
    }
}
