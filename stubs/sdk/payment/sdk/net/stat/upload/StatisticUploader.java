/*
 * Stand-in for the Alipay SDK's statistics uploader (payment.sdk.net.stat.upload, not served by
 * Maven Central). The statistics service is not reachable through the stand-in: every upload
 * fails with an IOException, so callers keep the record for later.
 */
package payment.sdk.net.stat.upload;

import android.content.Context;

import java.io.IOException;

public class StatisticUploader {
    /** Returns the service's answer; the service is not reachable, so this always throws. */
    public String upload(Context context, String record) throws IOException {
        throw new IOException("statistics service not available");
    }
}
