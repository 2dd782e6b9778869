/*
 * The float 4-vector counterpart: mutable x, y, z and w with in-place arithmetic, copying to and
 * from vectors and arrays, and value equality. Components are always handled in x, y, z, w order,
 * and converting from the double type narrows each value to float.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public abstract class Vector4f implements Serializable, Cloneable {
    public float w = 0.0f;
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    /**
     * Adds each of the four components of the argument into this vector in place.
     */
    public final void add(Vector4f vector4f) {
        this.x += vector4f.x;
        this.y += vector4f.y;
        this.z += vector4f.z;
        this.w += vector4f.w;
    }

    /**
     * Assigns first plus second, component by component. This vector may be an operand because
     * each component is read before it is written.
     */
    public final void add(Vector4f vector4f, Vector4f vector4f2) {
        this.x = vector4f.x + vector4f2.x;
        this.y = vector4f.y + vector4f2.y;
        this.z = vector4f.z + vector4f2.z;
        this.w = vector4f.w + vector4f2.w;
    }

    /**
     * Copying the four primitive fields is all that cloning needs.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Uses float == on all four components, so any NaN makes the vectors unequal. Null or other
     * types fall into the catch and return false.
     */
    public boolean equals(Object obj) {
        try {
            Vector4f vector4f = (Vector4f) obj;
            if (this.x == vector4f.x && this.y == vector4f.y && this.z == vector4f.z && this.w == vector4f.w) {
                return true;
            }
            return false;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public final void get(Vector4f vector4f) {
        vector4f.x = this.x;
        vector4f.y = this.y;
        vector4f.z = this.z;
        vector4f.w = this.w;
    }

    /**
     * Requires an array of length at least 4, and w goes to index 3.
     */
    public final void get(float[] fArr) {
        fArr[0] = this.x;
        fArr[1] = this.y;
        fArr[2] = this.z;
        fArr[3] = this.w;
    }

    /**
     * A polynomial hash: 31 plus the x bits, then for y, z and w in turn multiply by 31 and add
     * the next component's float bits, all in long arithmetic. The high half is then XORed into
     * the low half.
     */
    public int hashCode() {
        long hash = (((LangUtils.floatBits(this.x) + 31L) * 31L + LangUtils.floatBits(this.y)) * 31L + LangUtils.floatBits(this.z)) * 31L + LangUtils.floatBits(this.w);
        return (int) ((hash >> 32) ^ hash);
    }

    public final void sub(Vector4f vector4f) {
        this.x -= vector4f.x;
        this.y -= vector4f.y;
        this.z -= vector4f.z;
        this.w -= vector4f.w;
    }

    /**
     * Stores first minus second.
     */
    public final void sub(Vector4f vector4f, Vector4f vector4f2) {
        this.x = vector4f.x - vector4f2.x;
        this.y = vector4f.y - vector4f2.y;
        this.z = vector4f.z - vector4f2.z;
        this.w = vector4f.w - vector4f2.w;
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ", " + this.w + ")";
    }

    public final void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Each double is rounded to float, so precision beyond float is lost and very large values
     * become infinity.
     */
    public final void set(Vector4d vector4d) {
        this.x = (float) vector4d.x;
        this.y = (float) vector4d.y;
        this.z = (float) vector4d.z;
        this.w = (float) vector4d.w;
    }

    public final void set(Vector4f vector4f) {
        this.x = vector4f.x;
        this.y = vector4f.y;
        this.z = vector4f.z;
        this.w = vector4f.w;
    }

    /**
     * Reads indices 0 to 3, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public final void set(float[] fArr) {
        this.x = fArr[0];
        this.y = fArr[1];
        this.z = fArr[2];
        this.w = fArr[3];
    }
}
