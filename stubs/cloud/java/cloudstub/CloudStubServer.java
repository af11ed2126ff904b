// Stand-in for the app's cloud HTTP API (the Retrofit services under app.net.http.ServiceFactory
// and the paths of core.cloudapi), written from the app's client code. It keeps in memory what the
// app sends and answers from that. Runs alone (main) or in-process in tests (start/stop), each time
// with the GPB push-link stand-in (gpbstub.GpbStubServer) on the same state.
//
// The clients choose "Https://" or "Http://" per call in front of the same host setting, so one
// port answers both: given a PKCS12 key store (system property cloudstub.keystore, password
// cloudstub.storepass, default "changeit"), a connection that opens with a TLS handshake is
// decrypted here and handed to the HTTP server like a plain one.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gpbstub.GpbStubServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudStubServer {

    interface Handler {
        /** Answers the call and returns true when the path is one of its family. */
        boolean handle(Call c) throws IOException;
    }

    private final Store store = new Store();
    private final List<Handler> handlers = List.of(new UserHandler(), new FamilyHandler(),
            new RecordHandler(), new DeviceHandler(), new SceneHandler(), new MessageHandler(), new OtherHandler());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloudstub");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private ServerSocket front;
    private int port;
    private GpbStubServer gpb;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("cloudstub.port", "8480"));
        CloudStubServer server = start(port);
        System.out.println("cloudstub listening on " + server.baseUrl()
                + (server.front != null ? " (http and https)" : " (http)"));
        System.out.println("gpbstub listening on 127.0.0.1:" + server.gpb.port()
                + (server.front != null ? "" : " (no key store: sign-in needs TLS)"));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), the push link on gpbstub.port (default 5333, 0 with port 0). */
    public static CloudStubServer start(int port) throws Exception {
        CloudStubServer s = new CloudStubServer();
        InetAddress lo = InetAddress.getLoopbackAddress();
        String keystore = System.getProperty("cloudstub.keystore");
        s.http = HttpServer.create(new InetSocketAddress(lo, keystore == null ? port : 0), 50);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        SSLContext tls = null;
        if (keystore != null) {
            s.front = new ServerSocket(port, 50, lo);
            s.port = s.front.getLocalPort();
            SSLContext context = tls(keystore, System.getProperty("cloudstub.storepass", "changeit"));
            s.pool.execute(() -> s.accept(context));
            tls = context;
        }
        s.gpb = GpbStubServer.start(Integer.getInteger("gpbstub.port", port == 0 ? 0 : 5333),
                new PushLinkView(s.store), tls);
        return s;
    }

    /** The GPB push-link stand-in on this state. */
    public GpbStubServer gpb() {
        return gpb;
    }

    /** "127.0.0.1:port": the value for the app's host settings. */
    public String hostPort() {
        return "127.0.0.1:" + port;
    }

    /** The state kept; lock it while reading. */
    Store store() {
        return store;
    }

    public String baseUrl() {
        return "http://" + hostPort();
    }

    public void stop() {
        gpb.stop();
        http.stop(0);
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex, store);
            synchronized (store) {
                if (c.is("POST", "/stub/seed")) {
                    seed(c);
                    return;
                }
                if (c.is("GET", "/stub/devices")) {
                    // The devices as the back office knows them, with their product's category: the
                    // devices that the device stand-in (stubs/device) acts as, each with its secret.
                    JsonArray r = new JsonArray();
                    for (JsonObject d : store.devices.values()) {
                        JsonObject v = DeviceHandler.view(store, d);
                        v.addProperty("secret", DeviceHandler.secret(store, Call.str(d, "id")));
                        r.add(v);
                    }
                    c.send(200, r);
                    return;
                }
                if (c.is("POST", "/stub/lock_users")) {
                    DeviceHandler.usersReported(c, store);
                    return;
                }
                // A token sent must be one issued at sign-in and not yet signed out.
                String token = c.str("user_token");
                if (token != null && c.user() == null) {
                    c.fail(401, "token expired");
                    return;
                }
                if (ex.getRequestHeaders().containsKey("Authorization") && c.bearer() == null) {
                    c.error(401, "unauthorized");
                    return;
                }
                for (Handler h : handlers) {
                    if (h.handle(c)) {
                        return;
                    }
                }
            }
            c.error(404, "no such path: " + c.method + " " + c.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * The maker's back office, which the app never calls: products, categories, firmware and app
     * versions, devices as they announce themselves (id, product_id, dev_sn, ...), the records
     * devices make (unlock_records, lock_user_privileges, visitor_records, each with its device_id),
     * the support staff's replies to feedback (feedback_replies), the files it publishes (app
     * packages: {"path": "/upload/...", "data": base64}), and the notices it pushes (push_messages:
     * user_id, home_id or device_id, and the message), which the push link takes on at once.
     */
    private void seed(Call c) throws IOException {
        for (Map.Entry<String, JsonElement> e : c.body().entrySet()) {
            if (e.getKey().equals("files")) {
                for (JsonElement f : e.getValue().getAsJsonArray()) {
                    store.doc("files").add(Call.str(f.getAsJsonObject(), "path"), f.getAsJsonObject().get("data"));
                }
            } else if (e.getKey().equals("devices")) {
                for (JsonElement d : e.getValue().getAsJsonArray()) {
                    Store.merge(store.device(Call.str(d.getAsJsonObject(), "id")), d.getAsJsonObject());
                }
            } else if (e.getKey().equals("feedback_replies")) {
                // The support staff's answer to a user's feedback (feedback_id: the user's id),
                // listed after what the user sent before it.
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    JsonObject reply = r.getAsJsonObject().deepCopy();
                    reply.addProperty("message_id", store.id());
                    reply.addProperty("type", "reply");
                    reply.addProperty("ctime", Store.now());
                    store.list("feedback:" + Call.str(reply, "feedback_id")).add(reply);
                }
            } else {
                JsonArray held = store.seeded(e.getKey());
                held.addAll(e.getValue().getAsJsonArray());
                store.seed.add(e.getKey(), held);
            }
        }
        gpb.deliverSeeded();
        c.ok();
    }

    private static SSLContext tls(String file, String pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass.toCharArray());
        }
        // The JDK's own provider: it can take over a socket whose first byte was read already
        // (a test JVM may put another TLS provider first).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void accept(SSLContext tls) {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                try {
                    pool.execute(() -> route(s, tls));
                } catch (RejectedExecutionException stopped) {
                    // stop() shut the pool after this connection came in: it is closed unanswered and
                    // the thread ends quietly (uncaught, this would reach the default handler, which
                    // is the app's crash handler while the next test's app is being created).
                    s.close();
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** 0x16 opens a TLS handshake: decrypt it here; anything else is plain HTTP. */
    private void route(Socket s, SSLContext tls) {
        try {
            int first = s.getInputStream().read();
            if (first < 0) {
                s.close();
                return;
            }
            byte[] head = {(byte) first};
            Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            if (first == 0x16) {
                Socket ssl = tls.getSocketFactory().createSocket(s, new ByteArrayInputStream(head), true);
                pipe(ssl, inner, null);
            } else {
                pipe(s, inner, head);
            }
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void pipe(Socket outer, Socket inner, byte[] head) throws IOException {
        pool.execute(() -> copy(inner, outer, null));
        copy(outer, inner, head);
    }

    private static void copy(Socket from, Socket to, byte[] head) {
        try (InputStream in = from.getInputStream()) {
            OutputStream out = to.getOutputStream();
            if (head != null) {
                out.write(head);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
