package com.eldatec.aars.worker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a query's results into a list, in the order the iterator gives them.
 */
public final class WorkWorldHelper {
    private WorkWorldHelper() {
    }

    public static <T> List<T> toList(Iterator<T> results) {
        List<T> list = new ArrayList<>();
        while (results != null && results.hasNext()) {
            list.add(results.next());
        }
        return list;
    }
}
