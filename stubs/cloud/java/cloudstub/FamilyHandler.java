// Stand-in for the app's cloud HTTP API, written from the app's client code: families (homes),
// members, invitations, applications and the blacklist (spotmau.family.api.FamilyRetrofitApi
// through FamilyManager, HomeLocationApi), and a home's weather as the back office seeds it.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Base64;

final class FamilyHandler implements CloudStubServer.Handler {

    /**
     * A home's surroundings (WeatherReq): of the environment data the back office seeded for the
     * home ("home_env", each with its home_id), the parts asked for (location, weather, aqi set to
     * 1), to a member of the home.
     */
    private static void homeEnv(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        JsonObject h = s.homes.get(c.num("home_id"));
        if (u == null) {
            c.fail(401, "token expired");
        } else if (h == null || !DeviceHandler.member(h, u)) {
            c.fail(403, "not a member of this home");
        } else {
            JsonObject r = new JsonObject();
            for (JsonElement e : s.seeded("home_env")) {
                if (Call.num(e.getAsJsonObject(), "home_id") == c.num("home_id")) {
                    for (String part : new String[]{"location", "weather", "aqi"}) {
                        if (c.num(part) == 1 && e.getAsJsonObject().has(part)) {
                            r.add(part, e.getAsJsonObject().get(part));
                        }
                    }
                }
            }
            c.ok(r);
        }
    }

    @Override
    public boolean handle(Call c) throws IOException {
        Store s = c.store;
        if (c.path.startsWith("/v5/voice/setting/home/")) {
            if (c.bearer() == null) {
                c.error(401, "unauthorized");
            } else if (c.method.equals("GET")) {
                c.bare(s.doc("voice:" + c.seg[4]));
            } else {
                Store.merge(s.doc("voice:" + c.seg[4]), c.body());
                c.bare(null);
            }
            return true;
        }
        if (c.at("/aqi/homeenvinfo")) {
            homeEnv(c, s);
            return true;
        }
        if (c.at("/v5/bs/phone_number_status")) {
            phoneStatus(c, s);
            return true;
        }
        if (c.at("/home/get_base_info_by_device")) {
            // The home that holds the device (FamilyInfoRequest.device_id).
            JsonObject d = s.devices.get(c.str("device_id"));
            JsonObject h = d == null ? null : s.homes.get(Call.num(d, "home_id"));
            JsonObject u = c.user();
            if (h == null) {
                c.fail(404, "device not bound to a home");
            } else {
                c.ok(view(s, h, u == null ? 0 : Call.num(u, "user_id")));
            }
            return true;
        }
        boolean home = c.path.startsWith("/home/") && !c.path.contains("device") && !c.path.contains("zone");
        if (!home && !c.path.startsWith("/home_manage/") && !c.path.startsWith("/V4/home_manage/")
                && !c.at("/search/home")) {
            return false;
        }
        JsonObject u = c.user();
        int me = u == null ? 0 : Call.num(u, "user_id");
        JsonObject h = s.homes.get(c.num("home_id"));
        if (c.at("/home/get_base_info") || c.at("/home/get_info")) {
            if (h == null) {
                c.fail(404, "no such home");
            } else {
                c.ok(view(s, h, me));
            }
        } else if (c.at("/search/home")) {
            String key = String.valueOf(c.str("keyword"));
            JsonArray found = new JsonArray();
            for (JsonObject x : s.homes.values()) {
                JsonObject head = s.user(Call.num(x, "user_id"));
                if (key.equals(Call.str(x, "id")) || Call.str(x, "name").contains(key)
                        || key.equals(Call.str(head, "phone")) || key.equals(Call.str(head, "email"))) {
                    found.add(view(s, x, 0));
                }
            }
            JsonObject r = new JsonObject();
            r.add("data", found);
            r.addProperty("total", found.size());
            c.ok(r);
        } else if (u == null) {
            c.fail(401, "token expired");
        } else if (c.at("/home/create")) {
            h = new JsonObject();
            h.addProperty("id", s.id());
            Store.merge(h, c.body(), "user_token", "home_id", "device_id", "params");
            h.addProperty("user_id", me);
            h.add("members", ints(me));
            s.homes.put(Call.num(h, "id"), h);
            SceneHandler.createDefaultZone(s, Call.num(h, "id"));
            c.ok(view(s, h, me));
        } else if (c.at("/home/get_homes_by_user")) {
            JsonArray r = new JsonArray();
            String key = c.str("keyword");
            for (JsonObject x : s.homes.values()) {
                if (has(x, "members", me) && (key == null || Call.str(x, "name").contains(key))) {
                    r.add(view(s, x, me));
                }
            }
            c.ok(r);
        } else if (c.at("/home_manage/get_user_invites") || c.at("/home_manage/get_user_applys")) {
            JsonArray r = new JsonArray();
            for (JsonObject x : s.list(c.path.contains("invite") ? "invites" : "applies")) {
                JsonObject xh = s.homes.get(Call.num(x, "home_id"));
                if (Call.num(x, "user_id") == me && xh != null) {
                    JsonObject v = view(s, xh, me);
                    Store.merge(v, x, "user_id");
                    r.add(v);
                }
            }
            c.ok(r);
        } else if (c.at("/home_manage/set_msg_level")) {
            // level_cfg may name several homes; each one's level is the signed-in user's.
            for (JsonElement e : c.body().has("level_cfg") ? c.body().getAsJsonArray("level_cfg") : new JsonArray()) {
                JsonObject x = s.homes.get(Call.num(e.getAsJsonObject(), "home_id"));
                if (x != null && has(x, "members", me)) {
                    s.doc("levels:" + Call.num(x, "id")).add(String.valueOf(me), e.getAsJsonObject().get("msg_alert_level"));
                }
            }
            c.ok();
        } else if (h == null) {
            c.fail(404, "no such home");
        } else {
            member(c, s, h, me);
        }
        return true;
    }

    /** Calls on one existing home by a signed-in user. */
    private void member(Call c, Store s, JsonObject h, int me) throws IOException {
        int homeId = Call.num(h, "id");
        boolean head = Call.num(h, "user_id") == me;
        boolean in = has(h, "members", me);
        if (c.at("/home_manage/join_apply")) {
            if (in) {
                c.fail(406, "already a member");
            } else if (has(h, "black", me)) {
                c.fail(403, "blacklisted");
            } else {
                request(s, "applies", homeId, me);
                c.ok();
            }
        } else if (c.at("/home_manage/audit_invite") || c.at("/home_manage/cancel_join_apply")) {
            boolean invite = c.path.contains("invite");
            JsonObject x = waiting(s, invite ? "invites" : "applies", homeId, me);
            if (x == null) {
                c.fail(404, invite ? "no invitation" : "no application");
            } else {
                audit(s, h, x, invite ? c.str("action") : "cancel");
                c.ok();
            }
        } else if (!in) {
            c.fail(403, "not a member of this home");
        } else if (c.at("/home/get_members") || c.at("/home/get_blacklist")) {
            JsonArray r = new JsonArray();
            String key = c.path.contains("black") ? "black" : "members";
            for (JsonElement id : h.has(key) ? h.getAsJsonArray(key) : new JsonArray()) {
                r.add(member(s, h, id.getAsInt()));
            }
            c.ok(r);
        } else if (c.at("/home_manage/get_invites") || c.at("/home_manage/get_home_applys")) {
            boolean invite = c.path.contains("invite");
            JsonArray r = new JsonArray();
            for (JsonObject x : s.list(invite ? "invites" : "applies")) {
                if (Call.num(x, "home_id") == homeId) {
                    JsonObject v = member(s, h, Call.num(x, "user_id"));
                    v.addProperty(invite ? "user_name" : "username", Call.str(v, "name"));
                    Store.merge(v, x, "home_id");
                    r.add(v);
                }
            }
            c.ok(r);
        } else if (c.at("/V4/home_manage/get_invite_unregister_member")) {
            c.ok(Call.arr(s.list("unregistered:" + homeId)));
        } else if (c.at("/home/exit_home")) {
            if (head) {
                c.fail(403, "the head deletes the home instead");
            } else {
                del(h, "members", me);
                c.ok();
            }
        } else if (!head) {
            c.fail(403, "only the head of the home may do this");
        } else {
            head(c, s, h, homeId);
        }
    }

    /** Calls only the head of the home may make. */
    private void head(Call c, Store s, JsonObject h, int homeId) throws IOException {
        int other = c.num("user_id") + c.num("del_user_id") + c.num("black_user_id") + c.num("grant_user_id");
        if (c.at("/home/delete_home")) {
            s.homes.remove(homeId);
            for (JsonObject d : s.devices.values()) {
                if (Call.num(d, "home_id") == homeId) {
                    d.remove("home_id");
                }
            }
            c.ok();
        } else if (c.at("/home_manage/invite_member")) {
            if (s.user(other) == null) {
                c.fail(404, "no such user");
            } else if (has(h, "members", other)) {
                c.fail(406, "already a member");
            } else {
                request(s, "invites", homeId, other);
                c.ok();
            }
        } else if (c.at("/home_manage/audit_apply") || c.at("/home_manage/cancel_invite")) {
            boolean apply = c.path.contains("apply");
            JsonObject x = waiting(s, apply ? "applies" : "invites", homeId, other);
            if (x == null) {
                c.fail(404, apply ? "no application" : "no invitation");
            } else {
                audit(s, h, x, apply ? c.str("action") : "cancel");
                c.ok();
            }
        } else if (c.at("/home/delete_user") || c.at("/home/add_black_user")) {
            if (other == Call.num(h, "user_id")) {
                c.fail(403, "the head cannot be removed");
                return;
            }
            del(h, "members", other);
            if (c.path.contains("black")) {
                add(h, "black", other);
            }
            c.ok();
        } else if (c.at("/home/set_info") || c.at("/home/update_location")) {
            Store.merge(h, c.body(), "user_token", "home_id", "id", "user_id", "members", "black", "image");
            if (c.str("image") != null) {
                // The picture comes as base64: it is kept as a file served under /upload/ (on this
                // port), whose path becomes the home's image (the app puts its host before it).
                byte[] data = Base64.getMimeDecoder().decode(c.str("image"));
                h.addProperty("image", MessageHandler.keep(s, MessageHandler.md5(data), "home.jpg", data));
            }
            c.ok();
        } else if (c.at("/home/delete_black_user")) {
            del(h, "black", other);
            c.ok();
        } else if (c.at("/home/grant_home_perm")) {
            // The member becomes the head in the granting head's place; only an account with a
            // phone may head a home.
            if (!has(h, "members", other)) {
                c.fail(404, "not a member");
            } else if (!s.user(other).has("phone")) {
                c.fail(406, "the member has no phone");
            } else {
                h.addProperty("user_id", other);
                c.ok();
            }
        } else if (c.at("/V4/home_manage/invite_unregister_member")) {
            if (UserHandler.find(s, c.str("phone")) != null) {
                c.fail(406, "already registered");
            } else {
                JsonObject x = new JsonObject();
                Store.merge(x, c.body(), "user_token");
                x.addProperty("ctime", Store.now());
                s.list("unregistered:" + homeId).removeIf(e -> Call.str(e, "phone").equals(c.str("phone")));
                s.list("unregistered:" + homeId).add(x);
                c.ok();
            }
        } else if (c.at("/V4/home_manage/cancel_invite_unregister_member")) {
            boolean gone = s.list("unregistered:" + homeId).removeIf(e -> Call.str(e, "phone").equals(c.str("phone")));
            if (gone) {
                c.ok();
            } else {
                c.fail(404, "no invitation");
            }
        } else {
            c.error(404, "no such path: " + c.path);
        }
    }

    /**
     * PhoneNumberStatus of a phone towards a home: 1 not registered, 2 registered but not in the
     * home, 3 a member, 4 invited; user_id for a registered number.
     */
    private static void phoneStatus(Call c, Store s) throws IOException {
        JsonObject h = s.homes.get(Integer.parseInt(c.query.getOrDefault("home_id", "0")));
        String phone = c.query.get("phone_number");
        if (c.bearer() == null) {
            c.error(401, "unauthorized");
            return;
        } else if (h == null || !has(h, "members", Call.num(c.bearer(), "user_id"))) {
            c.error(403, "not a member of this home");
            return;
        }
        JsonObject u = UserHandler.find(s, phone);
        int id = u == null ? 0 : Call.num(u, "user_id");
        int status;
        if (u == null) {
            boolean invited = s.list("unregistered:" + Call.num(h, "id")).stream()
                    .anyMatch(x -> String.valueOf(phone).equals(Call.str(x, "phone")));
            status = invited ? 4 : 1;
        } else if (has(h, "members", id)) {
            status = 3;
        } else {
            status = waiting(s, "invites", Call.num(h, "id"), id) != null ? 4 : 2;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("user_id", id);
        c.bare(r);
    }

    private static void request(Store s, String list, int homeId, int userId) {
        s.list(list).removeIf(x -> Call.num(x, "home_id") == homeId && Call.num(x, "user_id") == userId);
        JsonObject x = new JsonObject();
        x.addProperty("id", s.id());
        x.addProperty("invite_id", Call.num(x, "id"));
        x.addProperty("home_id", homeId);
        x.addProperty("user_id", userId);
        x.addProperty("status", "new");
        x.addProperty("ctime", Store.now());
        s.list(list).add(x);
    }

    private static JsonObject waiting(Store s, String list, int homeId, int userId) {
        for (JsonObject x : s.list(list)) {
            if (Call.num(x, "home_id") == homeId && Call.num(x, "user_id") == userId
                    && "new".equals(Call.str(x, "status"))) {
                return x;
            }
        }
        return null;
    }

    /** approve makes the user a member; reject keeps the record with its status; cancel drops it. */
    private static void audit(Store s, JsonObject h, JsonObject x, String action) {
        if ("cancel".equals(action)) {
            s.list("invites").remove(x);
            s.list("applies").remove(x);
            return;
        }
        x.addProperty("status", action);
        if ("approve".equals(action)) {
            add(h, "members", Call.num(x, "user_id"));
            del(h, "black", Call.num(x, "user_id"));
        }
    }

    /** FamilyInfo as the user sees it: role, and the head's name and contact. */
    static JsonObject view(Store s, JsonObject h, int me) {
        JsonObject r = new JsonObject();
        Store.merge(r, h, "members", "black");
        JsonObject head = s.user(Call.num(h, "user_id"));
        r.addProperty("role", Call.num(h, "user_id") == me ? "family_head" : "family_member");
        r.addProperty("family_header", Call.str(head, "name"));
        r.addProperty("phone", Call.str(head, "phone"));
        r.addProperty("email", Call.str(head, "email"));
        JsonElement level = s.doc("levels:" + Call.num(h, "id")).get(String.valueOf(me));
        if (level != null) {
            r.add("msg_alert_level", level);
        }
        return r;
    }

    private static JsonObject member(Store s, JsonObject h, int userId) {
        JsonObject u = s.user(userId);
        JsonObject r = u == null ? new JsonObject() : UserHandler.view(u);
        r.addProperty("user_id", userId);
        r.addProperty("role", Call.num(h, "user_id") == userId ? "family_head" : "family_member");
        return r;
    }

    private static boolean has(JsonObject h, String key, int id) {
        return h.has(key) && h.getAsJsonArray(key).contains(new JsonPrimitive(id));
    }

    private static void del(JsonObject h, String key, int id) {
        if (h.has(key)) {
            h.getAsJsonArray(key).remove(new JsonPrimitive(id));
        }
    }

    private static void add(JsonObject h, String key, int id) {
        if (!h.has(key)) {
            h.add(key, new JsonArray());
        }
        if (!has(h, key, id)) {
            h.getAsJsonArray(key).add(id);
        }
    }

    private static JsonArray ints(int... ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) {
            a.add(id);
        }
        return a;
    }
}
