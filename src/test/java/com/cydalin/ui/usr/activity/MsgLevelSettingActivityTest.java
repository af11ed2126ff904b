/*
 * Runs the level settings screen against a loopback HttpServer. The server records each
 * set_extend_info request body and fails those saves while setFails is set. It answers every other
 * path with level 2 and SMS 2. Before each test the API host is pointed at the server; after it,
 * pending requests are cancelled and the host is restored. The tests cover the loaded state and
 * its icons, a save carrying both fields, rollback after a failed save, and the local toggle
 * rules.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.core.cloudapi.MaaApiConfig;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.spotmau.R;
import com.cydalin.ui.TestPhoneApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MsgLevelSettingActivityTest {

    /**
     * Created fresh before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * The host in use before the test, put back in stopServer.
     */
    private String apiHost;
    /**
     * Written by the server's handler thread and read by the test thread while it polls, hence a
     * concurrent list.
     */
    private final List<String> setBodies = new CopyOnWriteArrayList<String>();
    /**
     * Flipped by the test thread and read by the handler thread, so it is volatile.
     */
    private volatile boolean setFails;

    /** A local stand-in for the user service: the stored level is 2 (urgent) with SMS off (2). */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context on "/" handles every path; the branch below tells saves from loads.
        server.createContext("/", exchange -> {
            String reply;
            if (exchange.getRequestURI().getPath().contains("set_extend_info")) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                try (InputStream body = exchange.getRequestBody()) {
                    // The whole body is read before replying, so it is recorded even if the client
                    // closes afterwards.
                    body.transferTo(in);
                }
                setBodies.add(in.toString(StandardCharsets.UTF_8));
                // The HTTP status stays 200 either way; a failed save is signalled only by status
                // 500 in the JSON body.
                reply = setFails ? "{\"status\":500,\"msg\":\"busy\",\"result\":null}"
                        : "{\"status\":200,\"msg\":\"ok\",\"result\":null}";
            } else {
                // Any non-save request, such as the load on screen start, gets level 2 and SMS 2.
                reply = "{\"status\":200,\"msg\":\"ok\",\"result\":{\"msg_alert_level\":2,\"is_receive_sms\":2}}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact length must be sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        apiHost = MaaApiConfig.mApiHost;
        // Only host and port are replaced, using the port the server was actually given.
        MaaApiConfig.mApiHost = "localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Replies still on the way would reach this test's screen in the next test: drop them.
        CloudAPI.cancelRequests("getUserExtendsInfo");
        // Cancelled before the host is restored and the server stopped, so no late reply lands in
        // a following test.
        CloudAPI.cancelRequests("setUserExtendsInfo");
        MaaApiConfig.mApiHost = apiHost;
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }


    @Test
    public void loadsTheStoredLevelAndSavesBothFieldsOnAClick() throws Exception {
        MsgLevelSettingActivity activity = Robolectric.buildActivity(MsgLevelSettingActivity.class).setup().get();
        // The result of this wait is not asserted; the checks below fail instead if the load never
        // arrived.
        CloudSession.idleUntil(() -> activity.userExtendInfo.msg_alert_level == 2);

        assertEquals(2, activity.userExtendInfo.is_receive_sms);
        ImageView urgentIcon = activity.findViewById(R.id.way_fire_img);
        assertEquals(R.drawable.ic_seleted, shadowOf(urgentIcon.getDrawable()).getCreatedFromResId());
        ImageView smsIcon = activity.findViewById(R.id.way_sms_img);
        // SMS 2 means off, which shows the disabled drawable.
        assertEquals(R.drawable.btn_disable, shadowOf(smsIcon.getDrawable()).getCreatedFromResId());

        // Turning SMS back on sends the current level with it.
        activity.findViewById(R.id.way_sms).performClick();
        // Waits until the handler has recorded the save body.
        CloudSession.idleUntil(() -> !setBodies.isEmpty());
        // The raw body is the failure message, so a mismatch shows what was sent.
        assertTrue(setBodies.get(0), setBodies.get(0).contains("\"is_receive_sms\":1"));
        assertTrue(setBodies.get(0), setBodies.get(0).contains("\"msg_alert_level\":2"));
    }

    @Test
    public void aFailedSaveIsNotSentAgainWithTheNextChange() throws Exception {
        MsgLevelSettingActivity activity = Robolectric.buildActivity(MsgLevelSettingActivity.class).setup().get();
        CloudSession.idleUntil(() -> activity.userExtendInfo.msg_alert_level == 2);

        // Turning SMS on fails: the stored choice stays off.
        setFails = true;
        activity.findViewById(R.id.way_sms).performClick();
        // Waits for the failed request to be recorded and for the screen to roll SMS back to 2.
        CloudSession.idleUntil(() -> setBodies.size() == 1 && activity.userExtendInfo.is_receive_sms == 2);

        // Choosing all messages then sends SMS still off.
        setFails = false;
        activity.findViewById(R.id.way_all).performClick();
        CloudSession.idleUntil(() -> setBodies.size() == 2);
        // The second save carries SMS off again, not the on value that failed.
        assertTrue(setBodies.get(1), setBodies.get(1).contains("\"is_receive_sms\":2"));
        // way_all sets level 10 in the same save.
        assertTrue(setBodies.get(1), setBodies.get(1).contains("\"msg_alert_level\":10"));
    }

    @Test
    public void smsRowTogglesReceivingAndLevelRowsSetTheLevel() {
        // No wait for the load here, so the clicks work from the screen's unset starting values.
        MsgLevelSettingActivity activity = Robolectric.buildActivity(MsgLevelSettingActivity.class).setup().get();

        // An unset 0 turns on (1), a second click turns it off (2).
        activity.findViewById(R.id.way_sms).performClick();
        assertEquals(1, activity.userExtendInfo.is_receive_sms);
        activity.findViewById(R.id.way_sms).performClick();
        assertEquals(2, activity.userExtendInfo.is_receive_sms);

        activity.findViewById(R.id.way_all).performClick();
        assertEquals(10, activity.userExtendInfo.msg_alert_level);

        // Called directly, because the clicks above are checked only through the fields.
        activity.refreshViews();
        ImageView smsIcon = activity.findViewById(R.id.way_sms_img);
        // After the second click SMS is 2, shown with the disabled drawable.
        assertEquals(R.drawable.btn_disable, shadowOf(smsIcon.getDrawable()).getCreatedFromResId());
        ImageView allIcon = activity.findViewById(R.id.way_all_img);
        assertEquals(R.drawable.ic_seleted, shadowOf(allIcon.getDrawable()).getCreatedFromResId());
    }
}
