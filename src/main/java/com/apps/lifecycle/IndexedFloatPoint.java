/*
 * An immutable value that ties an int index to two floats, weight and offset.
 */
package com.apps.lifecycle;

public class IndexedFloatPoint {
    public final int index;
    public final float offset;
    public final float weight;

    /**
     * The arguments arrive as weight then offset, which is the reverse of the order the fields are
     * declared in.
     */
    public IndexedFloatPoint(int index, float weight, float offset) {
        this.index = index;
        this.weight = weight;
        this.offset = offset;
    }
}
