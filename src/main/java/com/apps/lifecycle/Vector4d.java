/*
 * A mutable double-precision 4-component vector holding x, y, z and w, with in-place add and
 * subtract, copying to and from vectors, float vectors and arrays, and value equality. Every
 * method treats the components in x, y, z, w order, even though w is declared first, and array
 * forms map index 3 to w.
 */
package com.apps.lifecycle;

import java.io.Serializable;

public abstract class Vector4d implements Serializable, Cloneable {
    /**
     * The fourth component. It is declared first, but arrays, toString and hashing all place it
     * last.
     */
    public double w = 0.0d;
    public double x = 0.0d;
    public double y = 0.0d;
    public double z = 0.0d;

    /**
     * Adds each of the four components of the argument into this vector in place.
     */
    public final void add(Vector4d vector4d) {
        this.x += vector4d.x;
        this.y += vector4d.y;
        this.z += vector4d.z;
        this.w += vector4d.w;
    }

    /**
     * Stores first plus second into this vector. Because each component is read before it is
     * written, this vector can be one of the operands.
     */
    public final void add(Vector4d vector4d, Vector4d vector4d2) {
        this.x = vector4d.x + vector4d2.x;
        this.y = vector4d.y + vector4d2.y;
        this.z = vector4d.z + vector4d2.z;
        this.w = vector4d.w + vector4d2.w;
    }

    /**
     * A field-by-field copy is complete because the state is four primitive doubles.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * All four components must match under ==, so NaN components make vectors unequal. A null or
     * wrongly typed argument returns false through the caught exception.
     */
    public boolean equals(Object obj) {
        try {
            Vector4d vector4d = (Vector4d) obj;
            if (this.x == vector4d.x && this.y == vector4d.y && this.z == vector4d.z && this.w == vector4d.w) {
                return true;
            }
            return false;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public final void get(Vector4d vector4d) {
        vector4d.x = this.x;
        vector4d.y = this.y;
        vector4d.z = this.z;
        vector4d.w = this.w;
    }

    /**
     * Writes x, y, z and w to slots 0 to 3, so the array needs at least 4 elements.
     */
    public final void get(double[] dArr) {
        dArr[0] = this.x;
        dArr[1] = this.y;
        dArr[2] = this.z;
        dArr[3] = this.w;
    }

    /**
     * Feeds x, y and z in turn through StringUtils4.hashStep with 31 as seed and multiplier, adds
     * the w bits, and then XORs the high and low 32 bits to make the int.
     */
    public int hashCode() {
        long hash = StringUtils4.hashStep(this.x, 31L, 31L);
        hash = StringUtils4.hashStep(this.y, hash, 31L);
        hash = StringUtils4.hashStep(this.z, hash, 31L);
        hash = LangUtils.doubleBits(this.w) + hash;
        return (int) ((hash >> 32) ^ hash);
    }

    public final void sub(Vector4d vector4d) {
        this.x -= vector4d.x;
        this.y -= vector4d.y;
        this.z -= vector4d.z;
        this.w -= vector4d.w;
    }

    /**
     * Stores first minus second, component by component.
     */
    public final void sub(Vector4d vector4d, Vector4d vector4d2) {
        this.x = vector4d.x - vector4d2.x;
        this.y = vector4d.y - vector4d2.y;
        this.z = vector4d.z - vector4d2.z;
        this.w = vector4d.w - vector4d2.w;
    }

    /**
     * Prints the components in x, y, z, w order, for example "(1.0, 2.0, 3.0, 4.0)".
     */
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ", " + this.w + ")";
    }

    public final void set(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public final void set(Vector4d vector4d) {
        this.x = vector4d.x;
        this.y = vector4d.y;
        this.z = vector4d.z;
        this.w = vector4d.w;
    }

    /**
     * Widening the float components to double is exact.
     */
    public final void set(Vector4f vector4f) {
        this.x = (double) vector4f.x;
        this.y = (double) vector4f.y;
        this.z = (double) vector4f.z;
        this.w = (double) vector4f.w;
    }

    /**
     * Reads four slots with w from index 3, and arrays shorter than 4 throw.
     */
    public final void set(double[] dArr) {
        this.x = dArr[0];
        this.y = dArr[1];
        this.z = dArr[2];
        this.w = dArr[3];
    }
}
