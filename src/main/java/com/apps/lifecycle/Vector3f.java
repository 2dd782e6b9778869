/*
 * The single-precision twin of the double 3-vector: mutable x, y and z floats with in-place add
 * and subtract, copy helpers to and from vectors and arrays, and value equality. All operations
 * work on the receiver or a given target, and converting from the double type narrows each
 * component.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public abstract class Vector3f implements Serializable, Cloneable {
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    /**
     * Adds each component of the argument into this vector in place.
     */
    public final void add(Vector3f vector3f) {
        this.x += vector3f.x;
        this.y += vector3f.y;
        this.z += vector3f.z;
    }

    public final void add(Vector3f vector3f, Vector3f vector3f2) {
        this.x = vector3f.x + vector3f2.x;
        this.y = vector3f.y + vector3f2.y;
        this.z = vector3f.z + vector3f2.z;
    }

    /**
     * A field-by-field copy fully duplicates the three float components.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Float == comparison treats NaN as unequal even to itself and treats 0.0f and -0.0f as equal.
     * Null or other types return false through the caught exception.
     */
    public boolean equals(Object obj) {
        try {
            Vector3f vector3f = (Vector3f) obj;
            if (this.x == vector3f.x && this.y == vector3f.y && this.z == vector3f.z) {
                return true;
            }
            return false;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public final void get(Vector3f vector3f) {
        vector3f.x = this.x;
        vector3f.y = this.y;
        vector3f.z = this.z;
    }

    /**
     * Needs an array of length 3 or more, and writes only the first three slots.
     */
    public final void get(float[] fArr) {
        fArr[0] = this.x;
        fArr[1] = this.y;
        fArr[2] = this.z;
    }

    /**
     * Starts at 31, then for each component multiplies by 31 and adds its float bits, all in long
     * arithmetic. The 64-bit result is folded to an int by XORing its upper and lower halves.
     */
    public int hashCode() {
        long hash = ((LangUtils.floatBits(this.x) + 31L) * 31L + LangUtils.floatBits(this.y)) * 31L + LangUtils.floatBits(this.z);
        return (int) ((hash >> 32) ^ hash);
    }

    public final void sub(Vector3f vector3f) {
        this.x -= vector3f.x;
        this.y -= vector3f.y;
        this.z -= vector3f.z;
    }

    /**
     * Sets this vector to first minus second. Each component is read before it is written, so this
     * vector may be an operand.
     */
    public final void sub(Vector3f vector3f, Vector3f vector3f2) {
        this.x = vector3f.x - vector3f2.x;
        this.y = vector3f.y - vector3f2.y;
        this.z = vector3f.z - vector3f2.z;
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Narrowing each double to float rounds it to the nearest float, and values beyond float range
     * become infinity.
     */
    public final void set(Vector3d vector3d) {
        this.x = (float) vector3d.x;
        this.y = (float) vector3d.y;
        this.z = (float) vector3d.z;
    }

    public final void set(Vector3f vector3f) {
        this.x = vector3f.x;
        this.y = vector3f.y;
        this.z = vector3f.z;
    }

    /**
     * Reads indices 0 to 2, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public final void set(float[] fArr) {
        this.x = fArr[0];
        this.y = fArr[1];
        this.z = fArr[2];
    }
}
