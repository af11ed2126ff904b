/*
 * Registers a PhoneStateListener for call-state changes and calls the stored listener each time
 * the state becomes ringing; other states are ignored. startWatcher and stopWatcher form a pair,
 * and the watching flag makes repeated starts or stops do nothing. The listener can be set or
 * replaced at any time, because the field is read only when a ring arrives.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tells its listener when a phone call comes in (the phone starts ringing) while it watches.
 */
@SuppressWarnings("deprecation")
public class PhoneWatcher {
    private final TelephonyManager telephony;
    private OnCommingCallListener listener;
    private final PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // With no listener set, a ring is simply dropped.
            if (state == TelephonyManager.CALL_STATE_RINGING && listener != null) {
                listener.onCommingCall();
            }
        }
    };
    private boolean watching;

    public PhoneWatcher(Context context) {
        telephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setOnCommingCallListener(OnCommingCallListener listener) {
        this.listener = listener;
    }

    public void startWatcher() {
        if (telephony != null && !watching) {
            try {
                telephony.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
                // The flag is set only after listen succeeds. If listen throws SecurityException,
                // the flag stays false and a later startWatcher can try again.
                watching = true;
            } catch (SecurityException e) {
                Logger.w("PhoneWatcher", "cannot watch calls: " + e);
            }
        }
    }

    public void stopWatcher() {
        if (telephony != null && watching) {
            // LISTEN_NONE removes the listener from the telephony service.
            telephony.listen(stateListener, PhoneStateListener.LISTEN_NONE);
            watching = false;
        }
    }

    public interface OnCommingCallListener {
        void onCommingCall();
    }
}
