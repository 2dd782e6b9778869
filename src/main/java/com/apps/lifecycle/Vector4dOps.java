/*
 * Extends the double 4-vector with a four-term dot product and a way to load from a 3-vector.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public class Vector4dOps extends Vector4d implements Serializable {

    /**
     * Sums all four component products. For example, (1,2,3,4)·(1,1,1,1) gives 10.
     */
    public final double dot(Vector4dOps vector4dOps) {
        return (this.x * vector4dOps.x) + (this.y * vector4dOps.y) + (this.z * vector4dOps.z) + (this.w * vector4dOps.w);
    }

    /**
     * A separate overload rather than a replacement of the base set methods. It copies x, y and z
     * and forces w to 0, so loading (1,2,3) gives (1,2,3,0).
     */
    public final void set(Vector3d vector3d) {
        this.x = vector3d.x;
        this.y = vector3d.y;
        this.z = vector3d.z;
        this.w = 0.0d;
    }
}
