/*
 * Adds a dot product to the double 3-vector base type.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public class Vector3dOps extends Vector3d implements Serializable {

    /**
     * Computes x·x' + y·y' + z·z'. For example, (1,2,3)·(4,5,6) gives 32.
     */
    public final double dot(Vector3dOps vector3dOps) {
        return (this.x * vector3dOps.x) + (this.y * vector3dOps.y) + (this.z * vector3dOps.z);
    }
}
