/*
 * Runnable that sends cashier statistics with StatisticUploader. It first retries a record saved
 * in preferences and removes it once upload returns non-null. It then uploads the string it was
 * built with. That string is saved under the same key when upload returns null or throws
 * IOException. Any other throwable is swallowed, so run never propagates an exception.
 */
package com.alipay.sdk.app.m;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.util.PrefsUtil;

import java.io.IOException;

import payment.sdk.net.stat.upload.StatisticUploader;

final class b_2 implements Runnable {
    final Context a;
    final String b;

    b_2(Context context, String data) {
        this.a = context;
        this.b = data;
    }

    @Override
    public final void run() {
        StatisticUploader uploader = new StatisticUploader();
        // 先发送之前保存的记录，成功后清除
        try {
            String record = PrefsUtil.get(this.a, "alipay_cashier_statistic_record", null);
            // An empty or missing stored record skips the retry entirely.
            if (!TextUtils.isEmpty(record)) {
                // The record is removed only when upload returns non-null.
                if (uploader.upload(this.a, record) != null) {
                    PrefsUtil.remove(this.a, "alipay_cashier_statistic_record");
                }
            }
        } catch (Throwable e) {
        }
        // 发送失败时保存当前记录
        try {
            if (!TextUtils.isEmpty(this.b)) {
                // A null result counts as a failed send, so the string is kept for the next run to
                // retry.
                if (uploader.upload(this.a, this.b) == null) {
                    PrefsUtil.put(this.a, "alipay_cashier_statistic_record", this.b);
                }
            }
        } catch (IOException e) {
            // Only IOException keeps the data; any other throwable from the upload drops this
            // string.
            PrefsUtil.put(this.a, "alipay_cashier_statistic_record", this.b);
        } catch (Throwable e) {
        }
    }
}
