/*
 * Four plain enum constants with no fields or behavior of their own.
 */
package com.eldatec.aars.worker;

public enum Visibility {
    PUBLIC, PRIVATE, INCLUDE, EXCLUDE;

    private Visibility() {
    }
}
