/*
 * Keeps PatrolKey and PatrolTask objects in two parallel lists, so keys index i pairs with values
 * index i. addPair appends to both and increments count, which therefore matches both list sizes
 * as long as the lists change only through addPair.
 */
package com.rallatra.patrol;

import java.util.ArrayList;

public class PairStore {
    public int count = 0;
    public ArrayList keys;
    public ArrayList values;

    public PairStore() {
        keys = new ArrayList();
        values = new ArrayList();
    }

    public int getCount() {
        return count;
    }

    /**
     * Throws IndexOutOfBoundsException for i outside 0 to count - 1.
     */
    public PatrolKey getKey(int i) {
        return ((PatrolKey) keys.get(i));
    }

    public void addPair(PatrolKey key, PatrolTask task) {
        keys.add(key);
        values.add(task);
        count++;
    }

    public PatrolTask getValue(int i) {
        return ((PatrolTask) values.get(i));
    }
}
