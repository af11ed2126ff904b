// Stand-in for the app's cloud HTTP API, written from the app's client code: one request and the
// envelopes the clients read. ApiResponse calls get {"status":200,"msg","result"} (an error keeps
// HTTP 200 and puts its code in status); the /v5 and /apis/v5 calls read bare bodies, and their
// errors are HTTP codes with the ErrorBody fields (error_code, msg).
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Call {
    final HttpExchange ex;
    final String method;
    final String path;
    final String[] seg;
    final Map<String, String> query = new HashMap<>();
    final byte[] raw;
    final Store store;
    JsonElement json;
    private boolean answered;

    Call(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        seg = path.replaceAll("^/+|/+$", "").split("/+");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            raw = out.toByteArray();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0 && (type == null || !type.startsWith("multipart"))) {
            try {
                json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                json = JsonNull.INSTANCE;
            }
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    boolean is(String m, String p) {
        return method.equals(m) && path.equals(p);
    }

    /** Path without trailing slash, so "/home/create/" and "/home/create" match alike. */
    boolean at(String p) {
        return path.replaceAll("/+$", "").equals(p);
    }

    JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    String str(String key) {
        return str(body(), key);
    }

    int num(String key) {
        return num(body(), key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The signed-in user of a V4 call: from the user_token field of the body or, in the requests
     * that carry none (the /account/ and device calls), from the _uid that the signed request
     * adds, while that user is signed in.
     */
    JsonObject user() {
        String token = str("user_token");
        if (token != null) {
            return store.tokens.get(token);
        }
        String uid = query.get("_uid");
        for (JsonObject u : store.tokens.values()) {
            if (uid != null && uid.equals(str(u, "user_id"))) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of a /v5 call, from the "Authorization: Acme <token>" header. */
    JsonObject bearer() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : store.tokens.get(auth.replaceFirst("^\\S+\\s+", ""));
    }

    void ok(JsonElement result) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("msg", "ok");
        if (result != null) {
            o.add("result", result);
        }
        send(200, o);
    }

    void ok() throws IOException {
        ok(null);
    }

    /** ApiResponse error: HTTP 200, the code in status. */
    void fail(int status, String msg) throws IOException {
        send(200, envelope(status, msg));
    }

    /** Bare-body error of the /v5 calls and of unknown paths: the code is the HTTP status. */
    void error(int http, String msg) throws IOException {
        send(http, envelope(http, msg));
    }

    private static JsonObject envelope(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("msg", msg);
        o.addProperty("error_code", code);
        return o;
    }

    /** Bare body of a /v5 call; null answers 200 with no body (Call&lt;Void&gt;). */
    void bare(JsonElement body) throws IOException {
        if (body == null) {
            answered = true;
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else {
            send(200, body);
        }
    }

    void send(int http, JsonElement body) throws IOException {
        bytes(http, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    void bytes(int http, String type, byte[] data) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    boolean answered() {
        return answered;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
