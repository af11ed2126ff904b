/*
 * Shows a one-sided curtain by sliding a single image sideways with a 1-second translate
 * animation. When openOrientation is true, the incoming progress is inverted to 100 - progress and
 * the image slides left. The stored progress is the last finished position, in that possibly
 * inverted scale, and it is written only when the animation ends. setOffline hides the image and
 * marks the view so that the next update redraws.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class CurtainSingleView extends LinearLayout implements CurtainPositionView {
    private ImageView scrollImage;
    private ImageView background;

    /**
     * True means the curtain opens to the left. It is read from the XML attribute or set by
     * setOpenOrientation, and it affects only later updates.
     */
    private boolean openOrientation = false;
    private int progress = 0;
    /**
     * Makes the next updateCurtainStatus redraw even if the progress hasn't changed.
     */
    private boolean offline = false;

    public CurtainSingleView(Context context) {
        super(context);
        initView();
    }

    public void setOpenOrientation(boolean isLeft) {
        openOrientation = isLeft;
    }

    public CurtainSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 of the Curtain_single styleable sets the orientation. The
        // single-argument constructor leaves it false.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Curtain_single);

        if (mTypedArray.hasValue(0)) {
            openOrientation = mTypedArray.getBoolean(0, false);
        }
        mTypedArray.recycle();

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_single, this);
        background = (ImageView) view.findViewById(R.id.img_curtain_single_bg);
        scrollImage = (ImageView) view.findViewById(R.id.img_curtain_single_scroll);
    }

    public void updateCurtainStatus(int progress) {
        SpLogger.logDebug("CurtainSingleView", "updateCurtainStatus:" + progress);

        if (openOrientation) {
            // With a left-opening curtain the value is mirrored. For example, 30 becomes 70 and
            // 100 becomes 0. That mirrored value is what gets compared, animated and stored.
            progress = 100 - progress;
        }

        if (progress == this.progress && !offline) {
            return;
        }
        offline = false;

        scrollImage.setVisibility(VISIBLE);
        background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_scroll_bg)); // background
        // Detaching the old listener first stops a cleared animation's end callback from
        // overwriting progress with its old target.
        if (scrollImage.getAnimation() != null) {
            scrollImage.getAnimation().setAnimationListener(null);
        }
        scrollImage.clearAnimation();
        animateScroll(openOrientation, progress);
    }

    private void animateScroll(final boolean isLeft, final int progress) {
        // The X offset is progress / 135 of the image's own width, negative for a left-opening
        // curtain. For example, 100 reaches about ±0.74 and 27 reaches ±0.2.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (isLeft ? -1 : 1) * (this.progress / 135f),
                Animation.RELATIVE_TO_SELF, (isLeft ? -1 : 1) * (progress / 135f),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        animation.setDuration(1000);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SpLogger.logDebug("CurtainSingleView", "onAnimationEnd:progress=" + progress);
                // A (possibly mirrored) value of 0 hides the sliding image and shows the closed
                // background.
                if (progress == 0) {
                    scrollImage.setVisibility(GONE);
                    background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_close)); // background
                }
                CurtainSingleView.this.progress = progress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scrollImage.startAnimation(animation);
    }


    @Override
    public void updateStatus(int progress) {
        updateCurtainStatus(progress);
    }

    @Override
    public void setOffline() {
        // Offline hides the image immediately and leaves the stored progress unchanged.
        offline = true;
        scrollImage.clearAnimation();
        scrollImage.setVisibility(GONE);
        background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_offline)); // background
    }
}
