// Stand-in for the app's native protobuf codec (the library "GpbCodec", not on this host) under
// Robolectric: the native encodeProtobuf/decodeProtobuf of each message class of
// com.cydalin.core.gpb.jni code and decode through PbWire (a shadowed class's nativeInit is a no-op
// under Robolectric). Named in src/test/resources/robolectric.properties, so the program's start and
// every test have them.
package gpbstub;

import com.cydalin.core.gpb.jni.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public final class PbShadows {

    private PbShadows() {
    }

    /** What every message's native methods do, on the message shadowed. */
    abstract static class Message {
        @RealObject
        Object real;

        byte[] encode() {
            return PbWire.encode(real.getClass(), real);
        }

        void decode(byte[] data, int offset, int length) {
            PbWire.decodeInto(real, data, offset, length);
        }
    }

    @Implements(PbAsyncMessage.class)
    public static class AsyncMessage extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbAsyncMessageHeader.class)
    public static class AsyncMessageHeader extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbAsyncResponseBody.class)
    public static class AsyncResponseBody extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbDeliverMessage.class)
    public static class DeliverMessage extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbDeliverMessageReply.class)
    public static class DeliverMessageReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbDeviceStatus.class)
    public static class DeviceStatus extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbHeartbeat.class)
    public static class Heartbeat extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbHeartbeatReply.class)
    public static class HeartbeatReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbKickOffApp.class)
    public static class KickOffApp extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbLoginNotify.class)
    public static class LoginNotify extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbLogout.class)
    public static class Logout extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbLogoutReply.class)
    public static class LogoutReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbNotifyDeviceOnline.class)
    public static class NotifyDeviceOnline extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbNotifyDeviceOnlineAck.class)
    public static class NotifyDeviceOnlineAck extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbOfflineMessageItem.class)
    public static class OfflineMessageItem extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbOfflineMessageReply.class)
    public static class OfflineMessageReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbOfflineMessageReq.class)
    public static class OfflineMessageReq extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbPushMessage.class)
    public static class PushMessage extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbPushMessageReply.class)
    public static class PushMessageReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbQueryDeviceStatus.class)
    public static class QueryDeviceStatus extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbQueryDeviceStatusReply.class)
    public static class QueryDeviceStatusReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbQueryLoginServ.class)
    public static class QueryLoginServ extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbQueryLoginServReply.class)
    public static class QueryLoginServReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbServInit.class)
    public static class ServInit extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbServInitReply.class)
    public static class ServInitReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbServLogin.class)
    public static class ServLogin extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbServLoginReply.class)
    public static class ServLoginReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbUserInfo.class)
    public static class UserInfo extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbValidSharePerm.class)
    public static class ValidSharePerm extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }

    @Implements(PbValidSharePermReply.class)
    public static class ValidSharePermReply extends Message {
        @Implementation protected byte[] encodeProtobuf() { return encode(); }
        @Implementation protected void decodeProtobuf(byte[] d, int off, int len) { decode(d, off, len); }
    }
}
