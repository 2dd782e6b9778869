package com.apps.lifecycle;

/**
 * Adds nothing to the base class. It exists so the abstract checker can be instantiated.
 */
public class EnvelopeRelationChecker extends GeometryRelationChecker {
    public EnvelopeRelationChecker(PreparedGeometry prepared) {
        super(prepared);
    }
}
