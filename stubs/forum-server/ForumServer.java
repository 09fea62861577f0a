// Stand-in for the forum server, which can't be had here. It serves the forum's config flags,
// checks user names and passwords against its accounts, keeps sessions by cookie, returns the
// signed-in user and ends a session on sign-out. Its flags and accounts come from forum.properties.
// Run: java stubs/forum-server/ForumServer.java [port]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ForumServer {
    public static final String DATA = "stubs/forum-server/forum.properties";
    private static final Pattern SESSION = Pattern.compile("(?:^|;\\s*)session=([^;]*)");

    public static Properties load(Path file) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            data.load(reader);
        }
        return data;
    }

    /** Starts serving on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Properties data) throws IOException {
        Map<String, String> sessions = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> send(exchange, 200, data.stringPropertyNames().stream()
                .filter(key -> !key.startsWith("user.")).map(key -> quote(key) + ":" + quote(data.getProperty(key)))
                .collect(Collectors.joining(",", "{", "}"))));
        server.createContext("/signin", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
            }
            String[] account = account(data, form.get("userName"));
            if (account == null || !account[0].equals(form.get("password"))) {
                send(exchange, 401, "{}");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, form.get("userName"));
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
            send(exchange, 200, "{\"session\":" + quote(session) + "}");
        });
        server.createContext("/user", exchange -> {
            String userName = sessions.get(session(exchange));
            String[] account = userName == null ? null : account(data, userName);
            send(exchange, account == null ? 401 : 200, account == null ? "{}" : "{\"userId\":" + Long.parseLong(account[1])
                    + ",\"userName\":" + quote(userName) + ",\"avatarUrl\":" + quote(account[2]) + "}");
        });
        server.createContext("/signout", exchange -> {
            sessions.remove(session(exchange));
            send(exchange, 200, "{}");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, load(Paths.get(DATA)));
        System.out.println("Forum server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** The account's password, user id and avatar URL, or null when there is none. */
    private static String[] account(Properties data, String userName) {
        String account = data.getProperty("user." + userName);
        return account == null ? null : account.split(",", 3);
    }

    private static String session(HttpExchange exchange) {
        Matcher session = SESSION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        return session.find() ? session.group(1) : "";
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
