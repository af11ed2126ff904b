/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app, not served by Maven Central). No payment can
 * be made through it: payV2 answers "not paid" (resultStatus 4000). Only a test's own call to
 * setNextResultForTest makes the next payV2 answer another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_NOT_PAID = "4000";
    private static String nextStatusForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 returns. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextStatusForTest = resultStatus;
    }

    /** The result map: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatusForTest != null ? nextStatusForTest : STATUS_NOT_PAID;
            nextStatusForTest = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_NOT_PAID.equals(status) ? "Alipay not available: order not paid" : "");
        return result;
    }
}
