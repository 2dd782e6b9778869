/*
 * Keeps a fixed list of int values and accepts a position only if it equals one of them.
 */
package com.rallatra.patrol;

import java.util.ArrayList;

public class IntArraySet implements PositionFilter {
    public int[] values;

    public IntArraySet(ArrayList vals) {
        int n = vals.size();
        values = new int[n];
        for (int i = 0; i < n; i++) {
            try {
                // A non-Integer element (ClassCastException) or a null one (NullPointerException
                // on unboxing) is rethrown as IllegalArgumentException.
                values[i] = (Integer) vals.get(i);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    @Override
    public boolean accept(int v) {
        // Linear scan in list order; an empty list accepts nothing.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) return true;
        }
        return false;
    }

}
