/*
 * A mutable double-precision 3-component vector whose methods all change the receiver in place or
 * copy into a given target. It supports component-wise add and subtract, copying to and from other
 * vectors, float vectors and arrays, and value equality over x, y and z. Subclasses add operations
 * such as the dot product.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public abstract class Vector3d implements Serializable, Cloneable {
    public double x = 0.0d;
    public double y = 0.0d;
    public double z = 0.0d;

    /**
     * Adds each component of the argument into this vector in place.
     */
    public final void add(Vector3d vector3d) {
        this.x += vector3d.x;
        this.y += vector3d.y;
        this.z += vector3d.z;
    }

    /**
     * The two-operand form writes this = first + second. Each component is read before it is
     * written, so this vector may also be one of the operands.
     */
    public final void add(Vector3d vector3d, Vector3d vector3d2) {
        this.x = vector3d.x + vector3d2.x;
        this.y = vector3d.y + vector3d2.y;
        this.z = vector3d.z + vector3d2.z;
    }

    /**
     * A field-by-field copy is enough here because all state is primitive doubles. InternalError
     * can only occur if Cloneable were removed from the class.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Compares components with ==, so NaN components never compare equal while 0.0 and -0.0 do. A
     * null or non-Vector3d argument is turned into false by catching the exception.
     */
    public boolean equals(Object obj) {
        try {
            Vector3d vector3d = (Vector3d) obj;
            if (this.x == vector3d.x && this.y == vector3d.y && this.z == vector3d.z) {
                return true;
            }
            return false;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public final void get(Vector3d vector3d) {
        vector3d.x = this.x;
        vector3d.y = this.y;
        vector3d.z = this.z;
    }

    /**
     * The array must have at least 3 slots, or ArrayIndexOutOfBoundsException is thrown. Extra
     * slots are left untouched.
     */
    public final void get(double[] dArr) {
        dArr[0] = this.x;
        dArr[1] = this.y;
        dArr[2] = this.z;
    }

    /**
     * Chains the x and y bits through StringUtils4.hashStep with 31 as seed and multiplier, adds
     * the z bits, and then folds the 64-bit total to an int by XORing its high and low halves.
     */
    public int hashCode() {
        long hash = StringUtils4.hashStep(this.x, 31L, 31L);
        hash = StringUtils4.hashStep(this.y, hash, 31L);
        hash = LangUtils.doubleBits(this.z) + hash;
        return (int) ((hash >> 32) ^ hash);
    }

    public final void sub(Vector3d vector3d) {
        this.x -= vector3d.x;
        this.y -= vector3d.y;
        this.z -= vector3d.z;
    }

    /**
     * The result is first minus second, stored in this vector. Operand order matters here.
     */
    public final void sub(Vector3d vector3d, Vector3d vector3d2) {
        this.x = vector3d.x - vector3d2.x;
        this.y = vector3d.y - vector3d2.y;
        this.z = vector3d.z - vector3d2.z;
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }

    public final void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3d vector3d) {
        this.x = vector3d.x;
        this.y = vector3d.y;
        this.z = vector3d.z;
    }

    /**
     * Widening each float to double is exact, so no precision is lost.
     */
    public final void set(Vector3f vector3f) {
        this.x = (double) vector3f.x;
        this.y = (double) vector3f.y;
        this.z = (double) vector3f.z;
    }

    /**
     * Reads only indices 0 to 2, and a shorter array throws.
     */
    public final void set(double[] dArr) {
        this.x = dArr[0];
        this.y = dArr[1];
        this.z = dArr[2];
    }
}
