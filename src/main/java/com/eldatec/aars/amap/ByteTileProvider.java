package com.eldatec.aars.amap;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

public abstract class ByteTileProvider implements TileProvider {
    public final int tileHeight = 256;

    public final int tileWidth = 256;

    @Override
    public int getTileHeight() {
        return this.tileHeight;
    }

    @Override
    public int getTileWidth() {
        return this.tileWidth;
    }

    public abstract byte[] getTileData(int x, int y, int zoom);

    /**
     * Returns NO_TILE when getTileData yields null or throws anything, so a failing source shows
     * an empty tile instead of breaking the map.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        Tile tile = NO_TILE;
        byte[] data;
        try {
            data = getTileData(x, y, zoom);
            if (data != null) {
                tile = new Tile(tileHeight, tileWidth, data);
            }
        } catch (Throwable e) {
            tile = NO_TILE;
        }

        return tile;
    }
}
