/*
 * Column known only by its name.
 */
package com.apps.lifecycle;

public interface Column {
    String getName();
}
