/*
 * Holds the name shared by the builders here, which pass it on to the objects they create.
 */
package com.eldatec.aars.gnss;

import org.opengis.referencing.IdentifiedObject;

public abstract class AbstractCrsBuilder<T extends IdentifiedObject>{
    public String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
