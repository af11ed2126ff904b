/*
 * Static helpers that start an animation resource on a view, using the view's own context. One
 * variant forces a linear interpolator and another clears the view's animation. A null view or a
 * resource ID of zero or less is ignored.
 */
package com.cydalin.common.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class AnimUtils {

	public static void startAnimWithLinearInterpolator(View iv, int anim) {
		if (iv == null || anim <= 0)
			return;
		Animation animLoading = AnimationUtils.loadAnimation(iv.getContext(), anim);
		LinearInterpolator lin = new LinearInterpolator();
		animLoading.setInterpolator(lin);
		iv.startAnimation(animLoading);
	}

	public static void startAnim(View iv, int anim) {
		if (iv == null || anim <= 0)
			return;
		Animation animLoading = AnimationUtils.loadAnimation(iv.getContext(), anim);
		iv.startAnimation(animLoading);
	}

	public static void clearAnim(View v) {
		if (v == null)
			return;
		v.clearAnimation();
	}

}
