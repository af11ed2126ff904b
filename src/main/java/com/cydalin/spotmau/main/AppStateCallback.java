package com.cydalin.spotmau.main;

import android.app.Activity;

/**
 * AppStateListener whose subclasses override only the transitions they care about.
 */
public abstract class AppStateCallback implements AppStateListener {

    @Override
    public void onAppBecomingActive(Activity activity) {
    }

    @Override
    public void onAppBecomingInactive(Activity activity) {
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
    }

    @Override
    public void onAppBecomingBackground(Activity activity) {
    }
}
