// Stand-in for the site's servers: the ActiveMQ-AJAX-style message service at /jms/amq (listen/unlisten/send, long poll).
package stubs.server;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Per clientId: listener id -> destination, and a queue of {listener id, destination, message} for its polls. */
class Mns {
    final Map<String, Map<String, String>> listeners = new ConcurrentHashMap<>();
    final Map<String, BlockingQueue<String[]>> queues = new ConcurrentHashMap<>();

    Map<String, String> of(String client) {
        return listeners.computeIfAbsent(client, k -> new ConcurrentHashMap<>());
    }

    BlockingQueue<String[]> queue(String client) {
        return queues.computeIfAbsent(client, k -> new LinkedBlockingQueue<>());
    }

    void publish(String destination, String message) {
        listeners.forEach((client, ls) -> ls.forEach((id, d) -> {
            if (d.equals(destination)) queue(client).add(new String[]{id, d, message});
        }));
    }

    int count(String destination) {
        return (int) listeners.values().stream().flatMap(m -> m.values().stream()).filter(destination::equals).count();
    }

    void handle(Req r) throws IOException {
        String client = r.p("clientId");
        if (client == null) throw new Fail(400, "no clientId");
        if (r.method.equals("POST")) {
            // destination/message/type, then d1/m1/t1, d2/m2/t2 ...
            for (int i = 0; r.p(i == 0 ? "type" : "t" + i) != null; i++) {
                String d = r.p(i == 0 ? "destination" : "d" + i), m = r.p(i == 0 ? "message" : "m" + i), t = r.p(i == 0 ? "type" : "t" + i);
                if (d == null || m == null) throw new Fail(400, "destination and message are needed");
                if (t.equals("listen")) of(client).put(m, d);
                else if (t.equals("unlisten")) of(client).remove(m);
                else if (t.equals("send")) publish(d, m);
                else throw new Fail(400, "unknown type " + t);
            }
            r.json(200, Map.of("clientId", client, "listeners", of(client).size()));
            return;
        }
        if (!r.method.equals("GET")) throw new Fail(405, r.method);
        // the server caps the long poll (as ActiveMQ's maximumReadTimeout does) below the app's 10 s OkHttp read
        // timeout: a poll the client has given up on would otherwise take a message and lose it
        long timeout = Math.min(HalStore.num(r.p("timeout"), 0), 8000);
        List<String[]> got = new ArrayList<>();
        try {
            String[] first = queue(client).poll(timeout, TimeUnit.MILLISECONDS);
            if (first != null) got.add(first);
            queue(client).drainTo(got);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StringBuilder sb = new StringBuilder("<ajax-response>");
        for (String[] g : got) {
            sb.append("<response id=\"").append(esc(g[0])).append("\" destination=\"").append(esc(g[1])).append("\">")
                    .append(esc(g[2])).append("</response>");
        }
        r.send(200, "text/xml;charset=UTF-8", sb.append("</ajax-response>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
