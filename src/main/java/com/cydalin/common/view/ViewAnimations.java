/*
 * Static helpers that play an animation resource on a view with a linear interpolator, or clear
 * the view's current animation. Both return on a null view, and playing also returns on a resource
 * id of 0 or less.
 */
package com.cydalin.common.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class ViewAnimations {

    public static void playAnimation(final View view, int animationResId) {
        if (view == null || animationResId <= 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animationResId);
        // Replaces any interpolator set in the resource, so the animation runs at constant speed.
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * 取消动画
     */
    public static void cancelAnimation(final View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

}
