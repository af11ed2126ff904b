/*
 * Runs DeviceLogActivity against a com.sun HttpServer on loopback that records each request path
 * and answers every request with the JSON held in logs. startServer points the static
 * MaaApiConfig.mApiHost at the server's port, and stopServer restores the old host. Each test puts
 * a device in DeviceCenter, opens the screen for it, and polls the main looper until the expected
 * requests and adapter groups appear. It then checks the title, the day groups and the request
 * paths, including the switch to the home's logs through the filter dialog.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cydalin.R;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.sensor.bean.DoorContact;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.core.cloudapi.MaaApiConfig;
import com.cydalin.core.hal.bean.Device;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogActivityTest {
    /**
     * Default reply: two logs of dev1 on different days, newest first, so the screen builds two
     * day groups.
     */
    private static final String LOGS = "{\"status\":200,\"msg\":\"ok\",\"result\":["
            + "{\"id\":\"l1\",\"device_id\":\"dev1\",\"action\":\"/event/open\",\"msg\":\"opened\",\"level\":1,\"ctime\":\"2026-12-14 09:05:00\"},"
            + "{\"id\":\"l2\",\"device_id\":\"dev1\",\"action\":\"/event/close\",\"msg\":\"closed\",\"level\":1,\"ctime\":\"2026-12-13 22:10:00\"}]}";

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it, while a test may replace it before
     * opening the screen.
     */
    private volatile String logs = LOGS;
    /**
     * The server thread appends each path while the test thread reads, counts and prints the list;
     * CopyOnWriteArrayList allows this without locking.
     */
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    /**
     * The host in use before the test, put back in stopServer.
     */
    private String apiHost;

    /** A local stand-in for the log service answers every request with two logs of dev1. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path falls under the root context, so any request gets the same body with status
        // 200.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = logs.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length sent is the byte count of the UTF-8 body, which sendResponseHeaders needs
            // as the exact content length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        apiHost = MaaApiConfig.mApiHost;
        // From here on the screen's requests go to "localhost:" plus the chosen port.
        MaaApiConfig.mApiHost = "localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Restored so that later tests use the original host rather than this server's port.
        MaaApiConfig.mApiHost = apiHost;
        server.stop(0);
    }

    /** Opened for one device as the voice result screen does: its name titles the logs, grouped by day. */
    @Test
    public void showsDeviceLogsGroupedByDay() throws Exception {
        Device device = new DoorContact("dev1");
        device.name = "Front door";
        DeviceCenter.getInstance().addDevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLogActivity.class)
                .putExtra("device_id", "dev1");
        DeviceLogActivity activity = Robolectric.buildActivity(DeviceLogActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 10000;
        // The loop ends once at least two requests and two day groups exist, or after 10 s; the
        // idle after it runs callbacks that arrived after the last check.
        while ((paths.size() < 2 || activity.logAdapter.getGroupCount() < 2) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Front door", ((TextView) activity.findViewById(R.id.log_filter_text)).getText().toString());
        // The first request must be the per-user device log path; the path also serves as the
        // failure message.
        assertTrue(paths.get(0), paths.get(0).contains("get_device_log_by_user"));
        assertEquals(2, activity.logAdapter.getGroupCount());
        // Group 0, child 0 is the newest log; its name comes from the device in DeviceCenter,
        // since the reply's logs carry no name field.
        FamilyDevLog newest = (FamilyDevLog) activity.logAdapter.getChild(0, 0);
        assertEquals("l1", newest.id);
        assertEquals("Front door", newest.name);
        assertEquals(View.VISIBLE, activity.logListView.getVisibility());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());
    }

    /** A log whose time does not parse stands in a group of its own; the logs after it still list. */
    @Test
    public void logWithAnUnreadableTimeDoesNotStopTheList() throws Exception {
        // The first log's ctime "unknown" cannot be read as a time; the second has a normal time.
        logs = "{\"status\":200,\"msg\":\"ok\",\"result\":["
                + "{\"id\":\"l3\",\"device_id\":\"dev3\",\"action\":\"/event/open\",\"msg\":\"opened\",\"level\":1,\"ctime\":\"unknown\"},"
                + "{\"id\":\"l4\",\"device_id\":\"dev3\",\"action\":\"/event/close\",\"msg\":\"closed\",\"level\":1,\"ctime\":\"2026-12-13 22:10:00\"}]}";
        DeviceCenter.getInstance().addDevice(new DoorContact("dev3"));
        DeviceLogActivity activity = Robolectric.buildActivity(DeviceLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceLogActivity.class).putExtra("device_id", "dev3")).setup().get();

        long end = System.currentTimeMillis() + 10000;
        while ((paths.size() < 2 || activity.logAdapter.getGroupCount() < 2) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The unreadable log forms group 0 on its own, and the dated log l4 becomes the first
        // child of group 1.
        assertEquals(2, activity.logAdapter.getGroupCount());
        assertEquals("l4", ((FamilyDevLog) activity.logAdapter.getChild(1, 0)).id);
    }

    /** Choosing "all" in the filter dialog retitles the screen and asks the home's log service. */
    @Test
    public void filterAllSwitchesToHomeLogs() throws Exception {
        DeviceLogActivity activity = Robolectric.buildActivity(DeviceLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceLogActivity.class).putExtra("device_id", "dev2")).setup().get();
        activity.findViewById(R.id.log_filter_layout).performClick();
        assertTrue(activity.filterDialog.isShowing());
        // The list is the first child of the dialog's content view, and row 0 is the "all" choice.
        ListView rows = (ListView) ((ViewGroup) activity.filterDialog.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        long end = System.currentTimeMillis() + 10000;
        // toString joins every recorded path, so the home log path is matched in any request made
        // so far.
        while (!paths.toString().contains("home/get_device_log") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.filter_all), ((TextView) activity.findViewById(R.id.log_filter_text)).getText().toString());
        assertTrue(paths.toString(), paths.toString().contains("home/get_device_log"));
    }
}
