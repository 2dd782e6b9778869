// Stand-in for the site's servers: the shared files under /frs/files/{public,temp,recycle}, kept in a temp folder on disk.
package stubs.server;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** DELETE in public/temp moves an entry to recycle (remembering where from); PATCH in recycle moves it back. */
class SharedFiles {
    static final List<String> TYPES = List.of("public", "temp", "recycle");
    final Path root;
    final Map<String, String> origin = new ConcurrentHashMap<>();

    SharedFiles(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        for (String t : TYPES) Files.createDirectories(this.root.resolve(t));
    }

    Path inside(Path p) {
        p = p.toAbsolutePath().normalize();
        if (!p.startsWith(root) || p.equals(root)) throw new Fail(400, "path outside the shared folder");
        return p;
    }

    String rel(Path p) {
        return root.relativize(p).toString().replace('\\', '/');
    }

    void handle(Req r, List<String> s) throws IOException {
        r.allow("sharedFiles");
        if (s.isEmpty() || !TYPES.contains(s.get(0))) throw new Fail(404, "no such file type " + s);
        Path p = inside(root.resolve(String.join("/", s)));
        String name = p.getFileName().toString();
        boolean recycle = s.get(0).equals("recycle");
        switch (r.method) {
            case "GET":
                if (!Files.exists(p)) throw new Fail(404, "no file " + rel(p));
                if (!Files.isDirectory(p)) r.send(200, "application/octet-stream", Files.readAllBytes(p));
                else if ("true".equals(r.p("compressed"))) r.send(200, "application/zip", zip(p));
                else r.json(200, list(p, recycle));
                return;
            case "PUT":
            case "POST":
                byte[] b = r.files.get("file");
                String fileName = r.fileNames.get("file");
                if (b == null || fileName == null || recycle) throw new Fail(400, "a multipart 'file' into public or temp is needed");
                Files.createDirectories(p);
                if ("true".equals(r.p("compressed")) && fileName.endsWith(".zip")) unzip(b, p);
                else Files.write(inside(p.resolve(fileName)), b);
                r.json(200, list(p, false));
                return;
            case "DELETE":
                if (!Files.exists(p) || s.size() < 2) throw new Fail(404, "no file " + rel(p));
                if (recycle) {
                    delete(p);
                    origin.remove(name);
                } else {
                    String n = System.currentTimeMillis() + "-" + name;
                    Files.move(p, root.resolve("recycle").resolve(n));
                    origin.put(n, rel(p));
                }
                r.json(200, Map.of("deleted", rel(p)));
                return;
            case "PATCH":
                if (!recycle || s.size() != 2 || !Files.exists(p)) throw new Fail(404, "no recycled file " + rel(p));
                String to = r.p("path") != null ? r.p("path") : origin.get(name);
                Path t = to == null ? null : inside(root.resolve(to));
                if (t == null || rel(t).startsWith("recycle") || Files.exists(t)) throw new Fail(400, "cannot restore to " + to);
                Files.createDirectories(t.getParent());
                Files.move(p, t);
                origin.remove(name);
                r.json(200, Map.of("restored", rel(t)));
                return;
            default:
                throw new Fail(405, r.method);
        }
    }

    List<Map<String, Object>> list(Path dir, boolean recycle) throws IOException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> out = new ArrayList<>();
        try (Stream<Path> children = Files.list(dir)) {
            for (Path c : children.sorted().collect(Collectors.toList())) {
                String n = c.getFileName().toString(), from = origin.get(n);
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("name", n);
                e.put("label", recycle && from != null ? from.substring(from.lastIndexOf('/') + 1) : n);
                e.put("path", recycle && from != null ? from : rel(c));
                e.put("file", Files.isRegularFile(c));
                e.put("size", Files.isRegularFile(c) ? Files.size(c) : 0);
                e.put("lastModifiedTime", fmt.format(Files.getLastModifiedTime(c).toMillis()));
                out.add(e);
            }
        }
        return out;
    }

    static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            for (Path f : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(dir.getParent().relativize(f).toString().replace('\\', '/')));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    void unzip(byte[] b, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(b))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path t = inside(dir.resolve(e.getName()));
                if (e.isDirectory()) {
                    Files.createDirectories(t);
                } else {
                    Files.createDirectories(t.getParent());
                    Files.copy(zip, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void delete(Path p) throws IOException {
        try (Stream<Path> walk = Files.walk(p)) {
            for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
