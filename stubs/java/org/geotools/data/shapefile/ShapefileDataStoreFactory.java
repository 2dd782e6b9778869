/* Stand-in for GeoTools (org.geotools, not served): opens ESRI shapefiles (.shp with its .dbf, .prj, .cpg). */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

public class ShapefileDataStoreFactory {
    public boolean canProcess(URL url) {
        return url != null && url.getPath().toLowerCase(Locale.ROOT).endsWith(".shp");
    }

    public ShapefileDataStore createDataStore(URL url) throws IOException {
        if (!canProcess(url)) throw new IOException("Not a shapefile: " + url);
        return new ShapefileDataStore(url);
    }
}
