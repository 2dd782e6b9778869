/*
 * Returns label/value options for a category given a string map, and resolves a category and key
 * to a string.
 */
package com.apps.lifecycle;

import java.util.Iterator;
import java.util.Map;

public interface OptionProvider {
    Iterator<Option> get(String category, Map<String, String> container);

    String resolve(String category, String key);

    interface Option {
        String getLabel();
        String getValue();
    }
}
