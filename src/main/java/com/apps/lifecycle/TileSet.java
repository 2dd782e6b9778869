/*
 * Gives a count, an int for each index, and a TileRenderer for a resource id.
 */
package com.apps.lifecycle;

public interface TileSet {
    int size();
    int get(int index);
    TileRenderer getTile(int resourceId);
}
