/* Stand-in for GeoTools (org.geotools, not served): the values given to a map projection's parameters. */
package org.geotools.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opengis.parameter.GeneralParameterDescriptor;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValue;
import org.opengis.parameter.ParameterValueGroup;

public class ParameterGroup implements ParameterValueGroup {
    private final DefaultParameterDescriptorGroup descriptor;
    private final List<GeneralParameterValue> values = new ArrayList<GeneralParameterValue>();

    public ParameterGroup(DefaultParameterDescriptorGroup descriptor) {
        this.descriptor = descriptor;
    }

    public DefaultParameterDescriptorGroup getDescriptor() { return descriptor; }

    /** The values set so far, in the order of the descriptors. */
    public List<GeneralParameterValue> values() {
        List<GeneralParameterValue> ordered = new ArrayList<GeneralParameterValue>();
        for (GeneralParameterDescriptor d : descriptor.descriptors()) {
            for (GeneralParameterValue v : values) if (v.getDescriptor() == d) ordered.add(v);
        }
        return ordered;
    }

    /** The value of a parameter by name or alias, created on first use. */
    public ParameterValue<?> parameter(String name) throws ParameterNotFoundException {
        DefaultParameterDescriptor d = descriptor.descriptor(name);
        for (GeneralParameterValue v : values) if (v.getDescriptor() == d) return (ParameterValue<?>) v;
        ParameterValue<Double> v = d.createValue();
        values.add(v);
        return v;
    }

    /** The value in the descriptor's unit, or its default when not set. */
    public double doubleValue(String name, double fallback) {
        DefaultParameterDescriptor d;
        try {
            d = descriptor.descriptor(name);
        } catch (ParameterNotFoundException e) {
            return fallback;
        }
        for (GeneralParameterValue v : values) {
            if (v.getDescriptor() == d && ((Parameter) v).getValue() != null) return ((Parameter) v).doubleValue();
        }
        return d.getDefaultValue() != null ? d.getDefaultValue() : fallback;
    }

    public List<ParameterValueGroup> groups(String name) throws ParameterNotFoundException {
        return Collections.emptyList();
    }

    public ParameterValueGroup addGroup(String name) throws ParameterNotFoundException {
        throw new ParameterNotFoundException("No group \"" + name + "\"", name);
    }

    public ParameterGroup clone() {
        ParameterGroup copy = new ParameterGroup(descriptor);
        for (GeneralParameterValue v : values) copy.values.add(v.clone());
        return copy;
    }
}
