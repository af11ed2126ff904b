/*
 * Shows a roller curtain by moving a status image upward with a 1-second vertical translate
 * animation. The top image switches between open, closed and offline artwork. The progress field
 * holds the last finished position, and the animation's end callback is the only place it is
 * written. setOffline hides the status layout and flags the view so that the next update redraws
 * even at the same position.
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
import android.widget.RelativeLayout;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class CurtainUpDownView extends LinearLayout implements CurtainPositionView {
    private ImageView statusImage;
    private ImageView topImage;
    private RelativeLayout statusLayout;

    /**
     * Start point for the next animation. It is written only when an animation ends.
     */
    private int progress = 0;
    private boolean offline = false;

    public CurtainUpDownView(Context context) {
        super(context);
        initView();
    }

    public CurtainUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CurtainUpDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The Y offset is -progress / 130 of the image's own height, so a higher progress lifts it
     * further. For example, 65 ends at -0.5 and 100 at about -0.77. X stays at 0.
     */
    private void animateScroll(final int progress) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -this.progress / 130f,
                Animation.RELATIVE_TO_SELF, -progress / 130f);

        animation.setDuration(1000);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SpLogger.logDebug("CurtainUpDownView", "onAnimationEnd:progress=" + progress);
                // At 0 the whole status layout is hidden and the closed top image replaces the
                // open one.
                if (progress == 0) {
                    statusLayout.setVisibility(GONE);
                    topImage.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_up_down_close)); // background
                }
                CurtainUpDownView.this.progress = progress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        statusImage.startAnimation(animation);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_up_down, this);
        topImage = (ImageView) view.findViewById(R.id.img_status_top);
        statusImage = (ImageView) view.findViewById(R.id.img_status);
        statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
    }

    @Override
    public void setOffline() {
        statusImage.clearAnimation();
        // Flags the view so that updateCurtainStatus won't skip an unchanged progress after the
        // device comes back.
        offline = true;
        statusLayout.setVisibility(GONE);
        topImage.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_up_down_offline)); // background
    }

    public void updateStatus(int progress) {
        updateCurtainStatus(progress);
    }

    public void updateCurtainStatus(int progress) {
        SpLogger.logDebug("CurtainUpDownView", "updateCurtainStatus:" + progress);

        // An unchanged position is ignored unless the view was offline.
        if (progress == this.progress && !offline) {
            return;
        }
        offline = false;

        statusImage.clearAnimation();
        statusLayout.setVisibility(VISIBLE);
        // The open artwork is shown for every target, including 0. The closed artwork comes only
        // from the end callback.
        topImage.setImageResource(ResourceUtils.getAttrResourceId(getContext(), R.attr.curtain_up_down_open)); // background
        animateScroll(progress);
    }
}
