/*
 * Stand-in for the iFlytek AIUI voice SDK (com.iflytek.aiui, not served by any registry). The
 * AIUI voice service is not available through the stand-in: an agent answers every message
 * with an EVENT_ERROR event (ERROR_NOT_AVAILABLE) on a worker thread, and nothing after
 * destroy().
 */
package com.iflytek.aiui;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIUIAgent {
    public static final int ERROR_NOT_AVAILABLE = 10106;

    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private volatile AIUIListener listener;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String config, AIUIListener listener) {
        return new AIUIAgent(listener);
    }

    public void sendMessage(final AIUIMessage message) {
        if (listener == null) {
            return;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                AIUIListener l = listener;
                if (l != null) {
                    l.onEvent(new AIUIEvent(AIUIEvent.EVENT_ERROR, ERROR_NOT_AVAILABLE, 0,
                            "AIUI service not available (message " + message.msgType + ")", null));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        events.shutdown();
    }
}
