package com.cydalin.spotmau.main;

import android.app.Activity;

/**
 * App-level transitions reported by ActivityTracker: active and inactive follow the first created
 * and the last destroyed activity, foreground and background follow the started count.
 */
public interface AppStateListener {

    void onAppBecomingActive(Activity activity);

    void onAppBecomingInactive(Activity activity);

    void onAppBecomingForeground(Activity activity);

    void onAppBecomingBackground(Activity activity);
}
