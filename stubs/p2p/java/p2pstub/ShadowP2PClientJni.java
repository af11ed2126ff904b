// Stand-in for the native P2P client library ("SpotmauP2PClient", not on this host) that carries the
// video stream of the V3 camera and the door bell, under Robolectric: the native methods of
// com.cydalin.core.p2p.jni.P2PClientJni. Named in src/test/resources/robolectric.properties, so the
// program's start and every test have it; the class is then instrumented, its System.loadLibrary does
// nothing, and its static initializer makes the client as on a phone. The client starts, but no camera
// is reachable through it: a connect answers at once that it timed out, and every call on a session
// answers that there is no such session. The error codes are the stand-in's own.
package p2pstub;

import com.cydalin.core.p2p.jni.P2PClientJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(P2PClientJni.class)
public class ShadowP2PClientJni {

    private static final int ERR_TIMED_OUT = -3;
    private static final int ERR_NO_SESSION = -11;

    @Implementation
    protected long nativeCreateClient() {
        return 1;
    }

    @Implementation
    protected int nativeStart(int mtu) {
        return 0;
    }

    @Implementation
    protected int nativeStop() {
        return 0;
    }

    @Implementation
    protected int nativeConnect(long handle, String host, int port, boolean isForce) {
        return ERR_TIMED_OUT;
    }

    @Implementation
    protected int nativeWriteChannelData(long handle, int channel, byte ipcident, byte[] buffer, int[] len, int timeoutMs) {
        return ERR_NO_SESSION;
    }

    @Implementation
    protected int nativeReadChannelData(long handle, int channel, byte ipcident, byte[] buffer, int[] len, int timeoutMs) {
        return ERR_NO_SESSION;
    }

    @Implementation
    protected int nativeCheckConn(long handle, int channel, int[] status, int[] p2p) {
        return ERR_NO_SESSION;
    }

    @Implementation
    protected int nativeClose(long handle, int channel) {
        return ERR_NO_SESSION;
    }

    @Implementation
    protected static void nativeSetLogFileName(String path) {
    }

    @Implementation
    protected static void nativeSetLogLevel(int level) {
    }
}
