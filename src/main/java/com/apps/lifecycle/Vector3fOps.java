/*
 * Adds a float dot product to the float 3-vector base type.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public class Vector3fOps extends Vector3f implements Serializable {

    /**
     * Computes the sum of component products in float precision. For example, (1,0,2)·(3,4,5)
     * gives 13.
     */
    public final float dot(Vector3fOps vector3fOps) {
        return (this.x * vector3fOps.x) + (this.y * vector3fOps.y) + (this.z * vector3fOps.z);
    }
}
