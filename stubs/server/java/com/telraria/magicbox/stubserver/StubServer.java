/*
 * The server replacement: a small HTTP server on this machine that answers the app's WebConstant
 * paths from the data in stubs/data and from what the app sends. It stands in for the tenant's
 * servers (sign-in, catalogue, content, notifications, reader services and the collaboration service).
 * Each area's paths are in a Routes class of its own; run main() to serve on a port (default 8089).
 */
package com.telraria.magicbox.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;

    /** One request: its path, query parameters and body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;

        Call(String method, String path, String rawQuery, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(bodyText());
        }
    }

    /** A reply: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final File dataDir;
    public final int port;
    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }


    public void stop() {
        http.stop(0);
    }

    /** Answers the path exactly, or every path under it when it ends with "/". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public File data(String name) {
        return new File(dataDir, name);
    }

    public <T> T readData(String name, Class<T> type) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8), type);
    }

    public static Reply json(Object body) {
        return json(200, body);
    }

    public static Reply json(int status, Object body) {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A StatusResponse body: {"object": {"code": ..., "diagMessage": ...}}. */
    public static Map<String, Object> statusBody(int code, String message) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("code", code);
        object.put("diagMessage", message);
        return java.util.Collections.singletonMap("object", object);
    }

    public static Reply status(int code, String message) {
        return json(statusBody(code, message));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
            Handler handler = find(path);
            reply = handler == null ? json(404, statusBody(404, "No such path: " + path)) : handler.handle(call);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if (prefix.endsWith("/") && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server with every area's paths. */
    public static StubServer startAll(int port, File dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        // Each area's paths: one line per Routes class.
        AuthRoutes.register(server);
        HomeRoutes.register(server);
        LibraryRoutes.register(server);
        ReaderRoutes.register(server);
        AssessmentRoutes.register(server);
        CollaborationRoutes.register(server);
        NotificationRoutes.register(server);
        AnnotationRoutes.register(server);
        MediaRoutes.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = startAll(port, dataDir);
        System.out.println("Server replacement on " + server.baseUrl() + ", data from " + dataDir.getAbsolutePath());
    }
}
