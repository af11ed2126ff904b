/*
 * Creates a main-looper Handler on the first getMainHandler call and returns that same instance on
 * every later call.
 */
package com.cydalin.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handle提供者
 */
public class MainHandlerProvider {
    private Handler mainHandler;

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
