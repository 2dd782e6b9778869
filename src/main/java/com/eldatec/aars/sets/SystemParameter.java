/*
 * A named setting row. SystemParameterMapper copies its fields to and from the system_parameter
 * table, SystemParameterProvider finds a row by name to read or replace its value, and entity
 * events go to SystemParameterSyncListener.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.EntityListeners;

@EntityTable(name = "systemParameters")
@EntityListeners(SystemParameterSyncListener.class)
public class SystemParameter extends RemoteEntity {
    public String face;
    public String label;
    public String name;
    public String type;
    /**
     * Stored in the val column, not a column named value; the provider reads and writes only this
     * field through getValue and setValue.
     */
    public String value;
    public String comments;

    public String getFace() {
        return this.face;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * There is no matching getter, so the mapper reads the label field directly.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
