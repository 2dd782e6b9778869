package com.eldatec.aars.gnss;

import org.junit.Test;

import static org.junit.Assert.*;

/** A pick of the vertical tab that names no datum type gives no system. */
public class VerticalCrsFactoryTest {
    @Test
    public void unknownPickGivesNoSystem() {
        VerticalCrsFactory factory = new VerticalCrsFactory();
        factory.setName("h");
        factory.axisName = "Gravity-related height";
        factory.datumTypeName = "NO_SUCH_TYPE";
        assertNull(factory.createVerticalCrs());
    }
}
