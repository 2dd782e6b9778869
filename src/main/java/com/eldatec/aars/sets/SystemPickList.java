/*
 * One option of a named pick list. Rows sharing a name form one list, which SystemPickListProvider
 * returns as OptionProvider.Option values through getLabel and getValue, and SystemPickListMapper
 * stores the fields in system_pick_list.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.RemoteEntity;

@EntityTable(name = "systemPickLists")
public class SystemPickList extends RemoteEntity implements OptionProvider.Option {
    public String face;
    public String name;
    /**
     * The table declares face, name and label NOT NULL, so each must be set before a row is
     * written.
     */
    public String label;
    public String value;
    public String comments;

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    public String getFace() {
        return this.face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
