/*
 * Plays an anim resource on a view, replacing any animation already running on it; null views are
 * ignored.
 */
package com.cydalin.common.view;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Starts and stops a view animation given as an anim resource.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static void startAnimation(View view, int animRes) {
        if (view == null) {
            return;
        }
        // Clearing first means a second start restarts the animation rather than stacking on the
        // old one.
        view.clearAnimation();
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
    }

    public static void stopAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
