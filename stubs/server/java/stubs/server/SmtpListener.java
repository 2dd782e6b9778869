// Stand-in for the site's SMTP relay (system parameters mail.smtp.*) on loopback: takes mail and keeps it for tests.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Minimal SMTP server (HELO/EHLO, AUTH PLAIN/LOGIN, MAIL, RCPT, DATA, RSET, NOOP, QUIT). With a user name set, mail
 * is taken only after a matching AUTH. Use: {@code int port = new SmtpListener().start(); ... stop();}
 */
public class SmtpListener {
    /** One received message: envelope and raw content (headers and body). */
    public static class Mail {
        public String from;
        public final List<String> to = new ArrayList<>();
        public String data;
    }

    public final List<Mail> received = new CopyOnWriteArrayList<>();
    public String username;
    public String password;
    private ServerSocket server;

    public int start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "smtp-listener");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session(s);
            } catch (IOException e) {
                // closed or client gone: take the next one
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        reply(out, "220 localhost SMTP ready");
        boolean authed = username == null;
        Mail mail = null;
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
            switch (cmd) {
                case "EHLO":
                    reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                    break;
                case "HELO":
                case "NOOP":
                    reply(out, "250 OK");
                    break;
                case "AUTH": {
                    String[] p = line.split(" ");
                    String user, pass;
                    if (p[1].equalsIgnoreCase("PLAIN")) {
                        String token = p.length > 2 ? p[2] : ask(in, out, "334 ");
                        String[] f = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split("\0");
                        user = f[1];
                        pass = f[2];
                    } else {
                        user = decode(ask(in, out, "334 VXNlcm5hbWU6"));
                        pass = decode(ask(in, out, "334 UGFzc3dvcmQ6"));
                    }
                    authed = user.equals(username) && pass.equals(password);
                    reply(out, authed ? "235 Authenticated" : "535 Authentication failed");
                    break;
                }
                case "MAIL":
                    if (!authed) {
                        reply(out, "530 Authentication required");
                        break;
                    }
                    mail = new Mail();
                    mail.from = address(line);
                    reply(out, "250 OK");
                    break;
                case "RCPT":
                    if (mail == null) {
                        reply(out, "503 MAIL first");
                        break;
                    }
                    mail.to.add(address(line));
                    reply(out, "250 OK");
                    break;
                case "DATA": {
                    if (mail == null || mail.to.isEmpty()) {
                        reply(out, "503 RCPT first");
                        break;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
                        data.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
                    }
                    mail.data = data.toString();
                    received.add(mail);
                    mail = null;
                    reply(out, "250 OK queued");
                    break;
                }
                case "RSET":
                    mail = null;
                    reply(out, "250 OK");
                    break;
                case "QUIT":
                    reply(out, "221 Bye");
                    return;
                default:
                    reply(out, "502 Command not implemented");
            }
        }
    }

    private static String ask(BufferedReader in, OutputStream out, String prompt) throws IOException {
        reply(out, prompt);
        return in.readLine();
    }

    private static String decode(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    private static String address(String line) {
        int a = line.indexOf('<'), b = line.indexOf('>');
        return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
