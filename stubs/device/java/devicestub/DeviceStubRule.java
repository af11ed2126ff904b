// Test support for the device stand-in (not part of its answers): starts DeviceStub on 127.0.0.1 as
// the devices the cloud stand-in of the test knows, points the app's device search at it through
// FlavorConfig (flavor.deviceFindHost), as a run would with -Dflavor.deviceFindHost=127.0.0.1:<port>,
// then runs the cloud stand-in's rule (which makes the app's settings) with the GPB stand-in's device
// commands answered by it. Use it as the rule, in place of the CloudStubRule it is given.
package devicestub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cloudstub.CloudStubRule;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.BindException;

public final class DeviceStubRule implements TestRule {
    private final CloudStubRule cloud;
    private DeviceStub stub;

    public DeviceStubRule(CloudStubRule cloud) {
        this.cloud = cloud;
    }

    @Override
    public Statement apply(Statement base, Description description) {
        Statement relayed = cloud.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                stub.linkTo(cloud.gpb());
                base.evaluate();
            }
        }, description);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The first free port from the devices' own 8090 (V1 devices give theirs as a
                // short, and the app's own CoAP server takes 9090).
                for (int port = 8090; stub == null; port++) {
                    try {
                        stub = DeviceStub.start(cloud::baseUrl, "127.0.0.1", port);
                    } catch (BindException e) {
                        if (port >= 8189) {
                            throw e;
                        }
                    }
                }
                System.setProperty("flavor.deviceFindHost", stub.address());
                try {
                    relayed.evaluate();
                } finally {
                    stub.stop();
                    System.clearProperty("flavor.deviceFindHost");
                }
            }
        };
    }

    /**
     * The phone on the devices' Wi-Fi, as the app checks it: the active network is a connected
     * Wi-Fi, which has a gateway (a device found there is kept under it).
     */
    public static void phoneOnTheWifi() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** What the device was sent, one "path body" a request. */
    public java.util.List<String> received(String id) {
        return stub.received(id);
    }

    public DeviceStub stub() {
        return stub;
    }
}
