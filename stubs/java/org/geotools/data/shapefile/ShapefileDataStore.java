/*
 * Stand-in for GeoTools (org.geotools, not served): reads an ESRI shapefile. Geometries come from the
 * .shp (points as Point, multipoints as MultiPoint, polylines as MultiLineString, polygons as
 * MultiPolygon, Z values kept), attributes from the .dbf (text in the .cpg charset, else ISO-8859-1),
 * the geometry under "the_geom". A bounding-box filter given in another system than the .prj's is
 * reprojected to the file's system first.
 */
package org.geotools.data.shapefile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.operation.MathTransform;

public class ShapefileDataStore {
    private final File shp;
    private final String typeName;
    private final GeometryFactory factory = new GeometryFactory();

    public ShapefileDataStore(URL url) throws IOException {
        try {
            shp = new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        String name = shp.getName();
        typeName = name.substring(0, name.length() - 4);
        if (!shp.isFile()) throw new IOException("No file " + shp);
    }

    private File sibling(String extension) {
        File dir = shp.getParentFile();
        for (String ext : new String[]{extension, extension.toUpperCase(Locale.ROOT)}) {
            File f = new File(dir, typeName + "." + ext);
            if (f.isFile()) return f;
        }
        return null;
    }

    public SimpleFeatureSource getFeatureSource() {
        return new SimpleFeatureSource() {
            public SimpleFeatureCollection getFeatures() {
                return getFeatures(null);
            }

            public SimpleFeatureCollection getFeatures(final Filter filter) {
                final Filter nativeFilter = toNative(filter);
                return new SimpleFeatureCollection() {
                    public SimpleFeatureIterator features() {
                        return new Reader(nativeFilter);
                    }
                };
            }
        };
    }

    /** A box given in another system than the file's .prj is turned into a box in the file's system. */
    private Filter toNative(Filter filter) {
        File prj = sibling("prj");
        if (!(filter instanceof BBOX) || prj == null || ((BBOX) filter).getSRS() == null) return filter;
        BBOX box = (BBOX) filter;
        try {
            MathTransform t = CRS.findMathTransform(CRS.decode(box.getSRS()),
                    ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(new String(Files.readAllBytes(prj.toPath()), "ISO-8859-1").trim()));
            if (t.isIdentity()) return filter;
            Envelope env = new Envelope();
            double[] xs = {box.getMinX(), (box.getMinX() + box.getMaxX()) / 2, box.getMaxX()};
            double[] ys = {box.getMinY(), (box.getMinY() + box.getMaxY()) / 2, box.getMaxY()};
            for (double x : xs) for (double y : ys) env.expandToInclude(JTS.transform(new Coordinate(x, y), null, t));
            return CommonFactoryFinder.getFilterFactory(null).bbox(box.getPropertyName(), env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY(), null);
        } catch (Exception e) {
            return filter;
        }
    }

    /** One dBASE field. */
    private static final class Field {
        String name;
        char type;
        int length;
        int decimals;
    }

    private final class Reader implements SimpleFeatureIterator {
        private final Filter filter;
        private DataInputStream shpIn;
        private DataInputStream dbfIn;
        private final List<Field> fields = new ArrayList<>();
        private Charset charset = Charset.forName("ISO-8859-1");
        private int dbfRecordLength;
        private int dbfRemaining;
        private SimpleFeature pending;
        private boolean done;

        Reader(Filter filter) {
            this.filter = filter;
            try {
                shpIn = new DataInputStream(new BufferedInputStream(new FileInputStream(shp)));
                shpIn.readFully(new byte[100]);
                File dbf = sibling("dbf");
                if (dbf != null) openDbf(dbf);
            } catch (IOException e) {
                close();
                throw new IllegalStateException("Can't read " + shp + ": " + e.getMessage(), e);
            }
        }

        private void openDbf(File dbf) throws IOException {
            File cpg = sibling("cpg");
            if (cpg != null) {
                try {
                    charset = Charset.forName(new String(Files.readAllBytes(cpg.toPath()), "ISO-8859-1").trim());
                } catch (RuntimeException ignore) {
                    // an unknown code page keeps ISO-8859-1
                }
            }
            dbfIn = new DataInputStream(new BufferedInputStream(new FileInputStream(dbf)));
            byte[] head = new byte[32];
            dbfIn.readFully(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            dbfRemaining = b.getInt(4);
            int headerLength = b.getShort(8) & 0xFFFF;
            dbfRecordLength = b.getShort(10) & 0xFFFF;
            int read = 32;
            while (read + 32 <= headerLength) {
                byte[] d = new byte[32];
                dbfIn.readFully(d, 0, 1);
                read++;
                if (d[0] == 0x0D) break;
                dbfIn.readFully(d, 1, 31);
                read += 31;
                Field f = new Field();
                int end = 0;
                while (end < 11 && d[end] != 0) end++;
                f.name = new String(d, 0, end, "ISO-8859-1").trim();
                f.type = (char) d[11];
                f.length = d[16] & 0xFF;
                f.decimals = d[17] & 0xFF;
                fields.add(f);
            }
            dbfIn.skipBytes(headerLength - read);
        }

        private Map<String, Object> readAttributes() throws IOException {
            Map<String, Object> values = new LinkedHashMap<>();
            if (dbfIn == null || dbfRemaining <= 0) return values;
            dbfRemaining--;
            byte[] record = new byte[dbfRecordLength];
            dbfIn.readFully(record);
            int pos = 1;
            for (Field f : fields) {
                String text = new String(record, pos, Math.min(f.length, record.length - pos), charset).trim();
                pos += f.length;
                values.put(f.name, value(f, text));
            }
            return values;
        }

        private Object value(Field f, String text) {
            if (text.isEmpty() && f.type != 'C') return null;
            try {
                switch (f.type) {
                    case 'N':
                    case 'F':
                        if (text.startsWith("*")) return null;
                        if (f.decimals == 0 && f.type == 'N') {
                            long l = Long.parseLong(text);
                            return f.length < 10 ? (Object) (int) l : (Object) l;
                        }
                        return Double.parseDouble(text);
                    case 'L':
                        return "YyTt".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE : "NnFf".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
                    case 'D':
                        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(text);
                    default:
                        return text;
                }
            } catch (NumberFormatException | ParseException e) {
                return null;
            }
        }

        /** The next record of the .shp, or null at its end. */
        private SimpleFeature readNext() throws IOException {
            int number;
            int words;
            try {
                number = shpIn.readInt();
            } catch (EOFException e) {
                return null;
            }
            words = shpIn.readInt();
            byte[] content = new byte[words * 2];
            shpIn.readFully(content);
            Geometry geometry = geometry(ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN));
            Map<String, Object> attributes = readAttributes();
            return new Feature(typeName + "." + number, geometry, attributes);
        }

        private Geometry geometry(ByteBuffer b) {
            int type = b.getInt();
            switch (type) {
                case 1: case 11: case 21: {
                    Coordinate c = new Coordinate(b.getDouble(), b.getDouble());
                    if (type == 11) c.setZ(b.getDouble());
                    return factory.createPoint(c);
                }
                case 8: case 18: case 28: {
                    b.position(b.position() + 32);
                    Coordinate[] points = points(b, b.getInt(), type == 18);
                    return factory.createMultiPointFromCoords(points);
                }
                case 3: case 13: case 23: case 5: case 15: case 25: {
                    b.position(b.position() + 32);
                    int numParts = b.getInt();
                    int numPoints = b.getInt();
                    int[] starts = new int[numParts + 1];
                    for (int i = 0; i < numParts; i++) starts[i] = b.getInt();
                    starts[numParts] = numPoints;
                    Coordinate[] all = points(b, numPoints, type == 13 || type == 15);
                    List<Coordinate[]> parts = new ArrayList<>();
                    for (int i = 0; i < numParts; i++) {
                        Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
                        System.arraycopy(all, starts[i], part, 0, part.length);
                        parts.add(part);
                    }
                    return type % 10 == 3 ? lines(parts) : polygons(parts);
                }
                default:
                    return null;
            }
        }

        private Coordinate[] points(ByteBuffer b, int n, boolean hasZ) {
            Coordinate[] c = new Coordinate[n];
            for (int i = 0; i < n; i++) c[i] = new Coordinate(b.getDouble(), b.getDouble());
            if (hasZ && b.remaining() >= 16 + 8 * n) {
                b.position(b.position() + 16);
                for (int i = 0; i < n; i++) c[i].setZ(b.getDouble());
            }
            return c;
        }

        private Geometry lines(List<Coordinate[]> parts) {
            List<LineString> lines = new ArrayList<>();
            for (Coordinate[] p : parts) if (p.length >= 2) lines.add(factory.createLineString(p));
            return factory.createMultiLineString(lines.toArray(new LineString[0]));
        }

        /** Clockwise rings are shells, counter-clockwise ones holes of the shell that holds them. */
        private Geometry polygons(List<Coordinate[]> parts) {
            List<LinearRing> shells = new ArrayList<>();
            List<List<LinearRing>> holes = new ArrayList<>();
            List<LinearRing> pendingHoles = new ArrayList<>();
            for (Coordinate[] p : parts) {
                if (p.length < 3) continue;
                if (!p[0].equals2D(p[p.length - 1])) {
                    Coordinate[] closed = new Coordinate[p.length + 1];
                    System.arraycopy(p, 0, closed, 0, p.length);
                    closed[p.length] = new Coordinate(p[0]);
                    p = closed;
                }
                if (p.length < 4) continue;
                LinearRing ring = factory.createLinearRing(p);
                if (Orientation.isCCW(p)) pendingHoles.add(ring);
                else {
                    shells.add(ring);
                    holes.add(new ArrayList<LinearRing>());
                }
            }
            for (LinearRing hole : pendingHoles) {
                int owner = -1;
                for (int i = 0; i < shells.size() && owner < 0; i++) {
                    if (factory.createPolygon(shells.get(i)).contains(hole.getStartPoint())) owner = i;
                }
                if (owner >= 0) holes.get(owner).add(hole);
                else {
                    shells.add(factory.createLinearRing(hole.reverse().getCoordinates()));
                    holes.add(new ArrayList<LinearRing>());
                }
            }
            Polygon[] polygons = new Polygon[shells.size()];
            for (int i = 0; i < polygons.length; i++) {
                polygons[i] = factory.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
            }
            return factory.createMultiPolygon(polygons);
        }

        public boolean hasNext() {
            if (pending != null) return true;
            if (done) return false;
            try {
                SimpleFeature f;
                while ((f = readNext()) != null) {
                    if (filter == null || filter.evaluate(f)) {
                        pending = f;
                        return true;
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't read " + shp + ": " + e.getMessage(), e);
            }
            done = true;
            close();
            return false;
        }

        public SimpleFeature next() {
            if (!hasNext()) throw new NoSuchElementException();
            SimpleFeature f = pending;
            pending = null;
            return f;
        }

        public void close() {
            closeQuietly(shpIn);
            closeQuietly(dbfIn);
        }

        private void closeQuietly(InputStream in) {
            try {
                if (in != null) in.close();
            } catch (IOException ignore) {
                // nothing more to release
            }
        }
    }

    private static final class Feature implements SimpleFeature {
        private final String id;
        private final Geometry geometry;
        private final Map<String, Object> attributes;

        Feature(String id, Geometry geometry, Map<String, Object> attributes) {
            this.id = id;
            this.geometry = geometry;
            this.attributes = attributes;
        }

        public String getID() { return id; }
        public Object getDefaultGeometry() { return geometry; }

        public Object getAttribute(String name) {
            return "the_geom".equals(name) ? geometry : attributes.get(name);
        }
    }
}
