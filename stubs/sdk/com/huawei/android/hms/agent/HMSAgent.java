/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served by Maven Central).
 * The HMS service is not available through the stand-in: connecting and every push request are
 * answered with RESULT_HMS_NOT_AVAILABLE on the main thread, and no token is ever delivered.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;

public final class HMSAgent {
    public static final int RESULT_HMS_NOT_AVAILABLE = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;

    private HMSAgent() {
    }

    /**
     * Stores app and returns true even for null; the real agent returns false when it cannot
     * initialise.
     */
    public static synchronized boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        if (handler == null) {
            return;
        }
        // The real agent tries to connect to HMS; here the handler always gets
        // RESULT_HMS_NOT_AVAILABLE on the main thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(RESULT_HMS_NOT_AVAILABLE);
            }
        });
    }

    public static synchronized void destroy() {
        application = null;
    }

    private interface ResultSink {
        void send(int code);
    }

    /**
     * All four push requests end here with RESULT_HMS_NOT_AVAILABLE, with their enable flags
     * ignored, and none reaches the push service.
     */
    private static void answer(final ResultSink sink) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sink.send(RESULT_HMS_NOT_AVAILABLE);
            }
        });
    }

    /** Push requests. */
    public static final class Push {
        private Push() {
        }

        public static void enableReceiveNormalMsg(boolean enable, final EnableReceiveNormalMsgHandler handler) {
            if (handler != null) {
                answer(new ResultSink() {
                    @Override
                    public void send(int code) {
                        handler.onResult(code);
                    }
                });
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable, final EnableReceiveNotifyMsgHandler handler) {
            if (handler != null) {
                answer(new ResultSink() {
                    @Override
                    public void send(int code) {
                        handler.onResult(code);
                    }
                });
            }
        }

        public static void getToken(final GetTokenHandler handler) {
            if (handler != null) {
                answer(new ResultSink() {
                    @Override
                    public void send(int code) {
                        handler.onResult(code);
                    }
                });
            }
        }

        public static void queryAgreement(final QueryAgreementHandler handler) {
            if (handler != null) {
                answer(new ResultSink() {
                    @Override
                    public void send(int code) {
                        handler.onResult(code);
                    }
                });
            }
        }
    }
}
