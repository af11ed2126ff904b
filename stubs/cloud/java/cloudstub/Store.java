// Stand-in for the app's cloud HTTP API, written from the app's client code: the state kept in
// memory from what the app sent (accounts, tokens, codes, homes, devices, lists and settings).
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    /** Accounts by user name (phone or e-mail). */
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, JsonObject> tokens = new HashMap<>();
    /** captcha_token -> {account, code, user_id of the asking user or 0}. */
    final Map<String, JsonObject> captchas = new HashMap<>();
    final Map<Integer, JsonObject> homes = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Maker data (products, categories, versions), filled through /stub/seed. */
    final JsonObject seed = new JsonObject();
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    private final Map<String, JsonObject> docs = new HashMap<>();

    int id() {
        return ++lastId;
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A six-digit code, printed on the console: the stand-in for the SMS or mail sent. */
    String code(String account, String purpose, int userId) {
        String code = String.format("%06d", random.nextInt(1000000));
        String token = token();
        JsonObject c = new JsonObject();
        c.addProperty("account", account);
        c.addProperty("code", code);
        c.addProperty("user_id", userId);
        captchas.put(token, c);
        System.out.println("[cloudstub] " + purpose + " code for " + account + ": " + code);
        return token;
    }

    /** The code's record when token and code match (used once), else null. */
    JsonObject checkCode(String token, String code) {
        JsonObject c = token == null ? null : captchas.get(token);
        if (c == null || !c.get("code").getAsString().equals(code)) {
            return null;
        }
        captchas.remove(token);
        return c;
    }

    JsonObject user(int userId) {
        for (JsonObject u : accounts.values()) {
            if (Call.num(u, "user_id") == userId) {
                return u;
            }
        }
        return null;
    }

    JsonObject doc(String key) {
        return docs.computeIfAbsent(key, k -> new JsonObject());
    }

    List<JsonObject> list(String key) {
        return lists.computeIfAbsent(key, k -> new ArrayList<>());
    }

    JsonArray seeded(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject device(String id) {
        return devices.computeIfAbsent(id, k -> {
            JsonObject d = new JsonObject();
            d.addProperty("id", k);
            return d;
        });
    }

    static void merge(JsonObject into, JsonObject from, String... skip) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!List.of(skip).contains(e.getKey()) && !e.getValue().isJsonNull()) {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** Only the named keys of o; all of o when names is null or empty. */
    static JsonObject pick(JsonObject o, JsonArray names) {
        if (names == null || names.size() == 0) {
            return o.deepCopy();
        }
        JsonObject r = new JsonObject();
        for (JsonElement n : names) {
            if (o.has(n.getAsString())) {
                r.add(n.getAsString(), o.get(n.getAsString()).deepCopy());
            }
        }
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
