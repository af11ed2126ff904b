// Test support for the device stand-in (not part of its answers): starts DeviceStub on 127.0.0.1 as
// the devices the cloud stand-in of the test knows, and points the app's device search at it through
// FlavorConfig (flavor.deviceFindHost), as a run would with -Dflavor.deviceFindHost=127.0.0.1:<port>.
// It must start before the cloud stand-in's rule, which makes the app's settings:
// RuleChain.outerRule(devices).around(cloud).
package devicestub;

import cloudstub.CloudStubRule;

import org.junit.rules.ExternalResource;

import java.net.BindException;

public final class DeviceStubRule extends ExternalResource {
    private final CloudStubRule cloud;
    private DeviceStub stub;

    public DeviceStubRule(CloudStubRule cloud) {
        this.cloud = cloud;
    }

    @Override
    protected void before() throws Throwable {
        // The first free port from the devices' own 8090 (V1 devices give theirs as a short, and
        // the app's own CoAP server takes 9090).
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
    }

    @Override
    protected void after() {
        stub.stop();
        System.clearProperty("flavor.deviceFindHost");
    }

    public DeviceStub stub() {
        return stub;
    }
}
