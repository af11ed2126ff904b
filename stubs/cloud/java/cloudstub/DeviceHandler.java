// Stand-in for the app's cloud HTTP API, written from the app's client code: binding devices to a
// home, the home's device list, device info and settings (coredev.provider.api.CloudService through
// DeviceHttpService, FamilyRetrofitApi.getBindDevices/unbindDevice, OutletApi, SwitchApi,
// CurtainApi, ProtectedInfoApi, DeviceLogHttpApi), a home's device log (business FamilyManager) and lock passwords sealed for the lock
// (DoorlockManager.generatePassword). A device is known once it announced itself
// (/stub/seed); binding an unknown one answers 404, one bound to another home 406, a serial number
// that another device holds 407. A lock's users
// are those it reports (POST /stub/lock_users, from the device stand-in) with the app's bindings.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class DeviceHandler implements CloudStubServer.Handler {
    private static final List<String> PATHS = List.of("/home/get_bind_devices", "/home/bind_device",
            "/home/bind_device_sn", "/home/unbind_device", "/device/get_base_info", "/device/get_info",
            "/device/set_info", "/device/get_protected_info_by_user", "/device/set_protected_info_by_user",
            "/device/get_upgrade_log", "/device/get_device_log_by_user");

    @Override
    public boolean handle(Call c) throws IOException {
        Store s = c.store;
        if (c.path.startsWith("/v5/dev/setting/mdb/") || c.path.startsWith("/v5/device/privilege/")) {
            v5(c, s);
            return true;
        }
        if (c.path.startsWith("/devbiz_lock/") || c.at("/v5/dev/lock_privilege")) {
            lock(c, s);
            return true;
        }
        if (c.at("/devbiz/generate_pwd")) {
            sealPassword(c, s);
            return true;
        }
        if (c.at("/home/get_device_log")) {
            homeLog(c, s);
            return true;
        }
        if (!PATHS.contains(c.path.replaceAll("/+$", ""))) {
            return false;
        }
        String id = c.str("device_id");
        JsonObject d = id == null ? null : s.devices.get(id);
        JsonObject u = c.user();
        if (c.at("/home/get_bind_devices")) {
            JsonObject h = s.homes.get(c.num("home_id"));
            if (u == null || h == null || !member(h, u)) {
                // A deleted home answers 404, as the other home calls do (MainActivity tells it apart).
                c.fail(u == null ? 401 : h == null ? 404 : 403, h == null ? "no such home" : "not a member of this home");
                return true;
            }
            JsonArray r = new JsonArray();
            for (JsonObject x : s.devices.values()) {
                if (Call.num(x, "home_id") == c.num("home_id")) {
                    r.add(view(s, x));
                }
            }
            c.ok(r);
        } else if (d == null) {
            c.fail(404, "no such device");
        } else if (c.at("/device/get_base_info")) {
            c.ok(Store.pick(d, null));
        } else if (c.at("/device/get_info")) {
            c.ok(Store.pick(d, c.body().getAsJsonArray("params")));
        } else if (u == null) {
            c.fail(401, "token expired");
        } else if (c.at("/device/set_info")) {
            // Only a member of the home that holds the device renames it.
            JsonObject h = s.homes.get(Call.num(d, "home_id"));
            if (h == null || !member(h, u)) {
                c.fail(403, "device not bound to a home of this user");
            } else {
                Store.merge(d, c.body(), "user_token", "device_id", "id", "home_id", "product_id");
                c.ok();
            }
        } else if (c.at("/home/bind_device")) {
            JsonObject h = s.homes.get(c.num("home_id"));
            JsonObject holder = s.homes.get(Call.num(d, "home_id"));
            if (h == null || !member(h, u)) {
                c.fail(403, "not a member of this home");
            } else if (holder != null && holder != h) {
                c.send(200, account(s, d, holder, 406));
            } else {
                d.addProperty("home_id", Call.num(h, "id"));
                d.addProperty("user_activate_time", Store.now());
                // A device that no room holds is filed in the home's fixed zone, as the app lists it.
                List<JsonObject> zones = s.list("zones:" + Call.num(h, "id"));
                if (zones.stream().noneMatch(z -> z.getAsJsonArray("bind_devices").contains(d.get("id")))) {
                    zones.stream().filter(z -> z.get("is_default").getAsBoolean()).findFirst()
                            .ifPresent(z -> z.getAsJsonArray("bind_devices").add(id));
                }
                c.send(200, account(s, d, h, 200));
            }
        } else if (c.at("/home/bind_device_sn")) {
            // The serial pairs with the device id: the first one sent is kept, later ones must match;
            // a serial that another device holds is refused, changing nothing.
            String sn = c.str("dev_sn");
            if (sn != null && s.devices.values().stream().anyMatch(x -> x != d && sn.equals(Call.str(x, "dev_sn")))) {
                c.fail(407, "serial number bound to another device");
                return true;
            }
            if (!d.has("dev_sn") && sn != null) {
                d.addProperty("dev_sn", sn);
            }
            if (String.valueOf(sn).equals(Call.str(d, "dev_sn"))) {
                c.ok();
            } else {
                c.fail(403, "serial number does not match");
            }
        } else if (c.at("/home/unbind_device")) {
            JsonObject h = s.homes.get(Call.num(d, "home_id"));
            if (h == null || Call.num(h, "id") != c.num("home_id") || !member(h, u)) {
                c.fail(403, "device not bound to this home");
            } else {
                d.remove("home_id");
                for (JsonObject z : s.list("zones:" + Call.num(h, "id"))) {
                    SceneHandler.drop(z, "bind_devices", id);
                }
                c.ok();
            }
        } else if (c.at("/device/get_protected_info_by_user")) {
            JsonObject all = Store.pick(d, null);
            Store.merge(all, s.doc("protected:" + id));
            c.ok(Store.pick(all, c.body().getAsJsonArray("params")));
        } else if (c.at("/device/set_protected_info_by_user")) {
            Store.merge(s.doc("protected:" + id), c.body(), "user_token", "device_id");
            c.ok();
        } else if (c.at("/device/get_upgrade_log")) {
            JsonObject r = new JsonObject();
            r.addProperty("version", Call.str(d, "firmware_version"));
            r.add("logs", Call.arr(s.list("upgrade_log:" + id)));
            c.ok(r);
        } else {
            c.ok(Call.arr(s.list("device_log:" + id)));
        }
        return true;
    }

    /** Device settings kept per device, and member privileges per home, user and device. */
    private void v5(Call c, Store s) throws IOException {
        JsonObject u = c.bearer();
        if (u == null) {
            c.error(401, "unauthorized");
        } else if (c.path.startsWith("/v5/dev/setting/mdb/")) {
            JsonObject doc = s.doc("mdb:" + c.seg[4]);
            if (c.method.equals("GET")) {
                JsonArray names = new JsonArray();
                for (String p : c.query.getOrDefault("params", "").split(",")) {
                    if (!p.isEmpty()) {
                        names.add(p);
                    }
                }
                c.bare(Store.pick(doc, names));
            } else {
                Store.merge(doc, c.body());
                c.bare(null);
            }
        } else {
            int homeId = Integer.parseInt(c.seg[3]);
            String key = "privileges:" + homeId + ":" + (c.seg.length > 4 ? c.seg[4] : Call.str(u, "user_id"));
            JsonObject doc = s.doc(key);
            if (c.method.equals("PUT")) {
                for (JsonElement e : c.json.getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject dev = doc.has(Call.str(p, "device_id")) ? doc.getAsJsonObject(Call.str(p, "device_id")) : new JsonObject();
                    dev.add(Call.str(p, "privilege_id"), p.get("value"));
                    doc.add(Call.str(p, "device_id"), dev);
                }
                c.bare(null);
                return;
            }
            JsonArray r = new JsonArray();
            for (JsonObject d : s.devices.values()) {
                if (Call.num(d, "home_id") == homeId) {
                    JsonObject m = new JsonObject();
                    m.addProperty("device_id", Call.str(d, "id"));
                    m.addProperty("name", Call.str(d, "name"));
                    JsonArray list = new JsonArray();
                    if (doc.has(Call.str(d, "id"))) {
                        for (String p : doc.getAsJsonObject(Call.str(d, "id")).keySet()) {
                            JsonObject item = new JsonObject();
                            item.addProperty("id", p);
                            item.addProperty("name", p);
                            item.add("value", doc.getAsJsonObject(Call.str(d, "id")).get(p));
                            list.add(item);
                        }
                    }
                    m.add("privileges", list);
                    r.add(m);
                }
            }
            c.bare(r);
        }
    }

    /**
     * Door-lock users: the users the lock reported, which app user a lock's user slot belongs to,
     * its nickname, and the privileges the app set (DoorlockService, LockApi).
     */
    private void lock(Call c, Store s) throws IOException {
        if (c.path.startsWith("/v5/")) {
            JsonObject doc = s.doc("lock_privileges:" + (c.method.equals("GET") ? c.query.getOrDefault("dev_id", c.query.get("device_id")) : c.str("device_id")));
            if (c.bearer() == null) {
                c.error(401, "unauthorized");
            } else if (c.method.equals("GET")) {
                JsonArray r = new JsonArray();
                for (String id : doc.keySet()) {
                    JsonObject item = doc.getAsJsonObject(id);
                    JsonObject info = item.deepCopy();
                    info.addProperty("privil_id", Integer.parseInt(id));
                    JsonObject bound = s.user(Call.num(item, "user_id"));
                    JsonObject binding = new JsonObject();
                    if (bound != null) {
                        binding.addProperty("id", Call.num(bound, "user_id"));
                        binding.addProperty("phone", Call.str(bound, "phone"));
                        binding.addProperty("nick_name", Call.str(bound, "name"));
                        binding.addProperty("avatar", Call.str(bound, "avatar"));
                    } else {
                        binding.addProperty("id", 0); // no bound user: the app reads id 0
                    }
                    JsonObject e = new JsonObject();
                    e.add("lock_privil_info", info);
                    e.add("binding_user_info", binding);
                    r.add(e);
                }
                c.bare(r);
            } else {
                JsonObject r = new JsonObject();
                for (JsonElement e : c.body().has("privileges") ? c.body().getAsJsonArray("privileges") : new JsonArray()) {
                    String id = Call.str(e.getAsJsonObject(), "lock_privil_id");
                    doc.add(id, e.deepCopy());
                    r.add(id, e);
                }
                c.bare(r);
            }
            return;
        }
        JsonObject u = c.user();
        List<JsonObject> users = s.list("lock_users:" + c.str("device_id"));
        JsonObject slot = null;
        for (JsonObject x : users) {
            if (Call.num(x, "user_id") == c.num("lock_user_id")) {
                slot = x;
            }
        }
        if (u == null) {
            c.fail(401, "token expired");
        } else if (c.at("/devbiz_lock/get_users")) {
            c.ok(Call.arr(users));
        } else if (c.at("/devbiz_lock/check_bind")) {
            JsonObject mine = null;
            for (JsonObject x : users) {
                mine = Call.num(x, "bind_user_id") == Call.num(u, "user_id") ? x : mine;
            }
            if (mine == null) {
                c.fail(404, "not bound to a lock user");
            } else {
                JsonObject r = new JsonObject();
                r.add("lock_user_id", mine.get("user_id"));
                c.ok(r);
            }
        } else if (c.at("/devbiz_lock/bind_user")) {
            JsonObject bound = s.user(c.num("bind_user_id"));
            if (bound == null) {
                c.fail(404, "no such user");
                return;
            }
            if (slot == null) {
                slot = newSlot(users, c.num("lock_user_id"));
            }
            slot.addProperty("bind_user_id", Call.num(bound, "user_id"));
            slot.addProperty("bind_username", Call.str(bound, "name"));
            slot.addProperty("bind_avatar", Call.str(bound, "avatar"));
            slot.addProperty("bind_user_phone", Call.str(bound, "phone"));
            slot.addProperty("bind_user_email", Call.str(bound, "email"));
            c.ok();
        } else if (slot == null) {
            c.fail(404, "no such lock user");
        } else if (c.at("/devbiz_lock/unbind_user")) {
            for (String k : new String[]{"bind_user_id", "bind_username", "bind_avatar", "bind_user_phone", "bind_user_email"}) {
                slot.remove(k);
            }
            c.ok();
        } else if (c.at("/devbiz_lock/set_nickname")) {
            slot.addProperty("nickname", c.str("nickname"));
            c.ok();
        } else {
            c.error(404, "no such path: " + c.path);
        }
    }

    private static JsonObject newSlot(List<JsonObject> users, int lockUserId) {
        JsonObject slot = new JsonObject();
        slot.addProperty("user_id", lockUserId);
        slot.addProperty("status", 1);
        slot.addProperty("ctime", System.currentTimeMillis() / 1000);
        users.add(slot);
        return slot;
    }

    /**
     * The users a lock reports (the device stand-in posts them to /stub/lock_users, as a lock
     * reports them through its cloud): each takes the slot of its user_id, made when new, whose
     * binding and nickname stay; get_users lists them.
     */
    static void usersReported(Call c, Store s) throws IOException {
        List<JsonObject> users = s.list("lock_users:" + c.str("device_id"));
        for (JsonElement e : c.body().getAsJsonArray("users")) {
            JsonObject reported = e.getAsJsonObject();
            JsonObject slot = null;
            for (JsonObject x : users) {
                slot = Call.num(x, "user_id") == Call.num(reported, "user_id") ? x : slot;
            }
            Store.merge(slot != null ? slot : newSlot(users, Call.num(reported, "user_id")), reported);
        }
        c.ok();
    }

    /**
     * A lock password sealed for the lock (DoorlockManager.generatePassword), to a member of the
     * lock's home: an HMAC of it under a secret the back office keeps for that lock.
     */
    private static void sealPassword(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        JsonObject d = s.devices.get(String.valueOf(c.str("device_id")));
        JsonObject h = d == null ? null : s.homes.get(Call.num(d, "home_id"));
        if (u == null || h == null || !member(h, u)) {
            c.fail(u == null ? 401 : 403, "not a member of the lock's home");
        } else if (c.str("password") == null) {
            c.fail(400, "no password");
        } else {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret(s, Call.str(d, "id")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                JsonObject r = new JsonObject();
                r.addProperty("encry_password", Base64.getEncoder().encodeToString(
                        mac.doFinal(c.str("password").getBytes(StandardCharsets.UTF_8))));
                c.ok(r);
            } catch (GeneralSecurityException e) {
                c.error(500, e.toString());
            }
        }
    }

    /** The secret the back office keeps for a device (and the device itself knows), made at first need. */
    static String secret(Store s, String id) {
        JsonObject secret = s.doc("lock_secret:" + id);
        if (!secret.has("key")) {
            secret.addProperty("key", new BigInteger(128, new SecureRandom()).toString(16));
        }
        return Call.str(secret, "key");
    }

    /** The logs of the devices that a home holds, to a member, at most "limit" of them. */
    private static void homeLog(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        JsonObject h = s.homes.get(c.num("home_id"));
        if (u == null || h == null || !member(h, u)) {
            c.fail(u == null ? 401 : 403, "not a member of this home");
            return;
        }
        JsonArray r = new JsonArray();
        for (JsonObject d : s.devices.values()) {
            if (Call.num(d, "home_id") == c.num("home_id")) {
                for (JsonObject log : s.list("device_log:" + Call.str(d, "id"))) {
                    if (!c.body().has("limit") || r.size() < c.num("limit")) {
                        r.add(log);
                    }
                }
            }
        }
        c.ok(r);
    }

    static boolean member(JsonObject h, JsonObject u) {
        return h.getAsJsonArray("members").contains(u.get("user_id"));
    }

    /** DeviceInfo: the device record, its product's name and category, and its zone. */
    static JsonObject view(Store s, JsonObject d) {
        JsonObject r = new JsonObject();
        Store.merge(r, d, "channels", "name_setting");
        for (JsonElement p : s.seeded("products")) {
            if (Call.num(p.getAsJsonObject(), "id") == Call.num(d, "product_id")) {
                r.addProperty("product_name", Call.str(p.getAsJsonObject(), "name"));
                r.addProperty("category_id", Call.num(p.getAsJsonObject(), "category_id"));
            }
        }
        for (JsonObject z : s.list("zones:" + Call.num(d, "home_id"))) {
            if (z.has("bind_devices") && z.getAsJsonArray("bind_devices").contains(d.get("id"))) {
                r.addProperty("zone_id", Call.num(z, "zone_id"));
                r.addProperty("zone_name", Call.str(z, "zone_name"));
            }
        }
        return r;
    }

    /** ApiResponse&lt;UserAccount&gt;: the home that holds the device and its head. */
    private static JsonObject account(Store s, JsonObject d, JsonObject h, int status) {
        JsonObject head = s.user(Call.num(h, "user_id"));
        JsonObject a = new JsonObject();
        a.addProperty("device_id", Call.str(d, "id"));
        a.addProperty("home_id", Call.str(h, "id"));
        a.addProperty("family_header", Call.str(head, "name"));
        a.addProperty("phone", Call.str(head, "phone"));
        a.addProperty("dev_sn", Call.str(d, "dev_sn"));
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", status == 200 ? "ok" : "bound to another home");
        o.add("result", a);
        return o;
    }
}
