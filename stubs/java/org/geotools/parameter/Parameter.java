/* Stand-in for GeoTools (org.geotools, not served): one numeric parameter value, kept in its descriptor's unit. */
package org.geotools.parameter;

import java.net.URI;

import javax.measure.unit.Unit;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.parameter.InvalidParameterValueException;
import org.opengis.parameter.ParameterValue;

public class Parameter implements ParameterValue<Double> {
    private final DefaultParameterDescriptor descriptor;
    private Double value;

    public Parameter(DefaultParameterDescriptor descriptor) {
        this.descriptor = descriptor;
        this.value = descriptor.getDefaultValue();
    }

    private String name() { return descriptor.getName().getCode(); }

    public DefaultParameterDescriptor getDescriptor() { return descriptor; }
    public Unit<?> getUnit() { return descriptor.getUnit(); }

    public double doubleValue(Unit<?> unit) {
        return descriptor.getUnit() == null || unit == null ? doubleValue()
                : Formatter.convert(descriptor.getUnit(), unit, doubleValue());
    }

    public double doubleValue() {
        if (value == null) throw new IllegalStateException("Parameter \"" + name() + "\" has no value");
        return value;
    }

    public int intValue() { return (int) Math.round(doubleValue()); }
    public boolean booleanValue() { return doubleValue() != 0; }
    public String stringValue() { return String.valueOf(value); }
    public double[] doubleValueList(Unit<?> unit) { return new double[]{doubleValue(unit)}; }
    public double[] doubleValueList() { return new double[]{doubleValue()}; }
    public int[] intValueList() { return new int[]{intValue()}; }
    public URI valueFile() { throw new IllegalStateException("Parameter \"" + name() + "\" is not a file"); }
    public Double getValue() { return value; }

    public void setValue(double[] values, Unit<?> unit) {
        if (values.length != 1) throw new InvalidParameterValueException("One value expected", name(), values);
        setValue(values[0], unit);
    }

    /** The value is converted from the given unit to the descriptor's unit. */
    public void setValue(double value, Unit<?> unit) {
        if (descriptor.getUnit() != null && unit != null && !unit.equals(descriptor.getUnit())) {
            if (!unit.isCompatible(descriptor.getUnit())) throw new InvalidParameterValueException("Unit " + unit + " does not fit", name(), value);
            value = Formatter.convert(unit, descriptor.getUnit(), value);
        }
        setValue(value);
    }

    public void setValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) throw new InvalidParameterValueException("Not a number", name(), value);
        this.value = value;
    }

    public void setValue(int value) { setValue((double) value); }
    public void setValue(boolean value) { setValue(value ? 1d : 0d); }

    /** A number, or text holding a number. */
    public void setValue(Object value) {
        if (value instanceof Number) {
            setValue(((Number) value).doubleValue());
            return;
        }
        try {
            setValue(Double.parseDouble(String.valueOf(value).trim()));
        } catch (NumberFormatException e) {
            throw new InvalidParameterValueException("Not a number: \"" + value + "\"", name(), value);
        }
    }

    public Parameter clone() {
        Parameter copy = new Parameter(descriptor);
        copy.value = value;
        return copy;
    }
}
