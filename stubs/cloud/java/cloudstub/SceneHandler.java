// Stand-in for the app's cloud HTTP API, written from the app's client code: zones of a home
// (spotmau.zone.api.ZoneService) and one-key scenes and automations (spotmau.scene.api.SceneApi).
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.List;

/**
 * Serves two kinds of request from Store lists keyed by home id. Paths under /home/ that name a
 * zone need a member's user token and list, create, update or delete that home's zones; saving a
 * zone sets its dash-joined layer from its parent's and, for bindings the request sends, takes
 * those devices or scenes out of every other zone, while deleting a zone also drops its direct
 * children. Paths under /v5/link/ need a member's bearer token and keep the home's scene rules,
 * the seeded recommended scenes and the ids marked used, answering bare; deleting a rule unbinds
 * it from the home's zones.
 */
final class SceneHandler implements CloudStubServer.Handler {

    @Override
    public boolean handle(Call c) throws IOException {
        if (c.path.startsWith("/v5/link/")) {
            scenes(c, c.store);
            return true;
        }
        if (!c.path.startsWith("/home/") || !c.path.contains("zone")) {
            return false;
        }
        Store s = c.store;
        JsonObject u = c.user();
        JsonObject h = s.homes.get(c.num("home_id"));
        if (u == null) {
            c.fail(401, "token expired");
            return true;
        } else if (h == null || !DeviceHandler.member(h, u)) {
            c.fail(403, "not a member of this home");
            return true;
        }
        List<JsonObject> zones = s.list("zones:" + c.num("home_id"));
        JsonObject z = find(zones, "zone_id", c.str("zone_id"));
        if (c.at("/home/get_zone_list")) {
            c.ok(Call.arr(zones));
        } else if (c.at("/home/create_zone")) {
            for (JsonObject x : zones) {
                if (Call.num(x, "parent_id") == c.num("parent_id") && Call.str(x, "zone_name").equals(c.str("zone_name"))) {
                    c.fail(406, "zone name in use");
                    return true;
                }
            }
            z = new JsonObject();
            z.addProperty("zone_id", s.id());
            z.addProperty("is_default", false);
            z.add("bind_devices", new JsonArray());
            z.add("bind_scenes", new JsonArray());
            zones.add(z);
            save(z, c, zones);
        } else if (z == null) {
            c.fail(404, "no such zone");
        } else if (c.at("/home/update_zone")) {
            save(z, c, zones);
        } else if (c.at("/home/del_zone")) {
            int zoneId = c.num("zone_id");
            zones.removeIf(x -> Call.num(x, "zone_id") == zoneId || Call.num(x, "parent_id") == zoneId);
            c.ok();
        } else {
            c.error(404, "no such path: " + c.path);
        }
        return true;
    }

    /** The fixed zone each new home has (is_default); the app lists it first and files there what no room holds. */
    static void createDefaultZone(Store s, int homeId) {
        JsonObject z = new JsonObject();
        z.addProperty("zone_id", s.id());
        z.addProperty("zone_name", "default");
        z.addProperty("is_default", true);
        z.addProperty("layer", String.valueOf(Call.num(z, "zone_id")));
        z.add("bind_devices", new JsonArray());
        z.add("bind_scenes", new JsonArray());
        s.list("zones:" + homeId).add(z);
    }

    /** Takes the sent fields; a device or scene bound here leaves any other zone. */
    private static void save(JsonObject z, Call c, List<JsonObject> zones) throws IOException {
        Store.merge(z, c.body(), "user_token", "home_id", "zone_id", "is_default");
        JsonObject parent = find(zones, "zone_id", String.valueOf(Call.num(z, "parent_id")));
        z.addProperty("layer", (parent == null ? "" : Call.str(parent, "layer") + "-") + Call.num(z, "zone_id"));
        for (String key : new String[]{"bind_devices", "bind_scenes"}) {
            if (c.body().has(key)) {
                for (JsonObject other : zones) {
                    for (JsonElement e : other == z ? new JsonArray() : z.getAsJsonArray(key)) {
                        drop(other, key, e.getAsString());
                    }
                }
            }
        }
        JsonObject brief = new JsonObject();
        for (String k : new String[]{"zone_id", "parent_id", "layer"}) {
            brief.add(k, z.get(k));
        }
        c.ok(brief);
    }

    /**
     * Rules of a home (bearer token of a member): list, create, update, delete, run; and the
     * recommended scenes, named under senses/recommend/{home}, with those the home has used.
     */
    private static void scenes(Call c, Store s) throws IOException {
        JsonObject u = c.bearer();
        int at = c.seg.length > 2 && c.seg[2].equals("senses") ? 4 : 3;
        JsonObject h = c.seg.length > at ? s.homes.get(Integer.parseInt(c.seg[at])) : null;
        if (u == null) {
            c.error(401, "unauthorized");
            return;
        } else if (h == null || !DeviceHandler.member(h, u)) {
            c.error(403, "not a member of this home");
            return;
        }
        List<JsonObject> rules = s.list("scenes:" + Call.num(h, "id"));
        if (c.seg[2].equals("senses")) {
            if (c.seg.length == 7 && c.seg[6].equals("used")) {
                JsonArray used = h.has("scenesuggest_used") ? h.getAsJsonArray("scenesuggest_used") : new JsonArray();
                used.add(Integer.parseInt(c.seg[5]));
                h.add("scenesuggest_used", used);
                c.bare(null);
            } else {
                c.bare(s.seeded("recommend_scenes"));
            }
            return;
        }
        JsonObject rule = c.seg.length > 5 ? find(rules, "id", c.seg[5]) : null;
        if (c.seg.length == 5 && c.method.equals("GET")) {
            c.bare(Call.arr(rules));
        } else if (c.seg.length == 5 && c.method.equals("POST")) {
            rule = c.body().deepCopy();
            rule.addProperty("id", String.valueOf(s.id()));
            rule.addProperty("home_id", c.seg[3]);
            rules.add(rule);
            c.bare(rule);
        } else if (rule == null) {
            c.error(404, "no such rule");
        } else if (c.method.equals("PUT")) {
            Store.merge(rule, c.body(), "id", "home_id");
            c.bare(null);
        } else if (c.method.equals("DELETE")) {
            rules.remove(rule);
            for (JsonObject z : s.list("zones:" + Call.num(h, "id"))) {
                drop(z, "bind_scenes", c.seg[5]);
            }
            c.bare(null);
        } else if (c.seg.length == 7 && c.seg[6].equals("run")) {
            // A run is only stamped: commanding the scene's devices, the cloud's work, is not done here.
            rule.addProperty("last_run", Store.now());
            c.bare(null);
        } else {
            c.error(404, "no such path: " + c.path);
        }
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject x : list) {
            if (value != null && value.equals(Call.str(x, key))) {
                return x;
            }
        }
        return null;
    }

    static void drop(JsonObject z, String key, String value) {
        if (z.has(key)) {
            JsonArray a = z.getAsJsonArray(key);
            a.remove(new JsonPrimitive(value));
            try {
                a.remove(new JsonPrimitive(Integer.parseInt(value)));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
