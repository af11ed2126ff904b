// Stand-in for the app's GPB push-link server (the "talk" hosts), written from the app's own GPB
// client in com.cydalin.spotmau.communication.gpb: the frame that GpbMessage writes (0xAA, total
// length, checksum, name length, session id, version, reserve, message name, body; the plain form,
// since the client never turns its cipher on), the messages of com.cydalin.core.gpb.jni as PbWire
// codes them, LoginTask's sign-in and the handlers' replies. One port takes the login-server query
// in plain TCP and the session itself over TLS (a connection opening with a TLS handshake is
// decrypted first). It signs in against the cloud stand-in's accounts, answers the devices of the
// user's homes as online, hands device commands to a DeviceRelay, and pushes the notices the back
// office seeds (cloud stand-in /stub/seed, "push_messages") to their users, keeping them for the
// offline-message query while a user is not signed in. Started by cloudstub.CloudStubServer.
package gpbstub;

import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.PbHeartbeatReply;
import com.cydalin.core.gpb.jni.PbKickOffApp;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbOfflineMessageReq;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatus;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatusReply;
import com.cydalin.core.gpb.jni.PbQueryLoginServ;
import com.cydalin.core.gpb.jni.PbQueryLoginServReply;
import com.cydalin.core.gpb.jni.PbServInit;
import com.cydalin.core.gpb.jni.PbServInitReply;
import com.cydalin.core.gpb.jni.PbServLogin;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

public final class GpbStubServer {

    /** What the link reads of the cloud stand-in's state (same process). */
    public interface Cloud {
        /** The cloud's sign-in check: 200, 404 no such account, 505 wrong password. */
        int check(String account, String password, String autologPassword);

        /** Signs the account in as the cloud does: the user with token, auto-login password and full id. */
        JsonObject signIn(String account);

        /** The ids of the devices bound to the homes the user belongs to. */
        Set<String> devices(int userId);

        /** Who a seeded notice goes to: its user_id, or the members of its home_id, or of its device_id's home. */
        List<Integer> receivers(JsonObject notice);

        /** Takes the notices seeded under "push_messages" since the last call. */
        JsonArray takeNotices();
    }

    /**
     * The one place that answers for devices: a command sent over the link (the CoAP bytes the app
     * sent, for the device named) is handed here, and the CoAP reply it returns goes back to the
     * app; null sends none.
     */
    public interface DeviceRelay {
        byte[] relay(String deviceId, byte[] coap) throws Exception;
    }

    /** Answers as a device acknowledges a command: CHANGED (CONTENT for GET) with err_code=200 and dev_id. */
    public static final DeviceRelay ACK = (deviceId, coap) -> {
        DataParser parser = new DataParser(coap);
        if (!parser.isRequest()) {
            return null;
        }
        Request req = parser.parseRequest();
        Response res = new Response(req.getCode() == CoAP.Code.GET ? CoAP.ResponseCode.CONTENT : CoAP.ResponseCode.CHANGED);
        res.setType(req.getType() == CoAP.Type.CON ? CoAP.Type.ACK : CoAP.Type.NON);
        res.setMID(req.getMID());
        res.setToken(req.getToken());
        res.getOptions().setUriPath(req.getOptions().getUriPathString());
        for (String q : req.getOptions().getUriQuery()) {
            res.getOptions().addUriQuery(q);
        }
        res.getOptions().addUriQuery("err_code=200");
        if (!req.getOptions().getUriQuery().contains("dev_id=" + deviceId)) {
            res.getOptions().addUriQuery("dev_id=" + deviceId);
        }
        return new Serializer().serialize(res).getBytes();
    };

    private final Cloud cloud;
    private final SSLContext tls;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gpbstub");
        t.setDaemon(true);
        return t;
    });
    private final AtomicLong ids = new AtomicLong(1);
    private volatile DeviceRelay relay = ACK;
    /** The signed-in link of each user id. */
    private final Map<Integer, Link> links = new ConcurrentHashMap<>();
    /** Notices kept for users not signed in (encoded PbPushMessage), answered by the offline-message query. */
    private final Map<Integer, List<byte[]>> offline = new HashMap<>();

    private GpbStubServer(Cloud cloud, SSLContext tls, ServerSocket server) {
        this.cloud = cloud;
        this.tls = tls;
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); without a TLS context only the query is answered. */
    public static GpbStubServer start(int port, Cloud cloud, SSLContext tls) throws IOException {
        GpbStubServer s = new GpbStubServer(cloud, tls, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        s.pool.execute(s::accept);
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Link l : links.values()) {
            l.close();
        }
        pool.shutdownNow();
    }

    /** Hands device commands to relay instead of acknowledging them (ACK). */
    public void setRelay(DeviceRelay relay) {
        this.relay = relay;
    }

    /** A device's own message to the app (CoAP bytes), delivered to the signed-in users of its home. */
    public void deliver(String deviceId, byte[] coap) {
        for (Link link : links.values()) {
            if (!cloud.devices(link.userId).contains(deviceId)) {
                continue;
            }
            Map<String, Object> m = new HashMap<>();
            m.put("session_id", ids.getAndIncrement());
            m.put("user_id", String.valueOf(link.userId));
            m.put("device_id", deviceId);
            m.put("message", coap);
            m.put("full_id", link.fullId);
            try {
                link.send("ezAppApp.DeliverMessage", (Long) m.get("session_id"), 1, PbDeliverMessage.class, m);
            } catch (IOException gone) {
                link.close();
            }
        }
    }

    /** Pushes the newly seeded notices to their users, or keeps them for those not signed in. */
    public void deliverSeeded() {
        for (JsonElement e : cloud.takeNotices()) {
            JsonObject notice = e.getAsJsonObject();
            JsonElement message = notice.get("message");
            byte[] text = (message.isJsonPrimitive() ? message.getAsString() : message.toString())
                    .getBytes(StandardCharsets.UTF_8);
            for (int user : cloud.receivers(notice)) {
                Map<String, Object> push = new HashMap<>();
                push.put("session_id", ids.getAndIncrement());
                push.put("user_id", String.valueOf(user));
                push.put("push_id", String.valueOf(ids.get()));
                push.put("message", text);
                Link link = links.get(user);
                if (link != null) {
                    push.put("full_id", link.fullId);
                    try {
                        link.send("ezAppApp.PushMessage", (Long) push.get("session_id"), 1, PbPushMessage.class, push);
                        continue;
                    } catch (IOException gone) {
                        link.close();
                    }
                }
                push.put("offline", true);
                synchronized (offline) {
                    offline.computeIfAbsent(user, k -> new ArrayList<>()).add(PbWire.encode(PbPushMessage.class, push));
                }
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                try {
                    pool.execute(() -> new Link(s).serve());
                } catch (RejectedExecutionException stopped) {
                    // stop() shut the pool after this connection came in: it is closed unanswered (as
                    // in the cloud stand-in's accept).
                    s.close();
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection of the app: a login-server query, or a session (sign-in, then its traffic). */
    private final class Link {
        private Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private int userId = -1;
        private String fullId;

        Link(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                in = new DataInputStream(socket.getInputStream());
                int first = in.read();
                if (first == 0x16 && tls != null) {
                    socket = tls.getSocketFactory().createSocket(socket, new ByteArrayInputStream(new byte[]{0x16}), true);
                    in = new DataInputStream(socket.getInputStream());
                    first = in.read();
                }
                out = socket.getOutputStream();
                while (first == 0xAA) {
                    byte[] frame = new byte[in.readInt() - 5];
                    in.readFully(frame);
                    handle(ByteBuffer.wrap(frame));
                    first = in.read();
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    System.out.println("[gpbstub] link closed: " + e);
                }
            } finally {
                close();
            }
        }

        void close() {
            if (userId >= 0) {
                links.remove(userId, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void handle(ByteBuffer f) throws Exception {
            f.getShort();
            byte[] name = new byte[f.getShort() & 0xFFFF];
            long sid = f.getLong();
            int ver = f.get();
            f.getInt();
            f.get(name);
            byte[] body = new byte[f.remaining()];
            f.get(body);
            String type = new String(name, StandardCharsets.UTF_8);
            if (ver == 3) {
                // A CoAP V4 command as it is: the device is named in its own address (ti=).
                answerDevice(null, body, b -> send(null, ids.getAndIncrement(), 3, null, b));
                return;
            }
            switch (type) {
                case "ezAppApp.QueryLoginServ":
                    queryLoginServer(sid, decode(PbQueryLoginServ.class, body));
                    break;
                case "ezAppApp.ServInit":
                    // The session's first step knows only the account: an unknown one ends here.
                    String account = (String) decode(PbServInit.class, body).get("user_name");
                    Map<String, Object> init = new HashMap<>();
                    init.put("session_id", sid);
                    init.put("status", cloud.check(account, null, null) == 404 ? 404 : 200);
                    send("ezAppApp.ServInitReply", sid, 1, PbServInitReply.class, init);
                    break;
                case "ezAppApp.ServLogin":
                    login(sid, decode(PbServLogin.class, body));
                    break;
                case "ezAppApp.HeartBeat":
                    Map<String, Object> beat = new HashMap<>();
                    beat.put("session_id", sid);
                    beat.put("status", 200);
                    send("ezAppApp.HeartBeatReply", sid, 1, PbHeartbeatReply.class, beat);
                    break;
                case "ezAppApp.OffLineMessageRequest":
                    offlineMessages(sid, decode(PbOfflineMessageReq.class, body));
                    break;
                case "ezAppApp.QueryDeviceStatus":
                    deviceStatus(sid, decode(PbQueryDeviceStatus.class, body));
                    break;
                case "ezAppApp.DeliverMessage":
                    Map<String, Object> raw = decode(PbDeliverMessage.class, body);
                    String device = (String) raw.get("device_id");
                    answerDevice(device, (byte[]) raw.get("message"), b -> {
                        Map<String, Object> reply = new HashMap<>();
                        reply.put("session_id", ids.getAndIncrement());
                        reply.put("user_id", String.valueOf(userId));
                        reply.put("device_id", device);
                        reply.put("message", b);
                        reply.put("full_id", fullId);
                        send("ezAppApp.DeliverMessage", (Long) reply.get("session_id"), 1, PbDeliverMessage.class, reply);
                    });
                    break;
                case "spAsynMsg.Message":
                    passThrough(decode(PbAsyncMessage.class, body));
                    break;
                case "ezAppApp.LoginOut":
                    close();
                    break;
                default:
                    // PushMessageReply, NotifyDeviceOnlineAck: the app's acknowledgements.
                    break;
            }
        }

        private void queryLoginServer(long sid, Map<String, Object> q) throws IOException {
            // The address of this stand-in, as LoginTask reads it: the IP's first octet in the low
            // byte, the port in network byte order.
            byte[] ip = socket.getLocalAddress().getAddress();
            int port = port();
            Map<String, Object> r = new HashMap<>();
            r.put("status_code", 200);
            r.put("sever_ip", (ip[0] & 0xFF) | (ip[1] & 0xFF) << 8 | (ip[2] & 0xFF) << 16 | (ip[3] & 0xFF) << 24);
            r.put("sever_port", (port & 0xFF) << 8 | (port >> 8) & 0xFF);
            send("ezAppApp.QueryLoginServReply", sid, 1, PbQueryLoginServReply.class, r);
        }

        private void login(long sid, Map<String, Object> q) throws IOException {
            String account = (String) q.get("user_name");
            int status = cloud.check(account, (String) q.get("user_pwd"), (String) q.get("autolog_password"));
            Map<String, Object> r = new HashMap<>();
            r.put("session_id", sid);
            r.put("status", status);
            if (status == 200) {
                JsonObject user = cloud.signIn(account);
                userId = user.get("user_id").getAsInt();
                fullId = user.get("full_id").getAsString();
                Map<String, Object> info = new HashMap<>();
                info.put("id", (long) userId);
                info.put("phone", user.has("phone") ? user.get("phone").getAsString() : null);
                info.put("nick_name", user.has("name") ? user.get("name").getAsString() : null);
                r.put("full_id", fullId);
                r.put("user_info", info);
                r.put("user_info_json", user.toString());
                Link before = links.put(userId, this);
                if (before != null && before != this) {
                    // One session per user: the earlier one is told it was signed in elsewhere.
                    Map<String, Object> kick = new HashMap<>();
                    kick.put("session_id", ids.getAndIncrement());
                    kick.put("user_id", String.valueOf(userId));
                    kick.put("full_id", fullId);
                    kick.put("kick_flag", 1);
                    try {
                        before.send("ezAppApp.KickOffApp", (Long) kick.get("session_id"), 1, PbKickOffApp.class, kick);
                    } catch (IOException gone) {
                        // The app closed it already (a new sign-in of its own).
                    }
                    before.close();
                }
            } else {
                r.put("status_desc", status == 404 ? "no such account" : "wrong user name or password");
            }
            send("ezAppApp.ServLoginReply", sid, 1, PbServLoginReply.class, r);
        }

        /** Every kept notice in one batch (rest_count 0); the app's closing ask (batch -1) gets -1. */
        private void offlineMessages(long sid, Map<String, Object> q) throws IOException {
            List<byte[]> kept;
            synchronized (offline) {
                kept = Integer.valueOf(-1).equals(q.get("batch_number")) ? null : offline.remove(userId);
            }
            Map<String, Object> r = new HashMap<>();
            r.put("session_id", sid);
            r.put("status", 200);
            r.put("current_count", kept == null ? 0 : kept.size());
            r.put("rest_count", kept == null ? -1 : 0);
            if (kept != null) {
                List<Object> items = new ArrayList<>();
                for (byte[] push : kept) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("message_name", "ezAppApp.PushMessage");
                    item.put("message_time", System.currentTimeMillis());
                    item.put("gpb_message", push);
                    items.add(item);
                }
                r.put("offline_messages", items);
                r.put("name_count_info", "{\"ezAppApp.PushMessage\":" + kept.size() + "}");
            }
            send("ezAppApp.OffLineMessageReply", sid, 1, PbOfflineMessageReply.class, r);
        }

        private void deviceStatus(long sid, Map<String, Object> q) throws IOException {
            Set<String> mine = cloud.devices(userId);
            List<Object> infos = new ArrayList<>();
            Object asked = q.get("device_list");
            for (Object id : asked == null ? List.of() : (List<?>) asked) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("device_id", id);
                info.put("device_status", mine.contains(id) ? 1 : 0);
                infos.add(info);
            }
            Map<String, Object> r = new HashMap<>();
            r.put("session_id", sid);
            r.put("user_id", String.valueOf(userId));
            r.put("status", 200);
            r.put("full_id", fullId);
            r.put("device_infos", infos);
            send("ezAppApp.QueryDeviceStatusReply", sid, 1, PbQueryDeviceStatusReply.class, r);
        }

        /** A CoAP V3 command in an asynchronous message: the reply goes back from the device to the sender. */
        @SuppressWarnings("unchecked")
        private void passThrough(Map<String, Object> m) throws Exception {
            Map<String, Object> header = (Map<String, Object>) m.get("header");
            answerDevice((String) header.get("to"), (byte[]) m.get("body"), b -> {
                Map<String, Object> h = new HashMap<>(header);
                h.put("from", header.get("to"));
                h.put("from_type", header.get("to_type"));
                h.put("to", header.get("from"));
                h.put("to_type", header.get("from_type"));
                Map<String, Object> reply = new HashMap<>();
                reply.put("header", h);
                reply.put("body", b);
                send("spAsynMsg.Message", ids.getAndIncrement(), 2, PbAsyncMessage.class, reply);
            });
        }

        private void answerDevice(String deviceId, byte[] coap, Answer answer) throws Exception {
            if (userId < 0 || coap == null) {
                return;
            }
            DataParser parser = new DataParser(coap);
            if (deviceId == null && parser.isRequest()) {
                for (String q : parser.parseRequest().getOptions().getUriQuery()) {
                    if (q.startsWith("ti=")) {
                        deviceId = q.substring(3);
                    }
                }
            }
            byte[] reply;
            try {
                reply = relay.relay(deviceId, coap);
            } catch (Exception e) {
                // A device that cannot answer leaves the app's command to time out; the link stays.
                System.out.println("[gpbstub] no answer from " + deviceId + ": " + e);
                return;
            }
            if (reply != null) {
                answer.send(reply);
            }
        }

        /** One frame in a single write, as the app reads a reply in one read. */
        synchronized void send(String name, long sid, int ver, Class<?> type, Object body) throws IOException {
            byte[] data = type == null ? (byte[]) body : PbWire.encode(type, body);
            byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
            ByteBuffer f = ByteBuffer.allocate(22 + n.length + data.length);
            f.put((byte) 0xAA).putInt(f.capacity()).putShort((short) 0).putShort((short) n.length)
                    .putLong(sid).put((byte) ver).putInt(0).put(n).put(data);
            out.write(f.array());
            out.flush();
        }
    }

    private interface Answer {
        void send(byte[] coap) throws IOException;
    }

    private static Map<String, Object> decode(Class<?> type, byte[] body) {
        return PbWire.decode(type, body, 0, body.length);
    }

}
