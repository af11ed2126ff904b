/*
 * A row or column of images that fade in one after another as a loading indicator. The constructor
 * reads the orientation attribute, defaulting to horizontal, sets the layout orientation and
 * prepares a layout animation. setListImg supplies the drawables and adds one ImageView per entry.
 * startLoading plays the fade-in across the children, and the animation's end listener starts it
 * again while notStarted is false, so it loops until stop sets the flag, clears the child
 * animations and hides the view.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 解锁加载框<br>
 */
public class UnlockLoadingView extends LinearLayout {

    private List<Integer> images = new ArrayList<>();

    private LayoutAnimationController layoutAnimation;

    /**
     * Gates the loop: only when it is false does the end listener start the next cycle.
     */
    private boolean notStarted = true;

    /**
     * Raw attribute value; anything other than "horizontal" is treated as vertical.
     */
    private String orientation = null;

    public UnlockLoadingView(Context context) {
        this(context, null);
    }

    public UnlockLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 添加图片展示
     */
    private void addImageViews() {


        boolean isVertical = !"horizontal".equals(orientation);

        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A horizontal layout gets a left margin and vertical centering; a vertical layout
            // gets a top margin and horizontal centering.
            if (!isVertical) {
                layoutParams.leftMargin = 3;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.topMargin = 3;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            if (!isVertical) {
                // Horizontal layouts add the images in reverse list order: for a list [a, b, c]
                // the children are c, b, a.
                imageView.setBackgroundResource(images.get(images.size() - 1 - i));
            } else {
                imageView.setBackgroundResource(images.get(i));
            }
            addView(imageView, layoutParams);
        }

    }

    public void setListImg(int[] imgRes) {
        if (imgRes == null || imgRes.length <= 0)
            return;
        if (images == null)
            images = new ArrayList<>();
        images.clear();
        for (int res : imgRes) {
            images.add(res);
        }
        // addImageViews appends without removing the existing children, so a second call adds a
        // second full set.
        addImageViews();
    }

    public UnlockLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null when the view is created from code; default style values then apply.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.unlockload, defStyle, 0);
        if (a != null) {
            orientation = a.getString(R.styleable.unlockload_orientation);
        }
        if (TextUtils.isEmpty(orientation)) {
            orientation = "horizontal";
        }
        applyOrientation("horizontal".equals(orientation) ? HORIZONTAL : VERTICAL);
        if (a != null) {
            a.recycle();
        }
    }

    private void applyOrientation(int orientation) {
        setOrientation(orientation);
        setupAnimation(orientation == HORIZONTAL);
        // When called from the constructor the list is still empty, so all children are removed.
        if (images == null || images.isEmpty()) {
            removeAllViews();
        } else {
            addImageViews();
        }
    }

    /**
     * 设置动画加载
     */
    private void setupAnimation(boolean isHorizontal) {
        // 设置淡入动画
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);
        // 创建布局动画
        layoutAnimation = new LayoutAnimationController(fadeInAnimation);
        // 横向时正序播放，纵向时倒序播放
        layoutAnimation.setOrder(isHorizontal ? LayoutAnimationController.ORDER_NORMAL :
                LayoutAnimationController.ORDER_REVERSE);
        //设置布局动画的延迟时间
        layoutAnimation.setDelay(1f);
        // The listener fires when the whole layout animation ends, and starting it again there
        // produces the loop.
        setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!notStarted) {
                    startLoading();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startLoading() {
        notStarted = false;

        setVisibility(VISIBLE);

        // The controller is attached once; later starts reuse it.
        if (getLayoutAnimation() == null) {
            setLayoutAnimation(layoutAnimation);
        }

        startLayoutAnimation();
    }

    public void start() {
        // Alias of startLoading.
        startLoading();
    }

    /**
     * Ends the repeating fade and hides the view.
     */
    public void stop() {
        // The flag is set first, so the end listener will not start another cycle.
        notStarted = true;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        setVisibility(GONE);
    }
}
