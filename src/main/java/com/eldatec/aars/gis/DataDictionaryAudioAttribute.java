/*
 * Entity holding the recording constraints of one audio attribute: a required flag, a mike flag, a
 * format string, second bounds, value bounds and a label. DataDictionaryAudioSchema moves these
 * fields to and from storage through the accessors, except the label, which it reads straight from
 * label4.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureAttributeAudios")
public class DataDictionaryAudioAttribute extends UserEntity {
    public boolean required;
    public boolean mike;
    public String format;
    public int minSeconds;
    public int maxSeconds;
    public float minimum;
    public float maximum;
    /**
     * Set only through setLabel. There is no getter, so readers use the field directly. It is
     * stored in a NOT NULL column.
     */
    public String label4;

    public String getFormat() {
        return this.format;
    }

    public int getMinSeconds() {
        return this.minSeconds;
    }

    public int getMaxSeconds() {
        return this.maxSeconds;
    }

    public boolean isRequired() {
        return this.required;
    }

    public boolean isMike() {
        return this.mike;
    }

    public float getMinimum() {
        return this.minimum;
    }

    public float getMaximum() {
        return this.maximum;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    public void setLabel(String label) {
        this.label4 = label;
    }

    public void setMike(boolean mike) {
        this.mike = mike;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMinSeconds(int minSeconds) {
        this.minSeconds = minSeconds;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    /**
     * Runs the inherited keyed setup and returns this instance so calls can chain.
     */
    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authInfo) {
        super.initializeFromWithKeys(context, authInfo);
        return this;
    }
}
