package com.eldatec.aars.amap;

import com.amap.api.maps.model.LatLng;
import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.NestedOverlay;
import com.apps.lifecycle.StringUtils4;

import java.net.MalformedURLException;
import java.net.URL;

public class WmsTileProvider extends CachedTileSource {
    public WmsTileProvider(FileStore fileStore, NestedOverlay nestedOverlay) {
        super(fileStore, nestedOverlay);
    }

    /**
     * Builds a WMS 1.1.0 GetMap URL for the tile at column, row and zoom. Returns null when the
     * overlay has no tag or no description, or when the built URL does not parse.
     */
    @Override
    public URL getTileUrl(int column, int row, int zoom) {
        String tag = ((NestedOverlay) this.overlayStyle).getTag();
        String description = ((NestedOverlay) this.overlayStyle).getDescription();
        if (tag == null || description == null) {
            return null;
        }
        double zoomLevel = zoom;
        double westTileDegrees = 360.0d / Math.pow(2.0d, zoomLevel);
        double westColumn = column;
        double west = StringUtils4.mulAdd(westColumn, westTileDegrees, westColumn, -180.0d);
        double southRow = row + 1;
        double southTileCount = Math.pow(2.0d, zoomLevel);
        // Inverse Web Mercator for the tile's lower edge (row + 1); 57.29577951308232 is 180/π.
        // At zoom 0 the two edges come out near -85.0511° and +85.0511°.
        double south = Math.atan(Math.sinh(Math.PI - ((southRow / southTileCount) * 2.0d * Math.PI))) * 57.29577951308232d;
        double eastTileDegrees = 360.0d / Math.pow(2.0d, zoomLevel);
        double eastColumn = column + 1;
        double east = StringUtils4.mulAdd(eastColumn, eastTileDegrees, eastColumn, -180.0d);
        double northRow = row;
        double northTileCount = Math.pow(2.0d, zoomLevel);
        // Same formula for the upper edge (row), so this is the larger latitude of the two.
        double north = Math.atan(Math.sinh(Math.PI - ((northRow / northTileCount) * 2.0d * Math.PI))) * 57.29577951308232d;
        // The bbox is sent in EPSG:4326, so the tile corners are converted from GCJ-02 to WGS84
        // first.
        LatLng southWest = CoordinateConverter.gcj02ToWgs84(south, west);
        LatLng northEast = CoordinateConverter.gcj02ToWgs84(north, east);
        double minLon = southWest.longitude;
        double minLat = southWest.latitude;
        double maxLon = northEast.longitude;
        double maxLat = northEast.latitude;
        String minLonText = Double.toString(minLon);
        String minLatText = Double.toString(minLat);
        String maxLonText = Double.toString(maxLon);
        String maxLatText = Double.toString(maxLat);
        StringBuilder builder = StringUtils4.newBuilder(tag);
        // 63 is '?'. A tag that already carries a query string gets the parameters joined with
        // '&'.
        if (tag.indexOf(63) != -1) {
            builder.append('&');
        } else {
            builder.append('?');
        }
        builder.append("layers=");
        builder.append(description);
        builder.append("&transparent=true");
        builder.append("&format=image/png");
        builder.append("&service=WMS");
        builder.append("&version=1.1.0");
        builder.append("&request=GetMap");
        builder.append("&styles=");
        // In WMS 1.1.0 with EPSG:4326 the bbox is minLon,minLat,maxLon,maxLat, which matches the
        // corner order above.
        builder.append("&srs=EPSG:4326");
        builder.append("&bbox=");
        builder.append(minLonText);
        builder.append(",");
        builder.append(minLatText);
        builder.append(",");
        builder.append(maxLonText);
        builder.append(",");
        builder.append(maxLatText);
        builder.append("&width=");
        builder.append(getTileHeight());
        builder.append("&height=");
        builder.append(getTileWidth());
        String url = builder.toString();
        try {
            return new URL(url);
        } catch (MalformedURLException unused) {
            return null;
        }
    }
}
