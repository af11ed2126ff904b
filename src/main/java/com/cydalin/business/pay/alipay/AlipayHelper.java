/*
 * Runs an Alipay payment for a prepared order string and reports success or failure on the main
 * thread. payWithAlipay checks its inputs and runs PayTask.payV2 on a new background thread.
 * postSuccess and postFailure then hand the outcome back through a main-looper Handler.
 */
package com.cydalin.business.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.core.R;

import java.util.Map;

public class AlipayHelper {
    /**
     * Bound to the main looper, so callbacks posted from the payment thread run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * callback is dereferenced without a check; payWithAlipay has already rejected a null callback
     * before any thread starts.
     */
    private static void postFailure(final ResultCallback<Boolean> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 with false is the failure signal used for every failure path in this class.
                callback.onResultCallback(-1, false);
            }
        });
    }

    private static void postSuccess(final ResultCallback<Boolean> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResultCallback(200, true);
            }
        });
    }

    public static void payWithAlipay(final Activity activity, final String orderInfo, final ResultCallback<Boolean> callback) {
        // Bad input shows a toast and fails with -1 synchronously on the calling thread, unlike
        // the posted results below.
        if (activity == null || TextUtils.isEmpty(orderInfo) || callback == null) {
            ToastUtil.showShort(ApplicationHelper.getInstance().getApplication(), R.string.pay_input_param_error);
            if (callback != null) {
                callback.onResultCallback(-1, false);
            }
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    SpLogger.logVerbose("AliPay", result.toString());

                    // Only the status string decides the outcome. Any exception from the SDK call
                    // or from parsing its result is reported as a failure too.
                    AlipayResult payResult = new AlipayResult(result);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        postSuccess(callback);
                    } else {
                        postFailure(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(callback);
                }
            }
        };

        new Thread(payRunnable).start();
    }
}
