/*
 * Receives requests to move to a position or to clear.
 */
package com.apps.lifecycle;

public interface ResetListener {
    void move(GeoPoint position);
    void clear();
}
