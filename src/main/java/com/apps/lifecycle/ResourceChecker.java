/*
 * Checks an input string against a category, and can be shut down.
 */
package com.apps.lifecycle;

public interface ResourceChecker {
    boolean check(String input, String category);
    void shutdown();
}
