/*
 * Stand-in for GeoTools' org.geotools.geojson.geom.GeometryJSON (gt-geojson, not served): reads one
 * GeoJSON geometry, handing the parsing on to JTS' GeoJsonReader (org.locationtech.jts.io:jts-io-common).
 * Only the member the app calls (read(Reader)) is here.
 */
package org.geotools.geojson.geom;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.geojson.GeoJsonReader;

import java.io.IOException;
import java.io.Reader;

public class GeometryJSON {
    public Geometry read(Object input) throws IOException {
        if (!(input instanceof Reader)) {
            throw new IOException("Unsupported input: " + input);
        }
        try {
            return new GeoJsonReader().read((Reader) input);
        } catch (ParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
