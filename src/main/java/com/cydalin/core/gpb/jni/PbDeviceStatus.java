package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * Online state of one device in a device status query reply. Filled and read by the native GpbCodec library.
 */
public class PbDeviceStatus {
    public String device_id;
    public int device_status;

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
        return "PbDeviceStatus [" + "device_id=" + device_id + ", device_status=" + device_status + "]";
    }
}
