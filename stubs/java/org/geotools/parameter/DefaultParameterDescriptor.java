/* Stand-in for GeoTools (org.geotools, not served): a numeric parameter of a map projection. */
package org.geotools.parameter;

import java.util.Collections;
import java.util.Set;

import javax.measure.unit.Unit;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.parameter.ParameterDescriptor;
import org.opengis.parameter.ParameterValue;

public class DefaultParameterDescriptor extends AbstractIdentifiedObject implements ParameterDescriptor<Double> {
    private final String[] aliases;
    private final Unit<?> unit;
    private final Double defaultValue;

    /** defaultValue null marks a mandatory parameter without default. */
    public DefaultParameterDescriptor(String name, Unit<?> unit, Double defaultValue, String... aliases) {
        super(name);
        this.unit = unit;
        this.defaultValue = defaultValue;
        this.aliases = aliases;
    }

    /** True when the name or one of its aliases is the given name, ignoring case. */
    public boolean isNamed(String name) {
        if (name.equalsIgnoreCase(getName().getCode())) return true;
        for (String a : aliases) if (a.equalsIgnoreCase(name)) return true;
        return false;
    }

    public ParameterValue<Double> createValue() { return new Parameter(this); }
    public Class<Double> getValueClass() { return Double.class; }
    public Set<Double> getValidValues() { return Collections.emptySet(); }
    public Double getDefaultValue() { return defaultValue; }
    public Comparable<Double> getMinimumValue() { return null; }
    public Comparable<Double> getMaximumValue() { return null; }
    public Unit<?> getUnit() { return unit; }
    public int getMinimumOccurs() { return defaultValue == null ? 1 : 0; }
    public int getMaximumOccurs() { return 1; }

    @Override
    public String formatWKT(Formatter formatter) {
        return "PARAMETER";
    }
}
