package com.cydalin.common.view;

import android.view.View;

/**
 * Starts and stops the loading animation of a view; same as AnimationHelper.
 */
public final class LoadingAnimator {

    private LoadingAnimator() {
    }

    public static void start(View view, int animRes) {
        AnimationHelper.startAnimation(view, animRes);
    }

    public static void startAnimation(View view, int animRes) {
        AnimationHelper.startAnimation(view, animRes);
    }

    public static void stop(View view) {
        AnimationHelper.stopAnimation(view);
    }

    public static void stopAnimation(View view) {
        AnimationHelper.stopAnimation(view);
    }
}
