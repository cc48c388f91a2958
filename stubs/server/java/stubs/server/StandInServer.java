// Stand-in for the app's servers (main API and partner services): a small local HTTP server, not the real thing.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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

/**
 * Listens on 127.0.0.1 and sends each request to the handler of its path prefix. State lives in
 * memory, seeded from stubs/server/data.json.
 */
public class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpServer http;
    final JsonObject data;
    final MainApi api;
    final Partners partners;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(port, JsonParser.parseString(text).getAsJsonObject());
        server.http.start();
        return server;
    }

    /** data.json beside the sources: stubs/server/data.json, found from the working directory. */
    static File defaultDataFile() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return new File(prop);
        for (String p : new String[]{"stubs/server/data.json", "server/data.json", "data.json", "../data.json"}) {
            if (new File(p).exists()) return new File(p);
        }
        return new File("stubs/server/data.json");
    }

    StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        this.api = new MainApi(this);
        this.partners = new Partners(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // region routing

    private void handle(HttpExchange ex) throws IOException {
        Req req;
        Resp resp;
        try {
            req = new Req(ex);
            synchronized (this) {
                resp = route(req);
            }
        } catch (Halt h) {
            resp = h.resp;
            req = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.error(500, "Server error: " + e);
            req = null;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + getPort();
        byte[] bytes = resp.bytes != null ? resp.bytes
                : resp.body == null ? new byte[0]
                : GSON.toJson(clean(resp.body)).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
        if (resp.text != null) bytes = resp.text.replace("{host}", host).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue().replace("{host}", host));
        }
        ex.getResponseHeaders().add("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The first path segment names the service; the rest goes to that service's handler. */
    Resp route(Req req) {
        String p = req.path;
        // EmployStream and one pay-stub call use paths from the host root, so they arrive without a prefix.
        if (p.startsWith("api/pubV1/")) return partners.employStream(req, p.substring("api/pubV1/".length()));
        if (p.startsWith("DataLists/")) return partners.payStub(req, p);
        int slash = p.indexOf('/');
        String prefix = slash < 0 ? p : p.substring(0, slash);
        String rest = slash < 0 ? "" : p.substring(slash + 1);
        switch (prefix) {
            case "api": return api.handle(req, rest);
            case "media": return partners.media(req, rest);
            case "poeditor": return partners.poEditor(req, rest);
            case "paystub": return partners.payStub(req, rest);
            case "sm": return partners.sm(req, rest);
            case "peoplenet": return partners.peopleNet(req, rest);
            case "portal": return partners.portal(req, rest);
            case "bullhorn": return partners.bullhorn(req, rest);
            case "rgs": return partners.rgs(req, rest);
            case "tempworks": return partners.tempWorks(req, rest);
            case "employstream":
                if (rest.startsWith("api/pubV1/")) return partners.employStream(req, rest.substring("api/pubV1/".length()));
                return partners.employStreamAuth(req, rest);
            case "linkedin": return partners.linkedIn(req, rest);
            default: return Resp.error(404, "No service at /" + prefix);
        }
    }

    // endregion

    // region request and response

    static class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final HttpExchange ex;
        final JsonElement body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            path = decode(raw.startsWith("/") ? raw.substring(1) : raw);
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonElement parsed = JsonNull.INSTANCE;
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(text, form);
            } else if (!text.trim().isEmpty()) {
                try {
                    parsed = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    parsed = JsonNull.INSTANCE;
                }
            }
            body = parsed;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        boolean is(String m) {
            return method.equalsIgnoreCase(m);
        }
    }

    /** Ends a handler early with the given answer (a refused token, a missing record). */
    static class Halt extends RuntimeException {
        final Resp resp;

        Halt(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    static class Resp {
        int status = 200;
        JsonElement body;
        String text;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(JsonElement body) {
            Resp r = new Resp();
            r.body = body;
            return r;
        }

        static Resp status(int status, JsonElement body) {
            Resp r = json(body);
            r.status = status;
            return r;
        }

        /** The main API's error form: {success:false, message}; the app shows message. */
        static Resp error(int status, String message) {
            return status(status, obj("success", false, "message", message));
        }

        static Resp ok(String message) {
            return json(obj("success", true, "message", message));
        }

        static Resp fail(String message) {
            return json(obj("success", false, "message", message));
        }

        static Resp empty(int status) {
            Resp r = new Resp();
            r.status = status;
            return r;
        }

        static Resp html(String html) {
            Resp r = new Resp();
            r.text = html;
            r.contentType = "text/html; charset=utf-8";
            return r;
        }
    }

    // endregion

    // region JSON helpers

    /** Builds an object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(el(i));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static double dbl(JsonObject o, String key, double def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The array under key, created when absent, for appending. */
    static JsonArray bag(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static boolean contains(JsonArray a, int value) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsDouble() == value) return true;
        return false;
    }

    /** Copies the element without the keys the server keeps for itself (password, tokens, keys starting with _). */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().startsWith("_")) continue;
                out.add(en.getKey(), clean(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement i : e.getAsJsonArray()) out.add(clean(i));
            return out;
        }
        return e;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // endregion
}
