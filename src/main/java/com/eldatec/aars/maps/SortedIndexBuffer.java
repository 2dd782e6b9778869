/*
 * Keeps a min-first buffer in two phases. Before sort, insert appends to a growable items array
 * and returns negative handles. sort then builds order, an index array arranged so the item that
 * isLess ranks lowest sits at order[size - 1]. After sorting, inserts and non-negative handles go
 * to the UnsortedBuffer delegate, and peek and pop compare both heads and take the lower one.
 * Removing only nulls a slot, and trailing nulled slots are trimmed from size. clear returns both
 * sides to the pre-sort state.
 */
package com.eldatec.aars.maps;

import com.eldatec.aars.maps.IndexBuffer.ElementComparator;

public class  SortedIndexBuffer extends IndexBuffer {

    /**
     * One pending inclusive low..high range for the explicit quicksort stack in sort.
     */
    public static class SortRange {
        public int low;
        public int high;
    }
    /**
     * Takes every insert made after sort and serves every non-negative handle.
     */
    public UnsortedBuffer delegate;
    // 所有的 items
    public Object[] items;
    public int size;
    public int capacity;

    public boolean sorted;
    /**
     * Built by sort: each entry is a slot in items, ordered from highest to lowest rank, so the
     * current head is at order[size - 1].
     */
    public int[] order;
    public ElementComparator comparator;

    /**
     * 升序 指定比较器
     */
    public SortedIndexBuffer(ElementComparator comparator) {
        delegate = new UnsortedBuffer(comparator);
        items = new Object[32];
        size = 0;
        capacity = 32;
        sorted = false;
        this.comparator = comparator;
    }

    public static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    public static boolean isNotLess(ElementComparator comparator, Object a, Object b) {
        return !isLess(comparator, a, b);
    }

    public static boolean isNotGreater(ElementComparator comparator, Object a, Object b) {
        return !isLess(comparator, b, a);
    }


    @Override
    public int insert(Object item) {
        if (sorted) {
            return delegate.insert(item);
        }
        // The handle is -(slot + 1), so slot 0 gives -1 and never overlaps the non-negative
        // handles that remove sends to the delegate; remove recovers the slot with -index - 1.
        int index = size++;
        // Grows one step early: with capacity 32, the insert into slot 31 makes size 32 and
        // doubles capacity to 64.
        if (size >= capacity) {
            // expand
            Object[] old = items;
            capacity = capacity << 1;
            Object[] expanded = new Object[capacity];
            System.arraycopy(old, 0, expanded, 0, old.length);
            items = expanded;
        }
        assert index != Integer.MAX_VALUE;
        items[index] = item;
        return -size;
    }

    @Override
    public void clear() {
        if (delegate != null) {
            delegate.clear();
        }
        order = null;
        items = new Object[32];
        size = 0;
        capacity = 32;
        sorted = false;
    }

    @Override
    public void remove(int index) {
        if (index >= 0) {
            delegate.remove(index);
            return;
        }
        index = -index - 1;
        assert index < capacity && items[index] != null;

        items[index] = null;

        // Trimming applies only after sort; it drops trailing removed slots so order[size - 1]
        // stays a live item for peek and pop.
        while (sorted && size > 0 && items[order[size - 1]] == null) {
            size--;
        }
    }

    @Override
    public Object pop() {
        // Once the sorted side is used up, the delegate alone answers.
        if (size == 0) {
            return delegate.pop();
        }
        Object item = items[order[size - 1]];
        if (!delegate.isEmpty()) {
            Object unsortedItem = delegate.peek();
            // The delegate's head wins only when strictly lower; on a tie the sorted side is
            // popped.
            if (isLess(comparator, unsortedItem, item)) {
                return delegate.pop();
            }
        }

        // delete minimum element
        --size;
        // Skips slots nulled by remove so the next head is a live item.
        while (size > 0) {
            if (items[order[size - 1]] != null) {
                break;
            }
            --size;
        }
        return item; // return minimum
    }


    @Override
    public boolean sort() {
        // stackless quick sort
        SortRange[] sortRange = new SortRange[50];
        for (int i = 0; i < sortRange.length; ++i) {
            sortRange[i] = new SortRange();
        }
        // A fixed seed gives the same pivot choices for the same input on every run.
        int seed = 2016473283;
        order = new int[size + 1]; // index array into items
        int last = size - 1;
        int j = 0;
        for (int i = 0; i <= last; ++i, ++j) { // initialize index array
            order[i] = j;
        }
        sortRange[0].low = 0;
        sortRange[0].high = last;
        int sri = 1; // number of entries in sort
        while (--sri >= 0) {
            int lo = sortRange[sri].low;
            int hi = sortRange[sri].high;
            // Ranges of eleven or fewer entries fall through to the insertion sort below.
            while (hi > lo + 10) { // quicksort for ranges of more than eleven entries
                // choose pivot randomly and move it to the front
                seed = Math.abs(seed * 1539415821 + 1);
                int pivotPos = seed % (hi - lo + 1) + lo;
                int p = order[pivotPos];
                order[pivotPos] = order[lo];
                order[lo] = p;


                int i = lo - 1;
                int m = hi + 1;

                // i passes over items ranked above the pivot and m over items ranked below it, and
                // the two stopping items are swapped, so higher items collect on the left.
                while (true) {
                    do {
                        ++i;
                    } while (isLess(comparator, items[p], items[order[i]]));
                    do {
                        --m;
                    } while (isLess(comparator, items[order[m]], items[p]));

                    swap(order, i, m);
                    if (i >= m) {
                        break;
                    }
                }

                // undo the last swap
                swap(order, i, m);

                // Example: lo 0, hi 20, i 8, m 7 gives a left part 0..7 and a right part 8..20;
                // the right is larger, so 8..20 is pushed and the loop continues on 0..7.
                if (i - lo < hi - m) { // push larger half on stack
                    sortRange[sri].low = m + 1;
                    sortRange[sri].high = hi;
                    hi = i - 1;
                    ++sri;
                } else {
                    sortRange[sri].low = lo;
                    sortRange[sri].high = i - 1;
                    lo = m + 1;
                    ++sri;
                }
            }

            // insertion sort for the rest
            for (int i = lo + 1; i <= hi; ++i) {
                int target = order[i];
                j = i;
                // Shifts earlier entries right while they are not greater than target, keeping the
                // range in the same descending order as the partition.
                while (j > lo && isNotGreater(comparator, items[order[j - 1]], items[target])) {
                    order[j] = order[j - 1];
                    --j;
                }
                order[j] = target;
            }
        }

        capacity = size;
        sorted = true;
        // From here on, sorted routes every insert to the delegate.
        delegate.sort();
        return true;
    }


    @Override
    public Object peek() {
        if (size == 0) {
            return delegate.peek();
        }
        Object item = items[order[size - 1]];

        if (!delegate.isEmpty()) {
            Object unsortedItem = delegate.peek();
            if (isLess(comparator, unsortedItem, item)) {
                item = unsortedItem;
            }
        }

        return item;
    }

}
