/*
 * Holds the settings of one text attribute: a label, a sort position, required, unique and gnss
 * flags, a format string, a hint and a validator. It is a UserEntity bound to the
 * dataDictionaryFeatureAttributeTexts table. initializeFromWithKeys keeps the base class's
 * initialisation unchanged and returns the object itself.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureAttributeTexts")
public class FeatureAttributeText extends UserEntity {
    /**
     * The fields are public, so they can change without going through the setters below.
     */
    public String label;
    public int sortOrder;
    public boolean required;
    public boolean unique;
    public boolean gnss;
    public String format;
    public String hint;
    public String validator;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext api, AuthRequestInfo session) {
        super.initializeFromWithKeys(api, session);
        return this;
    }

    public String getFormat() {
        return format;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setFormat(String format) {
        this.format = format;
    }
    public void setGnss(boolean gnss) {
        this.gnss = gnss;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    public void setHint(String hint) {
        this.hint = hint;
    }
    public void setUnique(boolean unique) {
        this.unique = unique;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isGnss() {
        return gnss;
    }
    public boolean isUnique() {
        return unique;
    }
    public boolean isRequired() {
        return required;
    }
    public String getLabel() {
        return label;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }
}
