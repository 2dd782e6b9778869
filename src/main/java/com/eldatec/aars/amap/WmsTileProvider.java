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
     * Builds a WMS 1.1.0 GetMap URL for tile column i, row i2 at zoom i3. Returns null when the
     * overlay has no tag or no description, or when the built URL does not parse.
     */
    @Override
    public URL getTileUrl(int i, int i2, int i3) {
        String tag = ((NestedOverlay) this.overlayStyle).getTag();
        String description = ((NestedOverlay) this.overlayStyle).getDescription();
        if (tag == null || description == null) {
            return null;
        }
        double d = i3;
        double pow = 360.0d / Math.pow(2.0d, d);
        double d2 = i;
        double d5 = StringUtils4.mulAdd(d2, pow, d2, -180.0d);
        double d6 = i2 + 1;
        double pow2 = Math.pow(2.0d, d);
        // Inverse Web Mercator for the tile's lower edge (row i2 + 1); 57.29577951308232 is 180/π.
        // At zoom 0 the two edges come out near -85.0511° and +85.0511°.
        double atan = Math.atan(Math.sinh(3.141592653589793d - ((d6 / pow2) * 2.0d * 3.141592653589793d))) * 57.29577951308232d;
        double pow4 = 360.0d / Math.pow(2.0d, d);
        double d7 = i + 1;
        double d8 = StringUtils4.mulAdd(d7, pow4, d7, -180.0d);
        double d9 = i2;
        double pow3 = Math.pow(2.0d, d);
        // Same formula for the upper edge (row i2), so this is the larger latitude of the two.
        double atan2 = Math.atan(Math.sinh(3.141592653589793d - ((d9 / pow3) * 2.0d * 3.141592653589793d))) * 57.29577951308232d;
        // The bbox is sent in EPSG:4326, so the tile corners are converted from GCJ-02 to WGS84
        // first.
        LatLng gcj02ToWgs84 = CoordinateConverter.gcj02ToWgs84(atan, d5);
        LatLng gcj02ToWgs842 = CoordinateConverter.gcj02ToWgs84(atan2, d8);
        double d10 = gcj02ToWgs84.longitude;
        double d11 = gcj02ToWgs84.latitude;
        double d12 = gcj02ToWgs842.longitude;
        double d13 = gcj02ToWgs842.latitude;
        String valueOf = Double.toString(d10);
        String valueOf2 = Double.toString(d11);
        String valueOf3 = Double.toString(d12);
        String valueOf4 = Double.toString(d13);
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
        builder.append(valueOf);
        builder.append(",");
        builder.append(valueOf2);
        builder.append(",");
        builder.append(valueOf3);
        builder.append(",");
        builder.append(valueOf4);
        builder.append("&width=");
        builder.append(getTileHeight());
        builder.append("&height=");
        builder.append(getTileWidth());
        String sb = builder.toString();
        try {
            return new URL(sb);
        } catch (MalformedURLException unused) {
            return null;
        }
    }
}
