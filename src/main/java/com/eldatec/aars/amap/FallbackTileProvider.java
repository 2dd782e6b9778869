package com.eldatec.aars.amap;

public class FallbackTileProvider extends ByteTileProvider {

    public final TileSource tileSource;

    public FallbackTileProvider(TileSource tileSource) {
        this.tileSource = tileSource;
    }

    @Override
    public byte[] getTileData(int column, int row, int zoom) {
        if (tileSource != null) {
            byte[] bytes = tileSource.loadTile(column, row, zoom);
            if (bytes != null) {
                return bytes;
            }
        }
        if (tileSource == null) {
            return null;
        }
        // On a miss, ask the source for the tile and read it again.
        tileSource.hasTile(column, row, zoom);
        // The boolean from the hasTile call above is ignored; only this second loadTile decides
        // what is returned, and null here becomes NO_TILE in the base class.
        return tileSource.loadTile(column, row, zoom);
    }
}
