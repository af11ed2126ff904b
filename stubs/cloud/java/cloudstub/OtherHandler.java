// Stand-in for the app's cloud HTTP API, written from the app's client code: app and firmware
// upgrade checks (spotmau.upgrade.api.UpgradeApi, coredev.firmware.api.OtaService), the app's
// registration and cloud config (main.api.AppApi), products (coredev.productapi.ProductApi),
// adverts (AdvertApi), cloud-storage orders and payment (CloudStoreHttpApi, PayOrderApi: orders
// stay unpaid), the cloud storage that paid orders give (CloudService.getDeviceProfile,
// FamilyRetrofitApi.getCloudProfile) and voice synthesis (VoiceApi.synthesizeTts, a silent clip). Versions, products, packages, adverts and config are the maker's, from /stub/seed.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class OtherHandler implements CloudStubServer.Handler {

    @Override
    public boolean handle(Call c) throws IOException {
        Store s = c.store;
        JsonObject b = c.body();
        if (c.at("/v1/ota/common/check-upgrade") || c.at("/v1/ota/device/check-upgrade")) {
            JsonObject device = s.devices.get(c.str("device_id"));
            int product = c.num("product_id") != 0 ? c.num("product_id") : Call.num(device, "product_id");
            JsonArray newer = newer(s, c.str("label"), product, c.str("current_version"));
            JsonObject r = new JsonObject();
            boolean force = false;
            for (JsonElement v : newer) {
                force |= "true".equals(Call.str(v.getAsJsonObject(), "is_force"));
            }
            r.addProperty("is_force", force);
            r.addProperty("type", c.path.contains("device") ? "firmware" : "app");
            r.add("versions", newer);
            c.ok(r);
        } else if (c.at("/v1/ota/dependencies/check-device-upgrade")) {
            JsonArray r = new JsonArray();
            for (JsonElement id : b.has("device_ids") ? b.getAsJsonArray("device_ids") : new JsonArray()) {
                JsonObject d = s.devices.get(id.getAsString());
                JsonArray newer = d == null ? new JsonArray()
                        : newer(s, c.str("label"), Call.num(d, "product_id"), Call.str(d, "firmware_version"));
                if (newer.size() > 0) {
                    JsonObject v = newer.get(0).getAsJsonObject().deepCopy();
                    v.addProperty("device_id", id.getAsString());
                    v.addProperty("product_id", Call.num(d, "product_id"));
                    r.add(v);
                }
            }
            // With no device to report the answer carries no result (the app's RestrainHelper
            // shows its notice only for a non-empty list).
            c.ok(r.size() > 0 ? r : null);
        } else if (c.at("/product/get_products")) {
            JsonArray r = new JsonArray();
            for (JsonElement p : s.seeded("products")) {
                if (!b.has("product_ids") || b.getAsJsonArray("product_ids").contains(p.getAsJsonObject().get("id"))) {
                    r.add(p);
                }
            }
            c.ok(r);
        } else if (c.at("/product/get_all_category")) {
            c.ok(s.seeded("categories"));
        } else if (c.at("/v1/app/config/list")) {
            c.ok(s.seeded("app_config"));
        } else if (c.at("/v1/advertisement/advertisement/get-recommend-ad")) {
            // The adverts of the channel asked for, as many as asked for (one by default).
            JsonArray r = new JsonArray();
            int nums = b.has("nums") ? Call.num(b, "nums") : 1;
            for (JsonElement a : s.seeded("adverts")) {
                if (r.size() < nums && String.valueOf(c.str("channel")).equals(Call.str(a.getAsJsonObject(), "channel"))) {
                    r.add(a);
                }
            }
            c.ok(r);
        } else if (c.at("/v1/vas/cloud-storage/get-packages")) {
            c.ok(s.seeded("cloud_packages"));
        } else if (c.at("/v1/app/device/create")) {
            JsonObject app = new JsonObject();
            Store.merge(app, b, "user_token");
            app.addProperty("app_id", s.token());
            s.list("apps").add(app);
            JsonObject r = new JsonObject();
            r.add("app_id", app.get("app_id"));
            c.ok(r);
        } else if (c.at("/v1/app/device/update")) {
            JsonObject app = find(s, "apps", "app_id", c.str("app_id"));
            if (app == null) {
                c.fail(404, "no such app");
            } else {
                Store.merge(app, b, "user_token");
                c.ok();
            }
        } else if (c.at("/v5/cloud_store/profile/device") || c.path.startsWith("/v5/cloud_store/profile/home/")) {
            profile(c, s);
        } else if (c.at("/v5/voice/tts")) {
            tts(c);
        } else if (c.path.startsWith("/v1/order/") || c.path.startsWith("/v1/payment/")) {
            order(c, s, b);
        } else {
            return false;
        }
        return true;
    }

    private static void order(Call c, Store s, JsonObject b) throws IOException {
        JsonObject u = c.user();
        JsonObject o = find(s, "orders", "order_no", c.str("order_no"));
        if (u == null) {
            c.fail(401, "token expired");
        } else if (c.at("/v1/order/cloud-storage/add-order")) {
            o = new JsonObject();
            o.addProperty("order_id", s.id());
            o.addProperty("order_no", "CS" + Call.num(o, "order_id"));
            float amount = 0;
            for (JsonElement item : b.has("commodity") ? b.getAsJsonArray("commodity") : new JsonArray()) {
                String id = Call.str(item.getAsJsonObject(), "commodity_entity_id");
                JsonObject pack = null;
                for (JsonElement p : s.seeded("cloud_packages")) {
                    pack = String.valueOf(id).equals(Call.str(p.getAsJsonObject(), "commodity_entity_id")) ? p.getAsJsonObject() : pack;
                }
                long num = item.getAsJsonObject().has("num") ? Call.num(item.getAsJsonObject(), "num") : 1;
                // Billed at the price the app shows: the promotion price where there is one.
                String price = pack != null && pack.has("prom_price") ? "prom_price" : "price";
                amount += pack == null || !pack.has(price) ? 0 : pack.get(price).getAsFloat() * num;
            }
            o.addProperty("amount", amount);
            o.addProperty("total_fee", amount);
            o.addProperty("user_id", Call.num(u, "user_id"));
            o.addProperty("status", "unpaid");
            o.addProperty("create_time", Store.now());
            o.add("devices", b.get("devices"));
            s.list("orders").add(o);
            JsonObject r = new JsonObject();
            for (String k : new String[]{"order_id", "order_no", "amount"}) {
                r.add(k, o.get(k));
            }
            c.ok(r);
        } else if (c.at("/v1/order/cloud-storage/get-paid-packages")) {
            JsonArray r = new JsonArray();
            for (JsonObject x : s.list("orders")) {
                if (Call.num(x, "user_id") == Call.num(u, "user_id") && "complete".equals(Call.str(x, "status"))) {
                    r.add(x);
                }
            }
            c.ok(r);
        } else if (o == null || Call.num(o, "user_id") != Call.num(u, "user_id")) {
            c.fail(404, "no such order");
        } else if (c.at("/v1/payment/order/app-pay")) {
            // The pay SDK's parameters, under "alipay" or, for the way "weixin", "wxpay" (WeChat's
            // order fields); the payment itself never completes here.
            o.addProperty("pay_way", c.str("pay_way"));
            JsonObject info = new JsonObject();
            info.addProperty("order_no", Call.str(o, "order_no"));
            info.addProperty("total_fee", Call.str(o, "total_fee"));
            info.addProperty("sign_url", "order_no=" + Call.str(o, "order_no") + "&total_fee=" + Call.str(o, "total_fee"));
            boolean wechat = "weixin".equals(c.str("pay_way"));
            if (wechat) {
                info.addProperty("partner_id", String.valueOf(c.str("account")));
                // In this stub, prepay_id is built from the order number and sign_str is a fresh
                // random token, whereas in WeChat Pay's app payment the prepay id is issued by
                // WeChat and the sign is a signature computed over these order fields.
                info.addProperty("prepay_id", "WX" + Call.str(o, "order_no"));
                info.addProperty("package", "Sign=WXPay");
                info.addProperty("nonce_str", s.token());
                info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.addProperty("sign_str", s.token());
            }
            JsonObject r = new JsonObject();
            r.add(wechat ? "wxpay" : String.valueOf(c.str("pay_way")), info);
            c.ok(r);
        } else if (c.at("/v1/payment/order/pay-result")) {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"order_no", "total_fee", "pay_way", "status", "create_time"}) {
                r.add(k, o.get(k));
            }
            c.ok(r);
        } else {
            c.error(404, "no such path: " + c.path);
        }
    }

    /**
     * Voice synthesis (VoiceApi.synthesizeTts): no speech is made here; the answer is a silent MP3
     * clip (MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, each 26 ms with no audio data)
     * about a quarter of a second long for each character of the text.
     */
    private static void tts(Call c) throws IOException {
        String text = c.str("text");
        if (c.bearer() == null) {
            c.error(401, "unauthorized");
        } else if (text == null || text.isEmpty()) {
            c.error(400, "no text");
        } else {
            int frames = 10 * text.length();
            byte[] clip = new byte[417 * frames];
            for (int i = 0; i < frames; i++) {
                clip[417 * i] = (byte) 0xFF;
                clip[417 * i + 1] = (byte) 0xFB;
                clip[417 * i + 2] = (byte) 0x90;
                clip[417 * i + 3] = (byte) 0xC0;
            }
            c.bytes(200, "audio/mpeg", clip);
        }
    }

    /**
     * The cloud storage of the devices asked for (device_id, comma-separated) or of a home's
     * devices ("used": seconds stored), from the orders that were paid ("complete").
     */
    private static void profile(Call c, Store s) throws IOException {
        JsonObject u = c.bearer();
        if (u == null) {
            c.error(401, "unauthorized");
            return;
        }
        List<String> ids = new ArrayList<>();
        if (c.seg.length > 4) {
            for (JsonObject d : s.devices.values()) {
                if (c.seg[4].equals(Call.str(d, "home_id"))) {
                    ids.add(Call.str(d, "id"));
                }
            }
        } else {
            ids.addAll(List.of(String.valueOf(c.query.get("device_id")).split(",")));
        }
        JsonArray r = new JsonArray();
        long used = 0;
        for (JsonObject o : s.list("orders")) {
            JsonArray devices = o.has("devices") && o.get("devices").isJsonArray() ? o.getAsJsonArray("devices") : new JsonArray();
            for (JsonElement d : devices) {
                if ("complete".equals(Call.str(o, "status")) && ids.contains(d.getAsString())) {
                    JsonObject info = new JsonObject();
                    info.addProperty("device_id", d.getAsString());
                    info.addProperty("status", "enable");
                    for (String k : new String[]{"type", "period", "expire_day", "start_time", "end_time", "used"}) {
                        info.add(k, o.get(k));
                    }
                    used += Call.num(o, "used");
                    r.add(info);
                }
            }
        }
        // A device with no paid package is listed too, on the free plan ("normal") with no storage enabled.
        for (String id : ids) {
            boolean listed = false;
            for (JsonElement e : r) {
                listed |= id.equals(Call.str(e.getAsJsonObject(), "device_id"));
            }
            if (!listed && s.devices.containsKey(id)) {
                JsonObject info = new JsonObject();
                info.addProperty("device_id", id);
                info.addProperty("status", "disable");
                info.addProperty("type", "normal");
                info.addProperty("used", 0);
                r.add(info);
            }
        }
        if (c.seg.length > 4) {
            JsonObject home = new JsonObject();
            home.addProperty("used", used);
            c.bare(home);
        } else {
            c.bare(r);
        }
    }

    /** Versions held for the label (or product) that are newer than current, newest first. */
    private static JsonArray newer(Store s, String label, int product, String current) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : s.seeded("versions")) {
            JsonObject v = e.getAsJsonObject();
            boolean mine = product != 0 ? Call.num(v, "product_id") == product : String.valueOf(label).equals(Call.str(v, "label"));
            if (mine && compare(Call.str(v, "version"), current) > 0) {
                r.add(v);
            }
        }
        r.sort((x, y) -> compare(Call.str(y, "version"), Call.str(x, "version")));
        return Call.arr(r);
    }

    static int compare(String a, String b) {
        String[] x = String.valueOf(a).replaceAll("[^0-9.]", "").split("\\.");
        String[] y = String.valueOf(b).replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        return i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) : 0;
    }

    private static JsonObject find(Store s, String list, String key, String value) {
        for (JsonObject x : s.list(list)) {
            if (value != null && value.equals(Call.str(x, key))) {
                return x;
            }
        }
        return null;
    }
}
