/*
 * Shows a hint banner while the GPB client is disconnected and hides it when the client is
 * connected. The constructor that takes attributes inflates the layout, gets the client from
 * ServiceLocator, registers this view as its message listener and queues an immediate status
 * check. Status events either report "connected" directly or schedule a delayed check. A check
 * runs as message 1001 on a main-looper handler and asks the client for isConnected. Every result
 * is posted to the main thread, where the view shows or hides the banner and tells the optional
 * DisConnectHintListener. clearListener removes both the callback and the client registration.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.service.ServiceLocator;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;

/**
 * Implements the client's message listener, so status events arrive through onMessage.
 */
public class GpbDisconnectHint extends LinearLayout implements IGpbClient.MessageListener {
    private TextView hintView;
    private IGpbClient gpbApi;
    private DisConnectHintListener listener;

    /**
     * Bound to the main looper, so delayed 1001 checks and posted UI updates run on the UI thread.
     * A 1001 message asks the client for its current state instead of relying on the last event.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                if (gpbApi != null) {
                    boolean isConnected = gpbApi.isConnected();
                    notifyConnectionState(isConnected);
                }
            }
        }
    };

    public GpbDisconnectHint(Context context) {
        super(context, null);
    }

    public GpbDisconnectHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // The first check is queued rather than run inline, so it runs on a later main-loop pass
        // after construction has finished.
        requestStatusCheck();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.view_gpb_disconnect_hint, this);
        hintView = (TextView) v.findViewById(R.id.tv_net_disconnect_hint);
        gpbApi = ServiceLocator.getGpbClient();
        registerGpbListener();
    }

    private void registerGpbListener() {
        if (gpbApi != null) {
            gpbApi.setMessageListener(this);
        }
    }

    private void unregisterGpbListener() {
        if (gpbApi != null) {
            gpbApi.removeMessageListener(this);
        }
    }

    public void setOnDisConnectHintListener(DisConnectHintListener l) {
        listener = l;
    }

    private void notifyConnectionState(final boolean isConnected) {
        // Posting keeps showHint and hideHint on the main thread whatever thread delivers the
        // event. Even when called from handleMessage, the update runs on a later loop pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLogger.logDebug("GpbDisconnectHint", "onConnectStateChanged:isConnected=" + isConnected);
                if (isConnected) {
                    hideHint();
                } else {
                    // When disconnected, the text separates "no network at all" from "network up
                    // but client not connected".
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showHint(getContext().getString(R.string.main_disconnect_hint_net_unavailable));
                    } else {
                        showHint(getContext().getString(R.string.main_disconnect_hint_xmpp_unavailable));
                    }
                }
            }
        });
    }

    private void requestStatusCheck() {
        handler.sendEmptyMessage(1001);
    }

    @Override
    public void onMessage(StatusEvent event) {
        if (event == null) {
            return;
        }

        SpLogger.logDebug("GpbDisconnectHint", "GPB event-" + event.getType() + "-" + event.getStatus());

        int type = event.getType();
        // Type 9 counts as connected unless its status is 1221, which is ignored. Any pending
        // delayed check is cancelled so it cannot later overwrite this result.
        if (type == 9) {
            if (event.getStatus() == 1221) {
                return;
            }
            if (handler.hasMessages(1001)) {
                handler.removeMessages(1001);
            }
            notifyConnectionState(true);
        } else if (type == 11) {
            if (event.getStatus() == 1215) {
                // Type 11 with status 1215 schedules a re-check in 10000 ms. An already pending
                // 1001 is kept, so repeated events do not push the check further out. Other type
                // and status pairs are ignored.
                if (!handler.hasMessages(1001)) {
                    handler.sendEmptyMessageDelayed(1001, 10 * 1000);
                }
            }
        }
    }

    /**
     * Queued 1001 messages are not removed here; they still run and can update this view
     * afterwards.
     */
    public void clearListener() {
        this.listener = null;
        unregisterGpbListener();
    }

    private void showHint(String text) {
        hintView.setText(text);
        setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onHintVisibilityChanged(true);
        }
    }

    private void hideHint() {
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onHintVisibilityChanged(false);
        }
    }

    public interface DisConnectHintListener {
        void onHintVisibilityChanged(boolean visible);
    }
}
