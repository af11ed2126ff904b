package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * The signed-in user as the push server returns it at login. Filled and read by the native GpbCodec library.
 */
public class PbUserInfo {
    public long id;
    public String phone;
    public String nick_name;
    public String avatar;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }

    static native int nativeInit();

    @Override
    public String toString() {
        return "PbUserInfo [" + "id=" + id + ", phone=" + phone + ", nick_name=" + nick_name + ", avatar=" + avatar + "]";
    }
}
