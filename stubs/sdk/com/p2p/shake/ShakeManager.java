/*
 * Stand-in for the door-bell SDK's LAN search (com.p2p.shake, not served by any registry). A
 * search runs for the set time and then sends MSG_SEARCH_FINISHED to the handler; no device
 * answers the stand-in, so no MSG_DEVICE_FOUND is ever sent.
 */
package com.p2p.shake;

import android.os.Handler;

public class ShakeManager {
    /** Sent when the search time is over. */
    public static final int MSG_SEARCH_FINISHED = 17;
    /** Sent for each device found, with "id", "flag" and "address" in its data. */
    public static final int MSG_DEVICE_FOUND = 18;

    private static final ShakeManager INSTANCE = new ShakeManager();
    private long searchTime = 10000;
    private Handler handler;
    private boolean shaking;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            synchronized (ShakeManager.this) {
                if (!shaking) {
                    return;
                }
                shaking = false;
            }
            Handler h = handler;
            if (h != null) {
                h.sendEmptyMessage(MSG_SEARCH_FINISHED);
            }
        }
    };

    public static ShakeManager getInstance() {
        return INSTANCE;
    }

    public void setSearchTime(long millis) {
        this.searchTime = millis;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized boolean isShaking() {
        return shaking;
    }

    /** Starts a search unless one is running. */
    public synchronized boolean shaking() {
        if (shaking || handler == null) {
            return false;
        }
        shaking = true;
        handler.postDelayed(finish, searchTime);
        return true;
    }

    public synchronized void stopShaking() {
        shaking = false;
        if (handler != null) {
            handler.removeCallbacks(finish);
        }
    }
}
