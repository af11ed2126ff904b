// Test support for the tests of the app's cloud clients (not part of the stand-in's answers):
// starts the stand-in on a free port with TLS, makes the test JVM trust its key, and points the
// app's host settings at it through FlavorConfig (flavor.server), as a run would with
// -Dflavor.server=127.0.0.1:<port>, and the push-link settings (flavor.talk1Host, talk2Host,
// serverPort) at the GPB stand-in started with it. No client is given an address of its own. The older
// handler-code client (core.net.CloudAPI) reads its host from MaaApiConfig.mApiHost, which the
// app start (ApplicationHelper.onAppCreated) sets from the config's api host, as done here.
package cloudstub;

import android.os.Looper;

import app.net.http.HttpHelper;
import app.service.flavor.FlavorConfig;

import com.cydalin.core.cloudapi.MaaApiConfig;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.ServerConfig;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gpbstub.GpbStubServer;

import net.jalvovia.logging.HttpLogger;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class CloudStubRule extends ExternalResource {
    private static final String PASS = "changeit";
    private static File keystore;
    private CloudStubServer server;
    private String apiHost;

    @Override
    protected void before() throws Throwable {
        System.setProperty("cloudstub.keystore", keystore().getPath());
        try {
            server = CloudStubServer.start(0);
        } finally {
            System.clearProperty("cloudstub.keystore");
        }
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SpLogger.init(RuntimeEnvironment.getApplication());
        System.setProperty("flavor.server", server.hostPort());
        System.setProperty("flavor.talk1Host", "127.0.0.1");
        System.setProperty("flavor.talk2Host", "127.0.0.1");
        System.setProperty("flavor.serverPort", String.valueOf(server.gpb().port()));
        try {
            App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        } finally {
            for (String key : new String[]{"server", "talk1Host", "talk2Host", "serverPort"}) {
                System.clearProperty("flavor." + key);
            }
        }
        HttpHelper.init(App.getInstance().getConfig(), new HttpLogger());
        // The app copies the push link's hosts and port at its start (CoreDevComponent.attachContext),
        // which runs once in a test JVM (App.isInitialized stays set): copied here as it does.
        AppConfig config = App.getInstance().getConfig();
        ServerConfig.getInstance().setAccount(config.getTalk1Host());
        ServerConfig.getInstance().setHost(config.getTalk2Host());
        ServerConfig.getInstance().setPort(config.getServerPort());
        apiHost = MaaApiConfig.mApiHost;
        MaaApiConfig.mApiHost = App.getInstance().getConfig().getApiHost();
    }

    @Override
    protected void after() {
        server.stop();
        MaaApiConfig.mApiHost = apiHost;
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        HttpHelper.setUserId(null);
        HttpHelper.setAuthToken(null);
    }

    /**
     * A self-signed key for 127.0.0.1, made once per test JVM with the JDK's keytool; its subject
     * names the maker's domain, which the push link's certificate check asks for.
     */
    private static synchronized File keystore() throws Exception {
        if (keystore == null) {
            File dir = Files.createTempDirectory("cloudstub").toFile();
            File file = new File(dir, "cloudstub.p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-alias", "cloudstub", "-dname", "CN=127.0.0.1, O=smarthome.example", "-ext", "san=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASS, "-keypass", PASS).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            keystore = file;
        }
        return keystore;
    }

    /** The GPB push-link stand-in started with it (the device stand-in answers its device commands). */
    public GpbStubServer gpb() {
        return server.gpb();
    }

    /** The stand-in's base URL (the device stand-in reads the seeded devices there). */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** The verification code the stand-in printed for the account (what the user reads in the SMS). */
    public String code(String account) {
        synchronized (server.store()) {
            for (JsonObject c : server.store().captchas.values()) {
                if (account.equals(Call.str(c, "account"))) {
                    return Call.str(c, "code");
                }
            }
        }
        return null;
    }

    /** The zipped log files the app uploaded (LogApi.uploadAppLog), in the order they came. */
    public List<byte[]> appLogs() {
        List<byte[]> logs = new ArrayList<>();
        synchronized (server.store()) {
            for (JsonObject log : server.store().list("app_logs")) {
                if (log.has("data")) {
                    logs.add(Base64.getDecoder().decode(Call.str(log, "data")));
                }
            }
        }
        return logs;
    }

    /** The maker's back office: products, versions, devices as they announce themselves and the records they make. */
    public JsonObject seed(String json) throws Exception {
        return post("/stub/seed", json);
    }

    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Catches one answer of an app client; await() runs the main looper until it came. */
    public static final class Reply<T> implements ResultCallback<T> {
        private volatile boolean done;
        public volatile int code;
        public volatile T data;

        @Override
        public void onResultCallback(int code, T data) {
            this.code = code;
            this.data = data;
            done = true;
        }

        public Reply<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (!done) {
                throw new AssertionError("no answer from the client");
            }
            return this;
        }
    }
}
