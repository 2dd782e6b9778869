// Stand-in for the site's servers: the HAL/REST data API under /frs/api, kept in memory, with systemLogs rows per change.
package stubs.server;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

import org.locationtech.jts.geom.Geometry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Records per resource path; each POST/PUT/PATCH/DELETE adds a systemLogs row and a MsgEntity on topic://SystemMessage. */
class HalStore {
    static final Pattern REF = Pattern.compile("^https?://.*/api/[^/]+/([^/?#]+)$");
    static final Pattern DATE = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}([T ][0-9:.]+)?(Z|[+-]\\d{2}:?\\d{2})?$");
    final StubServer srv;
    final Map<String, Map<String, Map<String, Object>>> tables = new ConcurrentHashMap<>();
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();

    HalStore(StubServer srv) {
        this.srv = srv;
    }

    synchronized Map<String, Map<String, Object>> table(String res) {
        return tables.computeIfAbsent(res, k -> new LinkedHashMap<>());
    }

    synchronized Map<String, Object> get(String res, String id) {
        Map<String, Object> rec = table(res).get(id);
        return rec == null ? null : new LinkedHashMap<>(rec);
    }

    synchronized List<Map<String, Object>> rows(String res) {
        return table(res).values().stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    Map<String, Object> need(String res, String id) {
        Map<String, Object> rec = get(res, id);
        if (rec == null) throw new Fail(404, "no " + res + "/" + id);
        return rec;
    }

    @SuppressWarnings("unchecked")
    void handle(Req r, List<String> s) throws IOException {
        if (s.isEmpty()) throw new Fail(404, "no resource");
        String res = s.get(0), m = r.method;
        boolean sum = s.size() == 4 && res.equals("patrolTravels") && s.get(1).equals("sum");
        r.allow(res);
        if (sum && m.equals("GET")) {
            r.json(200, travelOfDay(s.get(2), s.get(3), r));
        } else if (s.size() == 4 && s.get(1).equals("blob")) {
            String id = s.get(2), field = s.get(3), key = res + "/" + id + "/" + field;
            Map<String, Object> rec = need(res, id);
            if (m.equals("GET")) {
                byte[] b = blobs.get(key);
                if (b != null) r.send(200, "application/octet-stream", b);
                else if (rec.get(field) != null) r.json(200, rec.get(field));
                else throw new Fail(404, "no " + key);
            } else if (m.equals("PUT") || m.equals("POST")) {
                byte[] b = r.files.getOrDefault("file", r.body);
                blobs.put(key, b);
                // the field keeps no address: the app fetches a blob whose field it finds empty
                r.json(200, write(res, id, new LinkedHashMap<>(), true, r));
            } else if (m.equals("DELETE")) {
                r.json(200, Map.of("deleted", blobs.remove(key) != null));
            } else throw new Fail(405, m + " " + key);
        } else if (s.size() == 1 && m.equals("GET")) {
            r.json(200, page(r, res, rows(res)));
        } else if (s.size() == 1 && m.equals("POST")) {
            r.json(201, write(res, null, json(new String(r.body, StandardCharsets.UTF_8), Map.class), false, r));
        } else if (s.size() == 2) {
            String id = s.get(1);
            switch (m) {
                case "GET":
                    r.json(200, need(res, id));
                    return;
                case "PUT":
                case "PATCH":
                    r.json(200, write(res, id, json(new String(r.body, StandardCharsets.UTF_8), Map.class), m.equals("PATCH"), r));
                    return;
                case "DELETE":
                    r.json(200, delete(res, id, r));
                    return;
                default:
                    throw new Fail(405, m + " " + res + "/" + id);
            }
        } else if (s.size() == 3 && m.equals("GET")) {
            Object v = need(res, s.get(1)).get(s.get(2));
            List<String> ids = new ArrayList<>();
            if (v instanceof Collection) ((Collection<?>) v).forEach(x -> ids.add(String.valueOf(x)));
            else if (v != null) ids.add(String.valueOf(v));
            List<Map<String, Object>> found = new ArrayList<>();
            String rel = s.get(2);
            synchronized (this) {
                for (Map.Entry<String, Map<String, Map<String, Object>>> t : tables.entrySet()) {
                    for (String id : ids) {
                        Map<String, Object> rec = t.getValue().get(id);
                        if (rec != null) {
                            if (found.isEmpty()) rel = t.getKey();
                            found.add(new LinkedHashMap<>(rec));
                        }
                    }
                }
            }
            r.json(200, page(r, rel, found));
        } else throw new Fail(404, "no such API path " + String.join("/", s));
    }

    /** Creates or replaces (merge=false) or patches (merge=true) a record; r == null: seeding, nothing logged. */
    synchronized Map<String, Object> write(String res, String id, Map<String, Object> body, boolean merge, Req r) {
        Map<String, Map<String, Object>> t = table(res);
        if (id == null) id = body.get("id") == null ? UUID.randomUUID().toString() : String.valueOf(body.get("id"));
        Map<String, Object> old = t.get(id);
        if (merge && old == null) throw new Fail(404, "no " + res + "/" + id);
        Map<String, Object> rec = new LinkedHashMap<>(merge ? old : Map.of());
        body.forEach((k, v) -> rec.put(k, clean(v)));
        rec.put("id", id);
        long now = System.currentTimeMillis();
        rec.put("lastModifiedDate", Instant.ofEpochMilli(now).toString());
        rec.putIfAbsent("createdDate", rec.get("lastModifiedDate"));
        rec.putIfAbsent("enabled", true);
        rec.putIfAbsent("deleted", false);
        rec.putIfAbsent("timestamp", now);
        Map<String, Object> u = r == null ? null : r.user();
        if (u != null) {
            rec.putIfAbsent("signature", u.get("user"));
            rec.putIfAbsent("signatory", u.get("label"));
            for (String k : List.of("assignTo", "assignToPath", "assignToLabel")) rec.putIfAbsent(k, u.get(k));
        }
        t.put(id, rec);
        log(res, id, old == null ? "POST" : "PATCH", rec, r, now);
        return new LinkedHashMap<>(rec);
    }

    synchronized Map<String, Object> delete(String res, String id, Req r) {
        Map<String, Object> old = table(res).remove(id);
        if (old == null) throw new Fail(404, "no " + res + "/" + id);
        blobs.keySet().removeIf(k -> k.startsWith(res + "/" + id + "/"));
        old.put("deleted", true);
        log(res, id, "DELETE", old, r, System.currentTimeMillis());
        return old;
    }

    void log(String res, String id, String action, Map<String, Object> rec, Req r, long now) {
        if (r == null || res.equals("systemLogs")) return;
        Map<String, Object> u = r.user(), row = new LinkedHashMap<>();
        row.put("datetime", now);
        row.put("type", res);
        row.put("res", id);
        row.put("action", action);
        row.put("username", u == null ? null : u.get("username"));
        row.put("address", r.address());
        row.put("signatory", u == null ? null : u.get("label"));
        row.put("signature", u == null ? null : u.get("user"));
        row.put("comments", action + " " + res + "/" + id);
        write("systemLogs", null, row, false, r);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("type", "MsgEntity");
        msg.put("id", id);
        msg.put("name", res);
        msg.put("event", action.equals("POST") ? "CREATED" : action.equals("PATCH") ? "CHANGED" : "REMOVED");
        msg.put("deleted", action.equals("DELETE") || Boolean.TRUE.equals(rec.get("deleted")));
        msg.put("enabled", !Boolean.FALSE.equals(rec.get("enabled")));
        try {
            srv.mns.publish("topic://SystemMessage", StubServer.JSON.writeValueAsString(msg));
            // a new chat message goes on to its recipient's own topic (read by ChatNotificationHandler)
            if (res.equals("baseChats") && action.equals("POST") && rec.get("toId") != null) {
                Map<String, Object> chat = new LinkedHashMap<>();
                chat.put("type", "MsgUserChat");
                chat.put("id", id);
                for (String[] k : new String[][]{{"from", "fromId"}, {"fromLabel", "fromLabel"}, {"to", "toId"}, {"toLabel", "toLabel"}, {"msg", "msg"}})
                    chat.put(k[0], rec.get(k[1]));
                Object sent = norm(rec.get("send"));
                chat.put("datetime", sent instanceof Double ? ((Double) sent).longValue() : now);
                srv.mns.publish("topic://SecurityUser." + rec.get("toId"), StubServer.JSON.writeValueAsString(chat));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Association URIs (API/<res>/<uuid>) are kept as the uuid; GeoJSON objects as GeoJSON text. */
    static Object clean(Object v) {
        if (v instanceof String) {
            Matcher m = REF.matcher((String) v);
            return m.matches() ? m.group(1) : v;
        }
        if (v instanceof List) return ((List<?>) v).stream().map(HalStore::clean).collect(Collectors.toList());
        if (v instanceof Map && (((Map<?, ?>) v).containsKey("coordinates") || ((Map<?, ?>) v).containsKey("geometries"))) {
            try {
                return StubServer.JSON.writeValueAsString(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return v;
    }

    /** The day's patrolTravels row of the user (its id kept), summed afresh at each ask from that day's enabled and valid
     *  (inFence) patrolLocations, with the ranger's plan. */
    Map<String, Object> travelOfDay(String date, String user, Req r) {
        String id = null;
        for (Map<String, Object> t : rows("patrolTravels")) {
            if (String.valueOf(t.get("date")).startsWith(date) && user.equals(t.get("signature"))) id = String.valueOf(t.get("id"));
        }
        long from;
        try {
            from = LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail(400, "bad date " + date);
        }
        double meters = 0, millis = 0;
        for (Map<String, Object> l : rows("patrolLocations")) {
            Object at = norm(l.get("timestamp"));
            if (user.equals(l.get("signature")) && at instanceof Double && (Double) at >= from && (Double) at < from + 86400000L
                    && Boolean.TRUE.equals(l.get("enabled")) && Boolean.TRUE.equals(l.get("inFence"))) {
                meters += norm(l.get("meters")) instanceof Double ? (Double) norm(l.get("meters")) : 0;
                millis += norm(l.get("milliseconds")) instanceof Double ? (Double) norm(l.get("milliseconds")) : 0;
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("date", date);
        t.put("signature", user);
        t.put("metersInFact", meters);
        t.put("minutesInFact", Math.round(millis / 60000));
        // the plan is the ranger's row (patrolRangers id = user): meters and minutes a day
        Map<String, Object> ranger = get("patrolRangers", user);
        for (String k : List.of("meters", "minutes")) {
            Object plan = ranger == null ? null : norm(ranger.get(k));
            double planTo = plan instanceof Double ? (Double) plan : 0, inFact = ((Number) t.get(k + "InFact")).doubleValue();
            t.put(k + "PlanTo", k.equals("meters") ? (Object) planTo : (Object) Math.round(planTo));
            t.put(k + "PerCent", planTo > 0 ? 100 * inFact / planTo : null);
            t.put(k + "Qualified", inFact >= planTo);
        }
        return write("patrolTravels", id, t, false, r);
    }

    /** Filters by the query tree, sorts, pages; answers the HAL page shape. */
    Map<String, Object> page(Req r, String rel, List<Map<String, Object>> rows) throws IOException {
        String q = r.p("query");
        Object tree = q == null || q.isBlank() ? null : json(q, Object.class);
        List<Map<String, Object>> list = rows.stream().filter(x -> test(tree, x)).collect(Collectors.toList());
        Comparator<Map<String, Object>> order = null;
        for (String s : r.all("sort")) {
            String[] p = s.split(",");
            if (!p[0].trim().matches("[\\w.]+")) continue;
            Comparator<Map<String, Object>> one = (a, b) -> cmp(value(a, p[0].trim()), value(b, p[0].trim()));
            if (p.length > 1 && p[1].trim().equalsIgnoreCase("DESC")) one = one.reversed();
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) list.sort(order);
        int size = num(r.p("size"), 1000), number = num(r.p("page"), 0);
        if (size <= 0) size = 1000;
        int from = (int) Math.min((long) number * size, list.size()), to = Math.min(from + size, list.size());
        Map<String, Object> hal = new LinkedHashMap<>();
        hal.put("_embedded", Map.of(rel, list.subList(from, to)));
        hal.put("_links", Map.of("self", Map.of("href", srv.base + r.ex.getRequestURI())));
        hal.put("page", Map.of("size", size, "totalElements", list.size(), "totalPages", (list.size() + size - 1) / size, "number", number));
        return hal;
    }

    static <T> T json(String text, Class<T> type) {
        try {
            return StubServer.JSON.readValue(text, type);
        } catch (IOException e) {
            throw new Fail(400, "bad JSON: " + e.getMessage());
        }
    }

    static int num(String s, int dflt) {
        try {
            return s == null || s.isBlank() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + s);
        }
    }

    /** {"left":field|node,"operator":OP,"right":value|node}; OP_ compares with another field. */
    static boolean test(Object node, Map<String, Object> rec) {
        if (!(node instanceof Map)) return true;
        Map<?, ?> n = (Map<?, ?>) node;
        String op = String.valueOf(n.get("operator"));
        Object l = n.get("left"), rt = n.get("right");
        if (op.equals("AND")) return test(l, rec) && test(rt, rec);
        if (op.equals("OR")) return test(l, rec) || test(rt, rec);
        Object v = value(rec, String.valueOf(l));
        if (op.endsWith("_")) {
            op = op.substring(0, op.length() - 1);
            rt = value(rec, String.valueOf(rt));
        }
        switch (op) {
            case "EQ": return eq(v, rt);
            case "NEQ": return !eq(v, rt);
            case "GT": return v != null && rt != null && cmp(v, rt) > 0;
            case "GTE": return v != null && rt != null && cmp(v, rt) >= 0;
            case "LT": return v != null && rt != null && cmp(v, rt) < 0;
            case "LTE": return v != null && rt != null && cmp(v, rt) <= 0;
            case "LIKE": return v != null && like(String.valueOf(rt)).matcher(String.valueOf(v)).matches();
            case "REGEXP": case "IREGEXP": case "NREGEXP": case "NIREGEXP":
                boolean f = v != null && Pattern.compile(String.valueOf(rt), op.contains("IREG") ? Pattern.CASE_INSENSITIVE : 0)
                        .matcher(String.valueOf(v)).find();
                return op.startsWith("N") != f;
            case "ISNULL": return v == null;
            case "ISNOTNULL": return v != null;
            case "IN": return rt instanceof Collection && ((Collection<?>) rt).stream().anyMatch(x -> eq(v, x));
            default:
                Geometry a = WebGis.geom(v), b = WebGis.geom(rt);
                if (a == null || b == null) return false;
                switch (op) {
                    case "WITHIN": return a.within(b);
                    case "CONTAINS": return a.contains(b);
                    case "INTERSECTS": return a.intersects(b);
                    case "DISJOINT": return a.disjoint(b);
                    case "TOUCHES": return a.touches(b);
                    case "CROSSES": return a.crosses(b);
                    case "OVERLAPS": return a.overlaps(b);
                    case "EQUALS": return a.equalsTopo(b);
                    default: throw new Fail(400, "unknown operator " + op);
                }
        }
    }

    static Pattern like(String p) {
        StringBuilder sb = new StringBuilder();
        for (char c : p.toCharArray()) sb.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    static Object value(Map<String, Object> rec, String path) {
        Object v = rec;
        for (String k : path.split("\\.")) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    static boolean eq(Object v, Object x) {
        if (v instanceof Collection) return ((Collection<?>) v).stream().anyMatch(e -> eq(e, x));
        return Objects.equals(norm(v), norm(x));
    }

    /** Nulls first; numbers and dates (epoch ms or ISO text) by value, the rest as text. */
    static int cmp(Object a, Object b) {
        Object x = norm(a), y = norm(b);
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        if (x instanceof Double && y instanceof Double) return Double.compare((Double) x, (Double) y);
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    static Object norm(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            String s = ((String) v).replace(' ', 'T');
            try {
                if (s.length() == 10) return (double) LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                if (s.endsWith("Z") || s.matches(".*[+-]\\d{2}:?\\d{2}$")) return (double) OffsetDateTime.parse(s.replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2")).toInstant().toEpochMilli();
                return (double) LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException e) {
                return v;
            }
        }
        return v;
    }
}
