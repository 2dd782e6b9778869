/* Stand-in for GeoTools (org.geotools, not served): the parameters a map projection takes, in order. */
package org.geotools.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.parameter.GeneralParameterDescriptor;
import org.opengis.parameter.ParameterDescriptorGroup;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValueGroup;

public class DefaultParameterDescriptorGroup extends AbstractIdentifiedObject implements ParameterDescriptorGroup {
    private final List<GeneralParameterDescriptor> descriptors;

    public DefaultParameterDescriptorGroup(String name, DefaultParameterDescriptor... descriptors) {
        super(name);
        this.descriptors = new ArrayList<GeneralParameterDescriptor>(Arrays.asList(descriptors));
    }

    public ParameterValueGroup createValue() { return new ParameterGroup(this); }
    public List<GeneralParameterDescriptor> descriptors() { return descriptors; }

    public DefaultParameterDescriptor descriptor(String name) throws ParameterNotFoundException {
        for (GeneralParameterDescriptor d : descriptors) {
            if (((DefaultParameterDescriptor) d).isNamed(name)) return (DefaultParameterDescriptor) d;
        }
        throw new ParameterNotFoundException("No parameter \"" + name + "\" in " + getName().getCode(), name);
    }

    public int getMinimumOccurs() { return 1; }
    public int getMaximumOccurs() { return 1; }

    @Override
    public String formatWKT(Formatter formatter) {
        return "PROJECTION";
    }
}
