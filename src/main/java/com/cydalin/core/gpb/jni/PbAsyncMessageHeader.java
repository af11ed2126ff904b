/*
 * Plain holder for an asynchronous message header. Its public fields are exchanged with native
 * code, and its only logic is the native setup when the class loads plus a readable toString for
 * logging.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * Header of an asynchronous (passthrough) message. Filled and read by the native GpbCodec library.
 */
public class PbAsyncMessageHeader {
    public long id;
    public int type;
    public String service_name;
    public String from;
    public int from_type;
    public String to;
    public int to_type;
    public boolean offline;
    public int content_type;
    public String session_id;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            // The UnsatisfiedLinkError is logged instead of thrown, so the class still loads and
            // its fields stay usable from Java.
            SpLogger.logError(e.getMessage());
        }
    }

    static native int nativeInit();

    @Override
    public String toString() {
        return "PbAsyncMessageHeader [" + "id=" + id + ", type=" + type + ", service_name=" + service_name + ", from=" + from + ", from_type=" + from_type + ", to=" + to + ", to_type=" + to_type + ", offline=" + offline + ", content_type=" + content_type + ", session_id=" + session_id + "]";
    }
}
