/*
 * Tracks per-key request timeouts on an Android Handler. scheduleTimeout posts a delayed message
 * of what 1 carrying the key and records the key; cancelTimeout withdraws it. When the message
 * fires, the request state stored in CtrlsCb under that key is either resent through the manager
 * or expired with an error callback and removed. Message what 2 stops the manager's login thread
 * if login has not completed. The manager is held through a weak reference.
 */
package com.cydalin.spotmau.communication.gpb.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.CtrlsCb;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResendHandler extends Handler {
    public static final String TAG = "gpb$" + ResendHandler.class.getSimpleName();

    private WeakReference<GpbLibManager> clientRef;

    /**
     * Keys with a timeout still posted. The stored instance is the same object placed in the
     * message, which lets cancelTimeout remove the matching message.
     */
    private List<Object> pendingKeys = new ArrayList<>();

    public ResendHandler(GpbLibManager client) {
        clientRef = new WeakReference<GpbLibManager>(client);
    }

    private void resendOrExpire(String key) {
        RequestState state = CtrlsCb.getInstance().get(key);
        if (state == null)
            return;

        if(isRetryable(state)) {
            // Incremented before the resend so the limit in isRetryable counts this attempt too.
            state.getAttempts().addAndGet(1);
            try {
                SpLogger.logDebug(TAG, "cache is timeout and retry key="+key+",retryTimes=" + state.getAttempts().get());
                clientRef.get().sendMsgResponse(state.getData(), state.getRequest(), null);
            }catch(Exception e) {
                SpLogger.logError(TAG, "resend message error=" + e.toString());

                if (state.getCallback() != null) {
                    // A failed resend is reported with code 1000, but the state stays in CtrlsCb.
                    state.getCallback().onResult(null, 1000, "clear cache timeout!");
                }
            }
        }else {
            SpLogger.logError(TAG, "cache is timeout!!!");

            if(state.getCallback() != null) {
                state.getCallback().onResult(null, 1000, "clear cache timeout!");
            }

            // Expired state is dropped so later lookups of this key return null and do nothing.
            CtrlsCb.getInstance().remove(key);
        }
    }

    public void scheduleTimeout(String key, long delay) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = key;
        sendMessageDelayed(msg, delay);

        pendingKeys.add(key);
    }
    

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 1: { // 设备操作超时
                    for (int i = 0; i < pendingKeys.size(); i++) {
                        // Compares by identity against the posted object and removes only the
                        // first match, so a key scheduled twice keeps one entry.
                        if (pendingKeys.get(i) == msg.obj) {
                            pendingKeys.remove(i);
                            break;
                        }
                    }
                    String key = msg.obj == null ? null : msg.obj.toString();
                    if (!TextUtils.isEmpty(key)) {
                        resendOrExpire(key);
                    }
                    break;
                }

                case 2: { // 登录超时
                    // 未登录则停止登录线程
                    if(!clientRef.get().isLogined()) {
                        clientRef.get().stopLoginThread();
                    }
                    break;
                }
            }
        }
    }

    public void cancelTimeout(String key) {
        int index = pendingKeys.indexOf(key);
        if (index != -1) {
            // removeMessages compares obj by identity, so the instance taken from pendingKeys (the
            // one that was posted) is passed instead of the caller's key, which indexOf only
            // matched by equals.
            removeMessages(1, pendingKeys.remove(index));
        }
    }

    public void cancelAll() {
        removeCallbacksAndMessages(null);
    }

    private boolean isRetryable(RequestState state) {
        // With getMaxRetries() of 3, attempts 0, 1 and 2 pass and trigger resends; once attempts
        // reaches 3, the next timeout goes to the expire branch.
        return state != null && state.getRequest() != null && state.getAttempts().get() < state.getRequest().getMaxRetries()
                && state.getData() != null;
    }
}
