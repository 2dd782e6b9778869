/*
 * Stores a text label for one boolean feature attribute in the data dictionary; all other state
 * and initialization come from UserEntity, and the table mapping lives in
 * DataDictionaryBooleanTable.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatureAttributeBooleans")
public class DataDictionaryBoolean extends UserEntity {
    public String label;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo info) {
        super.initializeFromWithKeys(context, info);
        return this;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
