/*
 * Shows how far a two-sided curtain is open by sliding a left and a right arrow image apart with
 * 1-second translate animations. The progress field holds the last position whose animation
 * finished. Each new update animates both arrows from that position to the target, and only the
 * right arrow's end callback stores the target. setOffline swaps in the offline background and
 * marks the view so that the next update redraws even when the position hasn't changed.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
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

public class CurtainLRView extends LinearLayout implements CurtainPositionView {
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView background;
    /**
     * The start point of the next animation. It is set only when the right arrow's animation ends.
     */
    private int progress = 0;
    /**
     * Set by setOffline so that a repeated progress value is not skipped by the early return in
     * updateCurtainStatus.
     */
    private boolean offline = false;

    public CurtainLRView(Context context) {
        super(context);
        initView();
    }

    public CurtainLRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CurtainLRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_lr, this);
        background = (ImageView) view.findViewById(R.id.img_curtain_lr_bg);
        leftArrow = (ImageView) view.findViewById(R.id.img_curtain_lr_scroll_left);
        rightArrow = (ImageView) view.findViewById(R.id.img_curtain_lr_scroll_right);
    }

    public void updateCurtainStatus(final int progress) {
        SpLogger.logDebug("CurtainLRView", "updateCurtainStatus:" + progress);
        // A value equal to the stored position is ignored unless the view was offline, because the
        // arrows already rest there.
        if (progress == this.progress && !offline) {
            return;
        }
        offline = false;

        leftArrow.setVisibility(VISIBLE);
        rightArrow.setVisibility(VISIBLE);
        // The scrolling background is applied before the animation starts. The closed background
        // replaces it only when a 0 animation ends.
        background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_scroll_bg)); // background
        // Detaching the old listener and clearing the old animations drops any pending end callback
        // before the new ones start from this.progress.
        Animation running = rightArrow.getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        leftArrow.clearAnimation();
        rightArrow.clearAnimation();
        // Both arrows start from the same stored this.progress, so they stay mirror images of each
        // other.
        animateScroll(true, progress);
        animateScroll(false, progress);
    }

    private void animateScroll(final boolean isLeft, final int progress) {
        // The X offset is a fraction of the arrow's own width: progress / 150, with the left arrow
        // negative. For example, progress 75 moves the left arrow to -0.5 and the right arrow to
        // +0.5 of their widths, and 100 reaches about ±0.67.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (isLeft ? -1 : 1) * (this.progress / 150f),
                Animation.RELATIVE_TO_SELF, (isLeft ? -1 : 1) * (progress / 150f),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        animation.setDuration(1000);
        // Fill-after keeps the arrows at their end offset instead of snapping back.
        animation.setFillAfter(true);
        if (isLeft) {
            leftArrow.startAnimation(animation);
        } else {
            // Only the right arrow carries the end listener, so the position is committed once per
            // update rather than twice.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SpLogger.logDebug("CurtainLRView", "onAnimationEnd:progress=" + progress);
                    // At 0 the arrows are hidden and the closed-curtain background is shown.
                    if (progress == 0) {
                        leftArrow.setVisibility(GONE);
                        rightArrow.setVisibility(GONE);
                        background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_close)); // background
                    }
                    CurtainLRView.this.progress = progress;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            rightArrow.startAnimation(animation);
        }
    }

    @Override
    public void updateStatus(int progress) {
        updateCurtainStatus(progress);
    }

    @Override
    public void setOffline() {
        // Offline drops the arrows at once, without animating, and shows the offline background.
        // The stored progress is left unchanged.
        offline = true;
        leftArrow.clearAnimation();
        rightArrow.clearAnimation();
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
        background.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_lr_offline)); // background
    }
}
