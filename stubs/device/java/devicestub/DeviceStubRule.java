// Test support for the device stand-in (not part of its answers): starts DeviceStub on 127.0.0.1 as
// the devices the cloud stand-in of the test knows, points the app's device search at it through
// FlavorConfig (flavor.deviceFindHost), as a run would with -Dflavor.deviceFindHost=127.0.0.1:<port>,
// then runs the cloud stand-in's rule (which makes the app's settings) with the GPB stand-in's device
// commands answered by it. Use it as the rule, in place of the CloudStubRule it is given.
package devicestub;

import cloudstub.CloudStubRule;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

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

    /** What the device was sent, one "path body" a request. */
    public java.util.List<String> received(String id) {
        return stub.received(id);
    }

    public DeviceStub stub() {
        return stub;
    }
}
