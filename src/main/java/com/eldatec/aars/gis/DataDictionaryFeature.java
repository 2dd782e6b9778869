/*
 * Entity for one data dictionary feature, with code, title, description and text fields. Its
 * updateTime, in epoch milliseconds, is refreshed whenever the keyed initialization runs.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "dataDictionaryFeatures")
public class DataDictionaryFeature extends UserEntity {
    public long updateTime;
    public String code;
    public String title;
    public String description;
    public String text;

    public DataDictionaryFeature() {
    }

    /**
     * Delegates to stampUpdate, so the keyed setup and the time stamp always happen together.
     */
    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authInfo) {
        return stampUpdate(context, authInfo);
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode2() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Runs the inherited keyed setup first, then sets updateTime to the current epoch
     * milliseconds, and returns this for chaining.
     */
    public DataDictionaryFeature stampUpdate(ApiImplContext context, AuthRequestInfo authInfo) {
        super.initializeFromWithKeys(context, authInfo);
        this.updateTime = System.currentTimeMillis();
        return this;
    }
}
