// Stand-in for the app's cloud HTTP API, written from the app's client code: feedback and its file
// upload (business.feedback.api.FeedbackApi) and the files kept (a download resumes with Range),
// message settings and subscriptions
// (smessage.api.MessageSettingApi), the push token (DeviceTokenApi), app logs (LogApi,
// BehaviorUploadApi), a device's custom voices (business.voice.api.VoiceApi), and through the
// older handler-code client (core.net.CloudAPI): online feedback (FeedbackCouldImpl) and the
// devices whose messages a user shields (DeviceMessageManager).
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class MessageHandler implements CloudStubServer.Handler {

    @Override
    public boolean handle(Call c) throws IOException {
        Store s = c.store;
        if (c.path.startsWith("/upload/") && c.method.equals("GET")) {
            JsonObject f = s.doc("files");
            byte[] data = f.has(c.path) ? Base64.getDecoder().decode(Call.str(f, c.path)) : null;
            // A download resumes with "Range: bytes=N-" (AppDownloader): the rest from byte N.
            String range = c.ex.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (data == null) {
                c.error(404, "no such file");
            } else if (from > data.length) {
                c.error(416, "range not satisfiable");
            } else if (from > 0) {
                c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                c.bytes(206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length));
            } else {
                c.bytes(200, "application/octet-stream", data);
            }
        } else if (c.at("/file/upload_by_type")) {
            upload(c, s);
        } else if (c.at("/applog/upload") || c.at("/applog/upload_behavior") || c.at("/v1/app/fault/report")) {
            JsonObject log = new JsonObject();
            log.addProperty("path", c.path);
            log.addProperty("size", c.raw.length);
            log.addProperty("ctime", Store.now());
            // The app's log upload (LogWorker) sends its zipped log files as the form's "file".
            Map.Entry<String, byte[]> file = c.at("/applog/upload") ? filePart(c) : null;
            if (file != null) {
                log.addProperty("file_name", file.getKey());
                log.addProperty("data", Base64.getEncoder().encodeToString(file.getValue()));
            }
            s.list("app_logs").add(log);
            c.ok();
        } else if (c.at("/v1/app/feedback/send") || c.at("/v1/app/feedback/list")
                || c.at("/customer/online_feedback")) {
            feedback(c, s);
        } else if (c.at("/customer/get_online_feedback_message")) {
            // Asked by feedback_id (the sender's user id) alone; the list answers in "result".
            JsonArray r = new JsonArray();
            for (JsonObject f : s.list("feedback:" + c.str("feedback_id"))) {
                if (c.num("message_id") <= 0 || Call.num(f, "message_id") < c.num("message_id")) {
                    r.add(f);
                }
            }
            c.ok(r);
        } else if (c.path.startsWith("/push/") && c.path.contains("shield_device")) {
            shielded(c, s);
        } else if (c.path.startsWith("/v5/msgcent/") || c.at("/v5/bs/mobile_device_token")
                || c.path.startsWith("/v5/voice/device/")) {
            JsonObject u = c.bearer();
            if (u == null) {
                c.error(401, "unauthorized");
            } else if (c.path.startsWith("/v5/msgcent/setting/home/") || c.at("/v5/bs/mobile_device_token")) {
                JsonObject doc = s.doc(c.path.contains("token") ? "push_token:" + Call.str(u, "user_id") : "msg_setting:" + c.seg[4]);
                if (c.method.equals("GET")) {
                    c.bare(doc);
                } else {
                    Store.merge(doc, c.body());
                    c.bare(null);
                }
            } else if (c.path.startsWith("/v5/msgcent/")) {
                subscriptions(c, s, s.list("subscriptions"));
            } else {
                voices(c, s, s.list("voices:" + c.seg[3]));
            }
        } else {
            return false;
        }
        return true;
    }

    /** Feedback a user sent and the replies seeded to it, listed in the order they came. */
    private static void feedback(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        if (u == null) {
            c.fail(401, "token expired");
            return;
        }
        List<JsonObject> mine = s.list("feedback:" + Call.str(u, "user_id"));
        if (!c.at("/v1/app/feedback/list")) {
            JsonObject f = new JsonObject();
            f.addProperty("message_id", s.id());
            f.addProperty("feedback_id", Call.str(u, "user_id"));
            f.addProperty("user_id", Call.str(u, "user_id"));
            f.addProperty("type", "feedback");
            f.addProperty("content_type", c.str("content_type"));
            f.addProperty("content", c.str("content"));
            f.addProperty("ctime", Store.now());
            mine.add(f);
            JsonObject r = new JsonObject();
            for (String k : new String[]{"message_id", "feedback_id", "user_id", "ctime"}) {
                r.add(k, f.get(k));
            }
            if ("image".equals(c.str("content_type")) || "video".equals(c.str("content_type"))) {
                r.addProperty("image_url", c.str("content"));
            }
            c.ok(r);
            return;
        }
        // From message_id, a positive step lists the newer ones (the first step of them: the app
        // loads more after its last message) and a negative step the older ones (the last -step: a
        // pull back from its first); with no message_id, the last step.
        int from = c.num("message_id");
        int step = c.num("step");
        JsonArray r = new JsonArray();
        for (JsonObject f : mine) {
            int id = Call.num(f, "message_id");
            if (from <= 0 || (step > 0 ? id > from : id < from)) {
                r.add(f);
            }
        }
        while (step != 0 && r.size() > Math.abs(step)) {
            r.remove(step > 0 && from > 0 ? r.size() - 1 : 0);
        }
        c.ok(r);
    }

    /** Device ids whose messages the signed-in user shields. */
    private static void shielded(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        if (u == null) {
            c.fail(401, "token expired");
            return;
        }
        List<JsonObject> ids = s.list("shielded:" + Call.str(u, "user_id"));
        JsonObject mine = null;
        for (JsonObject x : ids) {
            mine = String.valueOf(c.str("device_id")).equals(Call.str(x, "device_id")) ? x : mine;
        }
        if (c.at("/push/get_shield_devices")) {
            c.ok(Call.arr(ids));
        } else if (c.at("/push/add_shield_device") && c.str("device_id") != null) {
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("device_id", c.str("device_id"));
                ids.add(mine);
            }
            c.ok();
        } else if (c.at("/push/del_shield_device") && mine != null) {
            ids.remove(mine);
            c.ok();
        } else {
            c.fail(404, "no such shielded device");
        }
    }

    /** The "file" part of the multipart body, kept (keep) and its path answered. */
    private static void upload(Call c, Store s) throws IOException {
        Map.Entry<String, byte[]> file = filePart(c);
        if (file == null) {
            c.fail(400, "no file part");
            return;
        }
        byte[] data = file.getValue();
        String md5 = md5(data);
        String path = keep(s, md5, file.getKey(), data);
        JsonObject r = new JsonObject();
        r.addProperty("check_sum", md5);
        r.addProperty("access_path", path);
        r.addProperty("file_size", data.length);
        c.ok(r);
    }

    /** Keeps the file under /upload/&lt;md5&gt;/&lt;name&gt;, as the stand-in serves it; answers that path. */
    static String keep(Store s, String md5, String name, byte[] data) {
        String path = "/upload/" + md5 + "/" + name;
        s.doc("files").addProperty(path, Base64.getEncoder().encodeToString(data));
        return path;
    }

    /** The multipart form's part named "file": its file name and bytes; null when there is none. */
    private static Map.Entry<String, byte[]> filePart(Call c) {
        String type = String.valueOf(c.ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) {
                continue;
            }
            String name = part.substring(0, end).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            return Map.entry(name, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    private static void subscriptions(Call c, Store s, List<JsonObject> subs) throws IOException {
        JsonObject sub = null;
        for (JsonObject x : subs) {
            if (c.seg.length > 3 && c.seg[3].equals(Call.str(x, "subscription_id"))) {
                sub = x;
            }
        }
        if (c.at("/v5/msgcent/msg_subscriptions")) {
            JsonArray r = new JsonArray();
            for (JsonObject x : subs) {
                boolean match = true;
                for (Map.Entry<String, String> q : c.query.entrySet()) {
                    match &= !x.has(q.getKey()) || q.getValue().equals(Call.str(x, q.getKey()));
                }
                if (match) {
                    r.add(x);
                }
            }
            c.bare(r);
        } else if (c.at("/v5/msgcent/msg_subscription") && c.method.equals("POST")) {
            sub = c.body().deepCopy();
            sub.addProperty("subscription_id", String.valueOf(s.id()));
            subs.add(sub);
            c.bare(sub);
        } else if (sub == null) {
            c.error(404, "no such subscription");
        } else if (c.method.equals("PUT")) {
            Store.merge(sub, c.body(), "subscription_id");
            c.bare(null);
        } else {
            subs.remove(sub);
            c.bare(null);
        }
    }

    /** A device's uploaded voices: the audio is kept as a file, its url listed. */
    private static void voices(Call c, Store s, List<JsonObject> voices) throws IOException {
        JsonObject v = null;
        for (JsonObject x : voices) {
            if (c.seg.length > 5 && c.seg[5].equals(Call.str(x, "id"))) {
                v = x;
            }
        }
        if (c.seg.length == 5 && c.method.equals("GET")) {
            c.bare(Call.arr(voices));
        } else if (c.seg.length == 5 && c.method.equals("POST")) {
            v = new JsonObject();
            v.addProperty("id", s.id());
            String path = "/upload/voice/" + Call.num(v, "id") + "." + c.str("format");
            s.doc("files").addProperty(path, String.valueOf(c.str("audio")));
            for (String k : new String[]{"name", "format", "time"}) {
                v.add(k, c.body().get(k));
            }
            v.addProperty("url", path);
            v.addProperty("ctime", Store.now());
            v.addProperty("status", 1);
            voices.add(v);
            c.bare(v);
        } else if (v == null) {
            c.error(404, "no such voice");
        } else if (c.method.equals("PUT")) {
            v.addProperty("name", c.str("name"));
            c.bare(null);
        } else {
            voices.remove(v);
            c.bare(null);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
