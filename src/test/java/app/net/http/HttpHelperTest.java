/*
 * Starts a local HttpServer that records the raw query, method, lower-cased headers and body of
 * the last request, and answers with replyCode and replyBody. Retrofit services from
 * ServiceFactory then call it. The signed and token services are checked for the query parameters,
 * signature and headers that HttpHelper adds. They are also checked for how a 401 reaches the
 * unauthorized listener, whether it arrives as the HTTP status or inside the JSON envelope. Two
 * tests call resolveErrorCode directly on HTTP, transport and parse failures.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.main.App;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpServer;

import net.jalvovia.logging.HttpLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.http.model.RequestConfig;
import app.service.flavor.FlavorConfig;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Drives HttpHelper's interceptors against a small HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * The server's root context answers every path the same way; the v4 POST carries a JSON body
     * and the v5 GET carries none.
     */
    interface EchoApi {
        @POST("v4/echo")
        Call<ResponseBody> post(@Body Map<String, String> body);

        @GET("v5/echo")
        Call<ResponseBody> get();
    }

    private HttpServer server;
    /**
     * Volatile because the server handler writes these fields on its own thread, and the test
     * thread reads them after execute returns.
     */
    private volatile String query;
    private volatile String body;
    private volatile String method;
    private volatile Map<String, String> headers = new HashMap<>();
    private volatile int replyCode = 200;
    private volatile String replyBody = "{}";
    /**
     * Starts at zero in every test, because JUnit builds a new test instance for each method.
     */
    private final AtomicInteger unauthorized = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        SpLogger.init(RuntimeEnvironment.getApplication());
        // These are read when the FlavorConfig argument is constructed inside the try. They become
        // the app_id and the signing seed checked in the first test. The finally block clears them
        // even if initialisation throws.
        System.setProperty("flavor.logServer", "app-7");
        System.setProperty("flavor.authServer", "seed-9");
        try {
            App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        } finally {
            System.clearProperty("flavor.logServer");
            System.clearProperty("flavor.authServer");
        }
        HttpHelper.init(App.getInstance().getConfig(), new HttpLogger());
        HttpHelper.setUnauthorizedListener(new TokenExpiredListener() {
            @Override
            public void onUnauthorized() {
                unauthorized.incrementAndGet();
            }
        });

        // Port 0 lets the system pick a free port; local() reads the chosen port back for the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            method = exchange.getRequestMethod();
            Map<String, String> h = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                // Header names are lower-cased so the lookups do not depend on the client's
                // capitalisation.
                h.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            headers = h;
            body = readAll(exchange.getRequestBody());
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            // The exact reply length is declared before the body is written.
            exchange.sendResponseHeaders(replyCode, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Removing the listener keeps this instance's counter from being called by later tests.
        HttpHelper.setUnauthorizedListener(null);
    }

    private RequestConfig.Builder local() {
        // The base URL points at the port the server bound in setUp.
        return new RequestConfig.Builder().baseUrl("localhost:" + server.getAddress().getPort() + "/");
    }

    @Test
    public void signedRequestCarriesCommonParamsAndSignatureOfBody() throws Exception {
        HttpHelper.setUserId("42");
        // The server answers 200 but its envelope says 401: the token has expired.
        replyBody = "{\"status\":401,\"msg\":\"token expired\",\"result\":null}";
        // apiVersion 2.0 is expected back as ver, and it is also part of the signed string.
        EchoApi api = ServiceFactory.createSignedService(EchoApi.class, local().apiVersion("2.0").build());

        Response<ResponseBody> response = api.post(Collections.singletonMap("a", "b")).execute();

        assertEquals(200, response.code());
        assertEquals("{\"a\":\"b\"}", body);
        Map<String, String> params = params(query);
        assertEquals("app-7", params.get("app_id"));
        assertEquals("2.0", params.get("ver"));
        assertEquals("42", params.get("_uid"));
        // vc is the MD5 of app id, seed, version and body text joined in that order, here app-7,
        // seed-9, 2.0 and {"a":"b"}.
        assertEquals(Md5Util.getStringMd5("app-7" + "seed-9" + "2.0" + "{\"a\":\"b\"}"), params.get("vc"));
        assertEquals(App.getInstance().getConfig().getUserAgent(), headers.get("user-agent"));
        // The listener fired once even though the HTTP code was 200, so the envelope's status is
        // inspected as well.
        assertEquals(1, unauthorized.get());
    }

    @Test
    public void signedGetRequestStaysAGetWithoutBody() throws Exception {
        // Checks that signing does not turn a GET into a request with a body: both the method and
        // the empty body are asserted.
        EchoApi api = ServiceFactory.createSignedService(EchoApi.class, local().apiVersion("2.0").build());

        Response<ResponseBody> response = api.get().execute();

        assertEquals(200, response.code());
        assertEquals("GET", method);
        // readAll returns empty text when the request has no body.
        assertEquals("", body);
    }

    @Test
    public void tokenRequestSendsAuthorizationAndReportsHttp401() throws Exception {
        HttpHelper.setUserId("5");
        HttpHelper.setAuthToken("tok");
        // Here the 401 is in the HTTP status itself, the other route to the listener.
        replyCode = 401;
        EchoApi api = ServiceFactory.createTokenService(EchoApi.class, local().build());

        Response<ResponseBody> response = api.get().execute();

        assertEquals(401, response.code());
        // The header carries the token set above after a scheme word, and the user id still goes
        // into the query.
        assertEquals("Acme tok", headers.get("authorization"));
        assertEquals("5", params(query).get("_uid"));
        assertEquals(1, unauthorized.get());
    }

    @Test
    public void errorCodeComesFromErrorBodyThenFromHttpStatus() {
        retrofit2.HttpException withBody = new retrofit2.HttpException(Response.error(403,
                ResponseBody.create(MediaType.parse("application/json"), "{\"error_code\":40301,\"msg\":\"no\"}")));
        retrofit2.HttpException plain = new retrofit2.HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html>bad gateway</html>")));

        // A JSON error body's error_code takes precedence over the HTTP status, and a body that is
        // not JSON falls back to the status, 502 here.
        assertEquals(40301, HttpHelper.resolveErrorCode(withBody));
        assertEquals(502, HttpHelper.resolveErrorCode(plain));
    }

    @Test
    public void errorCodeOfTransportAndParseFailures() {
        // Transport and parse failures map to fixed codes, and an exception that is not recognised
        // gives -1.
        assertEquals(1002, HttpHelper.resolveErrorCode(new java.net.ConnectException()));
        assertEquals(1000, HttpHelper.resolveErrorCode(new java.net.SocketTimeoutException()));
        assertEquals(1007, HttpHelper.resolveErrorCode(new JsonParseException("x")));
        assertEquals(-1, HttpHelper.resolveErrorCode(new IllegalStateException()));
    }

    private static Map<String, String> params(String rawQuery) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Fails the test when the request reached the server without a query string.
        assertTrue(rawQuery != null);
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            // Each pair is split at its first '=' and both halves are URL-decoded, so escaped
            // characters in the signature or version compare as plain text.
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reads until end of stream, where read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
