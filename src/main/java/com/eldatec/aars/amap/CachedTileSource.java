package com.eldatec.aars.amap;

import com.amap.api.maps.model.LatLng;
import com.apps.lifecycle.BoundsTileLoader;
import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.Overlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public abstract class CachedTileSource extends BoundsTileLoader implements TileSource {

    public final int tileWidth = 256;
    public final int tileHeight = 256;

    public CachedTileSource(FileStore fileStore, Overlay style) {
        super(fileStore, style);
    }

    /**
     * Uses the same directory and file name as getTileFile; any IOException from the store gives
     * false.
     */
    public boolean deleteTile(int x, int y, int zoom) {
        try {
            String directory = overlayStyle.getName() + File.separator + zoom;
            String fileName = x + "." + y + ".png";
            this.tileProvider.delete(directory, fileName);
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    public File getTileFile(int x, int y, int zoom) {
        try {
            String directory = this.overlayStyle.getName() + File.separator + zoom;
            String fileName = x + "." + y + ".png";
            // A null URL is passed on as a null string rather than skipped.
            URL tileUrl = getTileUrl(x, y, zoom);
            return this.tileProvider.get(directory, fileName, tileUrl == null ? null : tileUrl.toString());
        } catch (IOException e) {
            return null;
        }
    }

    public abstract URL getTileUrl(int column, int row, int zoom);

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public LatLng toLatLng(double longitude, double latitude) {
        return CoordinateConverter.wgs84ToGcj02(longitude, latitude);
    }

    /**
     * Linear in longitude: at zoom 1, longitude 0 gives 2 * (180 / 360) = 1.0, the left edge of
     * the second column.
     */
    public double lngToTileX(double lng, int zoom) {
        return Math.pow(2, zoom) * ((lng + 180) / 360);
    }

    /**
     * Web Mercator row: at latitude 0 the log term is log(0 + 1) = 0, so zoom 1 gives 2^0 * 1 =
     * 1.0, the equator.
     */
    public double latToTileY(double lat, int z) {
        double tan = Math.tan(Math.PI * lat / 180);
        double log = Math.log(tan + 1 / Math.cos(Math.PI * lat / 180));
        return Math.pow(2, z - 1) * (1 - log / Math.PI);
    }

    @Override
    public byte[] loadTile(int x, int y, int z) {
        return readFileBytes(getTileFile(x, y, z));
    }

    @Override
    public boolean hasTile(int x, int y, int z) {
        return getTileFile(x, y, z) != null;
    }

    /**
     * Reads in 16 KB chunks until end of stream; a null or missing file, or any exception while
     * reading, returns null.
     */
    public byte[] readFileBytes(File file) {
        if (file != null && file.exists()) {
            try (FileInputStream input = new FileInputStream(file);
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[16384];

                while (true) {
                    int read = input.read(buffer, 0, 16384);
                    if (read == -1) {
                        output.flush();
                        return output.toByteArray();
                    } else {
                        output.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
