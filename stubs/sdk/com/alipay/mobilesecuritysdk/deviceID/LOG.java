/*
 * Stand-in for a helper of the Alipay security SDK (com.alipay.mobilesecuritysdk, not served by
 * Maven Central): the stack trace of an exception as text.
 */
package com.alipay.mobilesecuritysdk.deviceID;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LOG {
    private LOG() {
    }

    public static String getStackString(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
