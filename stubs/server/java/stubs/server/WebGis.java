// Stand-in for the site's servers: the GeoServer-style /webgis (layer list, WMS GetMap tiles, GetFeatureInfo) drawn from API records.
package stubs.server;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/** Each layer named in server-data.json "layers" shows the theGeom of the records of the API resource of that name. */
class WebGis {
    static final GeometryFactory F = new GeometryFactory();
    final StubServer srv;

    WebGis(StubServer srv) {
        this.srv = srv;
    }

    @SuppressWarnings("unchecked")
    List<String> layers() {
        return (List<String>) srv.data.get("layers");
    }

    void handle(Req r, List<String> s) throws IOException {
        if (s.size() == 4 && s.get(0).equals("rest") && s.get(1).equals("workspaces") && s.get(3).equals("layers")) {
            if (!s.get(2).equals(srv.workspace())) throw new Fail(404, "no workspace " + s.get(2));
            String href = srv.base + "/webgis/rest/workspaces/" + s.get(2) + "/layers/";
            r.json(200, Map.of("layers", Map.of("layer",
                    layers().stream().map(n -> Map.of("name", n, "href", href + n + ".json")).collect(Collectors.toList()))));
        } else if (s.size() == 1 && s.get(0).equals("wms")) {
            String req = String.valueOf(r.pi("request"));
            if (req.equalsIgnoreCase("GetMap")) r.send(200, "image/png", map(r));
            else if (req.equalsIgnoreCase("GetFeatureInfo")) r.json(200, info(r));
            else throw new Fail(400, "unsupported WMS request " + req);
        } else throw new Fail(404, "no such GIS path " + String.join("/", s));
    }

    /** minLon, minLat, maxLon, maxLat (WMS 1.3.0 with EPSG:4326 sends lat,lon order). */
    static double[] bbox(Req r) {
        String b = r.pi("bbox");
        if (b == null) throw new Fail(400, "no BBOX");
        String[] p = b.split(",");
        double[] v = new double[4];
        for (int i = 0; i < 4; i++) v[i] = Double.parseDouble(p[i].trim());
        boolean latLon = "1.3.0".equals(r.pi("version")) && "EPSG:4326".equalsIgnoreCase(r.pi("crs"));
        return latLon ? new double[]{v[1], v[0], v[3], v[2]} : v;
    }

    /** [layer index, record, geometry] for each record with a theGeom in the named layers ("ws:name" or "name"). */
    List<Object[]> features(String names) {
        List<Object[]> out = new ArrayList<>();
        if (names == null) return out;
        for (String n : names.split(",")) {
            String name = n.substring(n.indexOf(':') + 1).trim();
            int i = layers().indexOf(name);
            if (i < 0) throw new Fail(404, "no layer " + n);
            for (Map<String, Object> rec : srv.api.rows(name)) {
                Geometry g = geom(rec.get("theGeom"));
                if (g != null) out.add(new Object[]{i, rec, g});
            }
        }
        return out;
    }

    byte[] map(Req r) throws IOException {
        double[] b = bbox(r);
        int w = HalStore.num(r.pi("width"), 256), h = HalStore.num(r.pi("height"), 256);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (!"true".equalsIgnoreCase(r.pi("transparent"))) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        ShapeWriter sw = new ShapeWriter((src, dest) -> dest.setLocation((src.x - b[0]) * w / (b[2] - b[0]), (b[3] - src.y) * h / (b[3] - b[1])));
        g.setStroke(new BasicStroke(2));
        for (Object[] f : features(r.pi("layers"))) {
            Color c = Color.getHSBColor(((Integer) f[0]) * 0.37f, 0.8f, 0.8f);
            Shape shape = sw.toShape((Geometry) f[2]);
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 90));
            if (((Geometry) f[2]).getDimension() == 2) g.fill(shape);
            g.setColor(c);
            g.draw(shape);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The features of QUERY_LAYERS covering the centre of pixel I,J (or X,Y). */
    Map<String, Object> info(Req r) throws IOException {
        double[] b = bbox(r);
        int w = HalStore.num(r.pi("width"), 256), h = HalStore.num(r.pi("height"), 256);
        int i = HalStore.num(r.pi("i") != null ? r.pi("i") : r.pi("x"), 0), j = HalStore.num(r.pi("j") != null ? r.pi("j") : r.pi("y"), 0);
        Point p = F.createPoint(new Coordinate(b[0] + (i + 0.5) * (b[2] - b[0]) / w, b[3] - (j + 0.5) * (b[3] - b[1]) / h));
        List<Object> features = new ArrayList<>();
        Envelope env = new Envelope();
        for (Object[] f : features(r.pi("query_layers"))) {
            Geometry g = (Geometry) f[2];
            if (!g.covers(p)) continue;
            Map<String, Object> rec = (Map<String, Object>) f[1], props = new LinkedHashMap<>(rec), feature = new LinkedHashMap<>();
            Object geo = props.remove("theGeom");
            feature.put("type", "Feature");
            feature.put("id", layers().get((Integer) f[0]) + "." + rec.get("id"));
            feature.put("geometry", geo instanceof String && ((String) geo).trim().startsWith("{") ? StubServer.JSON.readValue((String) geo, Map.class) : geo);
            feature.put("properties", props);
            features.add(feature);
            env.expandToInclude(g.getEnvelopeInternal());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", "FeatureCollection");
        out.put("features", features);
        out.put("totalFeatures", features.size());
        out.put("numberReturned", features.size());
        out.put("bbox", env.isNull() ? b : new double[]{env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY()});
        return out;
    }

    /** GeoJSON (object or text) or WKT text to a JTS geometry; null when it is neither. */
    static Geometry geom(Object v) {
        try {
            if (v instanceof String) {
                String s = ((String) v).trim();
                if (s.isEmpty()) return null;
                if (!s.startsWith("{")) return new WKTReader(F).read(s);
                v = StubServer.JSON.readValue(s, Map.class);
            }
            if (!(v instanceof Map)) return null;
            Map<?, ?> m = (Map<?, ?>) v;
            List<?> c = (List<?>) m.get("coordinates");
            switch (String.valueOf(m.get("type"))) {
                case "Point": return F.createPoint(co(c));
                case "MultiPoint": return F.createMultiPointFromCoords(cs(c));
                case "LineString": return F.createLineString(cs(c));
                case "MultiLineString": return F.createMultiLineString(c.stream().map(x -> F.createLineString(cs(x))).toArray(LineString[]::new));
                case "Polygon": return poly(c);
                case "MultiPolygon": return F.createMultiPolygon(c.stream().map(WebGis::poly).toArray(Polygon[]::new));
                case "GeometryCollection": return F.createGeometryCollection(((List<?>) m.get("geometries")).stream().map(WebGis::geom).toArray(Geometry[]::new));
                case "Feature": return geom(m.get("geometry"));
                default: return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    static Coordinate co(Object o) {
        List<?> l = (List<?>) o;
        return new Coordinate(((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue());
    }

    static Coordinate[] cs(Object o) {
        return ((List<?>) o).stream().map(WebGis::co).toArray(Coordinate[]::new);
    }

    static Polygon poly(Object o) {
        List<?> rings = (List<?>) o;
        LinearRing[] holes = rings.stream().skip(1).map(x -> F.createLinearRing(cs(x))).toArray(LinearRing[]::new);
        return F.createPolygon(F.createLinearRing(cs(rings.get(0))), holes);
    }
}
