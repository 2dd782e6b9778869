/*
 * A region request that can report whether a tile exists and load its bytes.
 */
package com.eldatec.aars.amap;

import com.apps.lifecycle.RegionRequest;

public interface TileSource extends RegionRequest {

    boolean hasTile(int x, int y, int zoom);

    byte[] loadTile(int x, int y, int zoom);
}
