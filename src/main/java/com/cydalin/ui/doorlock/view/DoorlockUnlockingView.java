/*
 * Looping unlock animation. Images supplied through setListImg become overlapping, horizontally
 * centered children, and a layout animation runs anim_doorlock_unlocking_fade_in on them one after
 * another. The layout animation listener restarts the sequence each time it ends while the stopped
 * flag is false. As a result, the view keeps cycling from startAnimation until stopAnimation sets
 * the flag.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁开锁等待界面<br/>
 * <br/>
 * 显示门锁开锁时的动画。<br/>
 */

public class DoorlockUnlockingView extends RelativeLayout {

    /**
     * Starts empty, so the addImages call in init adds no children; images appear only after
     * setListImg.
     */
    private List<Integer> imageIds = new ArrayList<Integer>();
    /** 动画是否已停止 */
    private boolean stopped = true;

    /** 整体动画控制器 */
    private LayoutAnimationController animController;

    public DoorlockUnlockingView(Context context) {
        this(context, null);
    }

    public DoorlockUnlockingView(Context context,
                                 AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockUnlockingView(Context context,
                                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void initAnimation() {

        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_doorlock_unlocking_fade_in);
        animController = new LayoutAnimationController(
                loadAnimation);
        animController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation duration, so 1 starts each child one full
        // duration after the previous one: with three images and duration d they begin at 0, d and
        // 2d.
        animController.setDelay(1);
        setLayoutAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                SpLogger.logDebug("DoorlockUnlockingView", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from the end callback is what makes the loop; a stop request takes
                // effect only when the current pass ends.
                if (!stopped) {
                    startAnimation();
                }
            }
        });
    }

    private void init() {
        initAnimation();
        addImages();
    }

    private void addImages() {
        for (int i = 0; i < imageIds.size(); i++) {
            ImageView view = new ImageView(getContext());
            // No vertical rule is added, so every image sits at the top center, stacked over the
            // earlier ones.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setImageResource(imageIds.get(i));
            addView(view, layoutParams);
        }
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        stopped = false;
        setVisibility(View.VISIBLE);
        // The controller is installed once; every later restart reuses it.
        if (getLayoutAnimation() == null) {
            setLayoutAnimation(animController);
        }
        startLayoutAnimation();
    }

    /**
     * 设置动画图片
     */
    public void setListImg(int[] imgRes) {
        // Null or empty arrays are ignored and the current list stays. Otherwise the id list is
        // replaced and a child is added for each id.
        if (imgRes != null && imgRes.length > 0) {
            if (imageIds == null)
                imageIds = new ArrayList();

            imageIds.clear();
            for (int resId : imgRes) {
                imageIds.add(resId);
            }
            addImages();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Only ends the loop; the running pass finishes and the view stays visible.
        stopped = true;
    }
}
