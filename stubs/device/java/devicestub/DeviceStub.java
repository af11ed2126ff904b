// Stand-in for the app's LAN devices (outlets, switches, curtains, LED lights, central boxes, door
// locks and sensors), written from the app's own callers and parsers: DeviceFinder with
// FindDeviceDetailRes and FindDeviceRes (discovery), CoapManager, CoapEventRouter and V4Codec
// (requests and replies), CoapPath and the payload classes. It acts as each device the back office
// announced to the cloud stand-in (POST /stub/seed "devices", read back from its GET /stub/devices):
// id, product_id, category_id, firmware_version, dev_sn, mac; "coap_ver": 4 for a device speaking
// CoAP version 4 (1 when absent); "state": the status it starts from.
//
// On one UDP port it answers the app's search (V1 serv/dev_dsc, V4 v4/dvs/ops/dis) with the request
// each parser reads, sent back to the searching socket, and every request to a device (heartbeat,
// ctrl/..., serv/..., v4/..., V3 dev/...) with CHANGED (CONTENT for a read) and Uri-Query err_code=200 and
// dev_id, keeping the device's state from what it was sent (a lock's new users under "users", with
// the user_id each was given and what each opens with, and the fingerprints and cards added to or
// taken off each; a V3 device's attributes each under its name, a read keeping nothing;
// ctrl/enable_X and ctrl/disable_X as X 1 or 0;
// a lock unlocked with ctrl/unlocking reports "lock_state" 1 and, over the Remote link, the
// event/unlocking it sends; a V4 lock unlocked with v4/dev/ops/ulk reports "ls" 1). A lock that
// opened locks itself again after a few seconds (system property devicestub.relock, in ms, default
// 5000) and pushes that state. A lock seeded with its admin password ("admin_pwd" in its state)
// refuses a wrong one at ctrl/check_pwd with err_code=518. A lock reports its users (those of its
// seeded state, then after each change) to the cloud stand-in (POST /stub/lock_users), as a lock
// reports them through its cloud, without their passwords.
// A camera or door bell lists a page of the recordings on its card ("files" in its state, each as
// that kind of device lists it: a door bell's path, type and capt_time, a V3 camera's name and size)
// at dev/opera/get_videos.
// A V4 device is the ti of a request, on every path. answer() gives the same reply to a request
// relayed over the Remote link.
// Left out: the app decrypts the bodies of LAN replies and of device pushes with the device key
// (the native staV1 cipher, not on this host), so a LAN reply has no body and nothing is pushed; a
// relayed reply, which the app reads as it comes, carries what was asked for (status, attributes,
// firmware version, key, a new lock user's id, a page of recordings).
package devicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import cloudstub.CloudStubServer;
import gpbstub.GpbStubServer;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceStub {
    private final Supplier<String> cloud;
    private final String host;
    private final DatagramSocket socket;
    private final Map<String, JsonObject> states = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, ScheduledFuture<?>> relocks = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "devicestub-relock");
        t.setDaemon(true);
        return t;
    });
    private int mid;
    private volatile GpbStubServer remote;

    private DeviceStub(Supplier<String> cloud, String host, DatagramSocket socket) {
        this.cloud = cloud;
        this.host = host;
        this.socket = socket;
        mid = random.nextInt(0x8000);
    }

    /** Starts the cloud stand-in (with its GPB push link) as CloudStubServer.main does, and the devices on it. */
    public static void main(String[] args) throws Exception {
        CloudStubServer cloud = CloudStubServer.start(Integer.parseInt(System.getProperty("cloudstub.port", "8480")));
        System.out.println("cloudstub listening on " + cloud.baseUrl() + ", gpbstub on 127.0.0.1:" + cloud.gpb().port());
        DeviceStub stub = start(cloud::baseUrl, System.getProperty("devicestub.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("devicestub.port", "8090")));
        stub.linkTo(cloud.gpb());
        System.out.println("devicestub listening on " + stub.address()
                + "; run the app with -Dflavor.deviceFindHost=" + stub.address());
    }

    /** Listens on host:port (UDP) as the devices that the cloud stand-in at the given base URL knows. */
    public static DeviceStub start(Supplier<String> cloud, String host, int port) throws IOException {
        DeviceStub stub = new DeviceStub(cloud, host, new DatagramSocket(new InetSocketAddress(host, port)));
        Thread t = new Thread(stub::serve, "devicestub");
        t.setDaemon(true);
        t.start();
        return stub;
    }

    /**
     * Answers the device commands that the GPB stand-in relays over the Remote link, and pushes the
     * devices' new state to the app over it.
     */
    public void linkTo(GpbStubServer gpb) {
        remote = gpb;
        gpb.setRelay((deviceId, coap) -> answer(coap));
    }

    /** "host:port": the value for the app's deviceFindHost setting. */
    public String address() {
        return host + ":" + socket.getLocalPort();
    }

    public void stop() {
        socket.close();
        timer.shutdownNow();
    }

    /** What the device was sent, one "path body" a request. */
    public synchronized List<String> received(String id) {
        return new ArrayList<>(received.getOrDefault(id, Collections.emptyList()));
    }

    /** The device's state as kept from what it was sent. */
    public synchronized JsonObject state(String id) {
        return states.getOrDefault(id, new JsonObject()).deepCopy();
    }

    /** The reply to a request relayed over the Remote link, or null when no such device answers. */
    public byte[] answer(byte[] request) {
        DataParser parser = new DataParser(request);
        return parser.isRequest() ? reply(parser.parseRequest(), true) : null;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
                socket.receive(in);
                DataParser parser = new DataParser(Arrays.copyOf(in.getData(), in.getLength()));
                if (!parser.isRequest()) {
                    continue;
                }
                Request req = parser.parseRequest();
                String path = req.getOptions().getUriPathString();
                List<byte[]> out = new ArrayList<>();
                if (path.equals("serv/dev_dsc") || path.equals("v4/dvs/ops/dis")) {
                    out.addAll(found(path.startsWith("v4/"), json(req.getPayloadString())));
                } else {
                    out.add(reply(req, false));
                }
                for (byte[] data : out) {
                    if (data != null) {
                        socket.send(new DatagramPacket(data, data.length, in.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            } catch (RuntimeException e) {
                e.printStackTrace(); // not a CoAP message this stand-in reads; the next one is
            }
        }
    }

    /**
     * The search answers of the devices of the version searched for and the product asked (0 or
     * none: all): V1 a request with Uri-Query dev_id and the device's details, V4 v4/dvs/ops/ntf.
     */
    private synchronized List<byte[]> found(boolean v4, JsonObject search) {
        int product = num(search, v4 ? "pid" : "pdt_id");
        List<byte[]> out = new ArrayList<>();
        for (JsonObject d : devices().values()) {
            if ((num(d, "coap_ver") == 4) != v4 || product != 0 && num(d, "product_id") != product) {
                continue;
            }
            JsonObject p = new JsonObject();
            Request r = new Request(CoAP.Code.POST);
            if (v4) {
                r.getOptions().setUriPath("v4/dvs/ops/ntf").addUriQuery("fi=" + str(d, "id"));
                p.addProperty("did", str(d, "id"));
                p.addProperty("pid", num(d, "product_id"));
                p.addProperty("mac", str(d, "mac"));
                p.addProperty("ver", str(d, "firmware_version"));
                p.addProperty("fid", str(d, "dev_sn"));
            } else {
                r.getOptions().setUriPath("serv/dev_dsc").addUriQuery("dev_id=" + str(d, "id"));
                p.addProperty("dev_ip", host);
                p.addProperty("dev_port", socket.getLocalPort());
                p.addProperty("dev_mac", str(d, "mac"));
                p.addProperty("pdt_id", num(d, "product_id"));
                p.addProperty("dev_fid", str(d, "dev_sn"));
                p.addProperty("dev_ver", str(d, "firmware_version"));
                p.addProperty("upgrd_status", num(state(d), "upgrd_status"));
                p.addProperty("needPwd", 0);
                p.addProperty("is_bind", d.has("home_id"));
                p.addProperty("cate_id", num(d, "category_id"));
            }
            r.setType(CoAP.Type.NON);
            r.setToken(new byte[0]);
            r.setMID(mid = (mid + 1) & 0xffff);
            r.setPayload(p.toString());
            out.add(new Serializer().serialize(r).getBytes());
        }
        return out;
    }

    /** Applies a request to the device's state and answers it; null when no such device. */
    private synchronized byte[] reply(Request req, boolean relayed) {
        String path = req.getOptions().getUriPathString();
        // The device is dev_id in V1, ti in V4 (on every path, ctrl/... too), and to in V3
        // (ver=3.0.0: cameras and door bells).
        boolean v4 = param(req.getOptions().getUriQuery(), "ti") != null;
        String v3 = param(req.getOptions().getUriQuery(), "ver");
        String id = param(req.getOptions().getUriQuery(), v4 ? "ti" : v3 != null ? "to" : "dev_id");
        JsonObject device = devices().get(id);
        if (device == null) {
            return null;
        }
        JsonObject body = json(req.getPayloadString());
        body.remove("seri_no");
        received.computeIfAbsent(id, k -> new ArrayList<>()).add(path + " " + body);
        JsonObject before = state(device).deepCopy();
        int code = refused(device, path, body) ? 518 : 200;
        JsonElement answer = code != 200 ? null : apply(device, path, req.getCode() == CoAP.Code.GET, body);
        if (!Objects.equals(before.get("users"), state(device).get("users"))) {
            reportUsers(id, state(device));
        }
        if (relayed && remote != null && !before.equals(state(device))) {
            // A device tells its new state to the app (V4: its attributes), as a subscription asks.
            remote.deliver(id, push(id, v4, state(device)));
        }
        if (relayed && remote != null && code == 200 && path.equals("ctrl/unlocking")) {
            // A lock that opened reports it (UnlockingEvent: by password, the user asked, when).
            JsonObject unlocked = new JsonObject();
            unlocked.addProperty("mode", 2);
            unlocked.addProperty("user_id", num(body, "user_id"));
            unlocked.addProperty("ctime", System.currentTimeMillis() / 1000);
            remote.deliver(id, message("event/unlocking", "dev_id=" + id, unlocked));
        }
        if (code == 200 && (path.equals("ctrl/unlocking") || path.equals("v4/dev/ops/ulk"))) {
            relockLater(id, v4);
        }

        Response r = new Response(answer != null ? CoAP.ResponseCode.CONTENT : CoAP.ResponseCode.CHANGED);
        r.setType(req.isConfirmable() ? CoAP.Type.ACK : CoAP.Type.NON);
        r.setMID(req.getMID());
        r.setToken(req.getToken());
        r.getOptions().addUriQuery("err_code=" + code).addUriQuery("dev_id=" + id);
        if (v3 != null) {
            r.getOptions().addUriQuery("ver=" + v3);
        }
        if (relayed && answer != null) {
            r.setPayload(answer.toString());
        }
        return new Serializer().serialize(r).getBytes();
    }

    /**
     * A lock that keeps its admin password ("admin_pwd" in its state) checks the one ctrl/check_pwd
     * carries, sealed as the cloud seals it for the lock (an HMAC under the device's secret): a
     * wrong one is answered 518 (the V1 lock's "password not verified") and changes nothing.
     */
    private boolean refused(JsonObject device, String path, JsonObject body) {
        String admin = str(state(device), "admin_pwd");
        if (!path.equals("ctrl/check_pwd") || admin == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(str(device, "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sealed = Base64.getEncoder().encodeToString(mac.doFinal(admin.getBytes(StandardCharsets.UTF_8)));
            return !sealed.equals(str(body, "pwd"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A lock that opened locks itself again after a few seconds (devicestub.relock ms, default
     * 5000; a later unlock starts the wait again) and pushes its new state, as after a change.
     */
    private void relockLater(String id, boolean v4) {
        ScheduledFuture<?> earlier = relocks.put(id, timer.schedule(() -> relock(id, v4),
                Long.getLong("devicestub.relock", 5000), TimeUnit.MILLISECONDS));
        if (earlier != null) {
            earlier.cancel(false);
        }
    }

    private synchronized void relock(String id, boolean v4) {
        JsonObject state = states.get(id);
        String key = v4 ? "ls" : "lock_state";
        if (state != null && num(state, key) == 1) {
            state.addProperty(key, 0);
            if (remote != null) {
                remote.deliver(id, push(id, v4, state));
            }
        }
    }

    /**
     * A lock tells the cloud its users (POST /stub/lock_users: each with its user_id and what it
     * opens with, as the cloud lists them), leaving out their passwords.
     */
    private void reportUsers(String id, JsonObject state) {
        JsonArray users = new JsonArray();
        for (JsonElement u : state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            user.remove("user_pwd");
            user.remove("user_pwd_encry");
            users.add(user);
        }
        JsonObject report = new JsonObject();
        report.addProperty("device_id", id);
        report.add("users", users);
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(cloud.get() + "/stub/lock_users").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            http.getInputStream().close();
        } catch (IOException e) {
            System.out.println("[devicestub] users of " + id + " not reported to " + cloud.get() + ": " + e);
        }
    }

    private byte[] push(String id, boolean v4, JsonObject state) {
        return v4 ? message("v4/xui/ats", "fi=" + id, attributes(state, state.keySet()))
                : message("ctrl/query_status", "dev_id=" + id, state);
    }

    /** A device's own message to the app: a NON POST to the path, with the query and payload. */
    private byte[] message(String path, String query, JsonObject payload) {
        Request r = new Request(CoAP.Code.POST);
        r.setType(CoAP.Type.NON);
        r.setToken(new byte[0]);
        r.setMID(mid = (mid + 1) & 0xffff);
        r.getOptions().setUriPath(path).addUriQuery(query);
        r.setPayload(payload.toString());
        return new Serializer().serialize(r).getBytes();
    }

    /** V4 attributes as the app reads them: {name: {"v": value}, "attrver": n}. */
    private static JsonObject attributes(JsonObject state, Iterable<String> names) {
        JsonObject attrs = new JsonObject();
        for (String name : names) {
            if (!name.equals("attrver")) {
                JsonObject attr = new JsonObject();
                attr.add("v", state.get(name));
                attrs.add(name, attr);
            }
        }
        attrs.addProperty("attrver", num(state, "attrver"));
        return attrs;
    }

    /** Keeps what the request sets; answers what it reads (null for a change). */
    private JsonElement apply(JsonObject device, String path, boolean read, JsonObject body) {
        JsonObject state = state(device);
        String verb = path.substring(path.lastIndexOf('/') + 1);
        switch (path) {
            case "serv/dev_heart":
            case "ctrl/reboot":
                return null;
            case "ctrl/query_status":
                return state;
            case "ctrl/batch_sub_state":
                // A box subscribes the app to the devices asked for.
                JsonObject subscribed = new JsonObject();
                subscribed.add("dev_ids", body.has("dev_ids") ? body.get("dev_ids") : new JsonArray());
                return subscribed;
            case "ctrl/batch_query_status":
                // A box answers the status of each device asked for that it knows, as text.
                JsonObject data = new JsonObject();
                for (JsonElement asked : body.has("dev_ids") ? body.getAsJsonArray("dev_ids") : new JsonArray()) {
                    JsonObject known = devices().get(asked.getAsString());
                    if (known != null) {
                        data.addProperty(asked.getAsString(), state(known).toString());
                    }
                }
                JsonObject statuses = new JsonObject();
                statuses.add("data", data);
                return statuses;
            case "serv/firm_ver":
                JsonObject version = new JsonObject();
                version.addProperty("version", str(device, "firmware_version"));
                return version;
            case "serv/gen_dev_dync_pwd":
                JsonObject key = new JsonObject();
                key.addProperty("token", String.format("%032x", new BigInteger(128, random)));
                return key;
            case "ctrl/switch_on":
            case "ctrl/switch_off":
                int on = verb.equals("switch_on") ? 1 : 0;
                if (!body.has("channels")) {
                    state.addProperty("status", on);
                    return null;
                }
                for (JsonElement c : body.getAsJsonArray("channels")) {
                    // Outlets and switches report each channel as "chN_status" (OutletDevice, SwitcherDevice).
                    state.addProperty(c.getAsString() + "_status", on);
                }
                return null;
            case "ctrl/turn_on_light":
            case "ctrl/turn_off_light":
                // An LED light's own status; an outlet's or switch's night light (light_status).
                int category = num(device, "category_id");
                state.addProperty(category == 500 || category == 510 ? "light_status" : "status",
                        verb.equals("turn_on_light") ? 1 : 0);
                return null;
            case "ctrl/closing":
                state.add("close_per", body.get("percent"));
                return null;
            case "ctrl/set_hue_bris":
            case "ctrl/set_white_bris":
                // An LED light keeps each setting under the key its status reports (LedLightStatus).
                state.add(verb.substring(4), body.get("bris"));
                return null;
            case "ctrl/set_hue_h":
                state.add("hue_h", body.get("hue"));
                return null;
            case "ctrl/set_white_ct":
                state.add("white_ct", body.get("ct"));
                return null;
            case "ctrl/add_user":
            case "ctrl/add_fp_user":
            case "ctrl/add_card_user":
                // A lock gives the new user the next free id and keeps it with its users, with what
                // it opens with as the lock counts it (a password, fingerprint fp<fp_id> or card).
                JsonArray users = state.has("users") ? state.getAsJsonArray("users") : new JsonArray();
                int userId = 1;
                for (JsonElement u : users) {
                    userId = Math.max(userId, num(u.getAsJsonObject(), "user_id") + 1);
                }
                JsonObject user = body.deepCopy();
                user.remove("pwd");
                user.remove("timeout");
                user.addProperty("user_id", userId);
                if (verb.equals("add_fp_user")) {
                    user.addProperty("fingp_count", 1);
                    user.addProperty("fp" + num(body, "fp_id"), 1);
                } else {
                    user.addProperty(verb.equals("add_user") ? "pwd_count" : "mc_count", 1);
                }
                users.add(user);
                state.add("users", users);
                JsonObject added = new JsonObject();
                added.addProperty("user_id", userId);
                return added;
            case "ctrl/add_user_fp":
            case "ctrl/del_user_fp":
            case "ctrl/add_user_card":
            case "ctrl/del_user_card":
                // The lock adds to the user named, or takes off it, a fingerprint (fp<fp_id>) or
                // its card, counted as for a new user.
                for (JsonElement u : state.has("users") ? state.getAsJsonArray("users") : new JsonArray()) {
                    JsonObject named = u.getAsJsonObject();
                    if (num(named, "user_id") != num(body, "user_id")) {
                        continue;
                    }
                    if (verb.endsWith("card")) {
                        named.addProperty("mc_count", verb.startsWith("add_") ? 1 : 0);
                    } else {
                        named.remove("fp" + num(body, "fp_id"));
                        if (verb.startsWith("add_")) {
                            named.addProperty("fp" + num(body, "fp_id"), 1);
                        }
                        named.addProperty("fingp_count", named.keySet().stream().filter(k -> k.matches("fp\\d+")).count());
                    }
                }
                return null;
            case "ctrl/unlocking":
                // A lock opens (lock_state 1), whatever the password.
                state.addProperty("lock_state", 1);
                return null;
            case "v4/dev/ops/ulk":
                // A V4 lock opens: its lock state (ls) reports unlocked.
                state.addProperty("ls", 1);
                return null;
            case "dev/opera/get_videos":
                return recordings(state, body);
            case "v4/dev/ats":
                if (read) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement name : body.has("req") ? body.getAsJsonArray("req") : new JsonArray()) {
                        names.add(name.getAsString());
                    }
                    return attributes(state, names);
                }
                body.remove("attrver");
                state.addProperty("attrver", num(state, "attrver") + 1);
                break;
            default:
                if (path.startsWith("dev/get/attr")) {
                    return null; // a V3 device's read changes nothing
                }
                if (path.startsWith("dev/set/attr") && body.has("attrs")) {
                    // A V3 device (camera, door bell) sets each attribute of the list, its status
                    // reporting it under its name.
                    for (JsonElement a : body.getAsJsonArray("attrs")) {
                        state.add(str(a.getAsJsonObject(), "attr_name"), a.getAsJsonObject().get("attr_value"));
                    }
                    body.remove("attrs");
                }
                break;
        }
        // Any other setting (LED hue, white and mode, lock and sensor operations ...) is kept as sent;
        // ctrl/enable_X and ctrl/disable_X turn X of the status on (1) or off (0).
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            state.add(e.getKey(), e.getValue());
        }
        if (path.startsWith("ctrl/enable_") || path.startsWith("ctrl/disable_")) {
            state.addProperty(verb.substring(verb.indexOf('_') + 1), verb.startsWith("enable_") ? 1 : 0);
        }
        return null;
    }

    /**
     * One page of the recordings on a camera's or door bell's card ("files" in its state, each as
     * that kind of device lists it: a door bell's with its type and capt_time in ms, a V3 camera's
     * {name, size} whose name carries its time and type): of the types asked, those older (direct 1)
     * or newer (2) than the datetime asked (yyyyMMddHHmmss, this machine's time zone), all when none
     * is asked; the count nearest to it, newest first.
     */
    private static JsonObject recordings(JsonObject state, JsonObject asked) {
        JsonArray types = asked.has("types") ? asked.getAsJsonArray("types") : null;
        long at = !asked.has("datetime") ? -1 : millis(str(asked, "datetime"));
        boolean newer = num(asked, "direct") == 2;
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement f : state.has("files") ? state.getAsJsonArray("files") : new JsonArray()) {
            long time = captured(f.getAsJsonObject());
            if ((types == null || types.contains(type(f.getAsJsonObject())))
                    && (at < 0 || (newer ? time > at : time < at))) {
                page.add(f.getAsJsonObject());
            }
        }
        Comparator<JsonObject> newestFirst = Comparator.comparingLong(f -> -captured(f));
        page.sort(newer && at >= 0 ? newestFirst.reversed() : newestFirst);
        int count = num(asked, "count");
        page = new ArrayList<>(page.subList(0, count > 0 ? Math.min(count, page.size()) : page.size()));
        page.sort(newestFirst);
        JsonObject answer = new JsonObject();
        JsonArray files = new JsonArray();
        page.forEach(files::add);
        answer.add("files", files);
        answer.addProperty("amount", files.size());
        return answer;
    }

    /**
     * When a recording was taken (ms): a door bell's capt_time, or the time a V3 camera's file name
     * starts with (yyyyMMdd/HHmmss_<type>_<seconds>.MP4 for a clip, yyyyMMdd/HH/mmss_<type>.JPG for
     * a picture).
     */
    private static long captured(JsonObject file) {
        return file.has("capt_time") ? file.get("capt_time").getAsLong()
                : millis(str(file, "name").split("_")[0].replace("/", ""));
    }

    /** A door bell's type, or the one a V3 camera's file name carries after its time. */
    private static JsonElement type(JsonObject file) {
        return file.has("type") ? file.get("type")
                : new JsonPrimitive(Integer.parseInt(str(file, "name").split("[_.(]")[1]));
    }

    private static long millis(String yyyyMMddHHmmss) {
        return LocalDateTime.parse(yyyyMMddHHmmss, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private JsonObject state(JsonObject device) {
        return states.computeIfAbsent(str(device, "id"), k -> {
            JsonObject seeded = device.has("state") ? device.getAsJsonObject("state").deepCopy() : new JsonObject();
            if (seeded.has("users")) {
                reportUsers(k, seeded); // the lock's users as it starts
            }
            return seeded;
        });
    }

    /** The devices the back office knows, by id, as the cloud stand-in answers them. */
    private Map<String, JsonObject> devices() {
        Map<String, JsonObject> r = new LinkedHashMap<>();
        try (InputStream in = new URL(cloud.get() + "/stub/devices").openStream()) {
            for (JsonElement d : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                r.put(str(d.getAsJsonObject(), "id"), d.getAsJsonObject());
            }
        } catch (IOException e) {
            System.out.println("[devicestub] no device list from " + cloud.get() + ": " + e);
        }
        return r;
    }

    private static String param(List<String> query, String name) {
        for (String q : query) {
            if (q.startsWith(name + "=")) {
                return q.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : 0;
    }
}
