/*
 * A slide-to-unlock bar: a horizontal LinearLayout holding a draggable begin image, an invisible
 * weighted spacer and an end image. Touches on the begin image go to SlideTouchListener. DOWN
 * captures the geometry once through resetSlide and records the press point. MOVE shifts the image
 * by the horizontal distance and reports progress. UP, CANCEL, or a move that goes left or leaves
 * the view calls finishSlide, which animates the image back and reports whether the unlock point
 * was passed. The geometry is read from laid-out children, so the view must have been laid out
 * before the first touch. The vertical path only returns true.
 */
package com.cydalin.common.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.R;

/**
 * @description 指定滑动解锁 view<br>
 */
@SuppressLint("RtlHardcoded")
public class SlideUnlockView extends LinearLayout {

    private ImageView beginView;
    private ImageView endView;
    private ImageView backgroundView;

    /**
     * 横向
     */
    private boolean horizontal = true;

    /**
     * Optional; each callback is skipped when it is null.
     */
    private SlidingListener slidingListener;

    // 滑动比率 1 表示完全非常滑动
    private float slideProgress = 0f;
    // 超过触发点后的解锁比率，-1 表示未触发
    private float unlockRate = -1f;

    private boolean finished = false;
    private boolean initialized = false;

    // 开始矩形
    private Rect beginRect;
    /**
     * The begin image's current position during a drag; it starts as a copy of beginRect.
     */
    private Rect slideRect;
    // 视图占位矩形
    private Rect screenRect;

    // 触发滑动的比率 view的比例 0. - 1
    private float triggerRate = 0.2f;

    /**
     * X in this view's coordinates beyond which the dragged right edge counts toward unlocking. It
     * is computed at the first touch from the triggerRate set at that moment. Example: end image
     * left at 500, begin image width 80 and rate 0.2 give 516.
     */
    private float triggerX;

    /**
     * Screen x of the press; every move's delta is measured from it.
     */
    private int downRawX = 0;
    private int downRawY;

    /**
     * Set to -1 when the attribute is missing; only ids greater than 0 are ever applied.
     */
    private int endImageRes = 0;
    private int beginImageRes = 0;

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public ImageView getBeginView() {
        return beginView;
    }

    public ImageView getEndView() {
        return endView;
    }

    public SlidingListener getSlidingListener() {
        return slidingListener;
    }

    public float getTriggerRate() {
        return triggerRate;
    }

    public void setSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    /**
     * 设置触发滑动比率
     *
     * @param triggerRate 触发滑动比率 view的百分比 0. - 1
     */
    public void setTriggerRate(float triggerRate) {
        // Values outside 0 to 1 are ignored, and the previous rate is kept.
        if (triggerRate < 0 || triggerRate > 1) {
            return;
        }
        this.triggerRate = triggerRate;
    }

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initChildViews() {
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        // Children are added in the order begin image, spacer, end image, which puts the end image
        // at the far edge.
        addBeginView();
        addEndView();
    }

    private void resetSlide() {
        // The rects, screenRect and triggerX are captured only on the first touch and reused
        // afterwards, so later moves or resizes of the view do not update them.
        if (!initialized) {
            beginRect = new Rect(beginView.getLeft(),
                    beginView.getTop(),
                    beginView.getRight(),
                    beginView.getBottom());
            slideRect = new Rect(beginRect);
            int[] location = new int[2];
            // Screen coordinates are needed because isInsideBounds compares them with the event's
            // raw coordinates.
            getLocationOnScreen(location);
            // 构造 view 的屏幕位置
            screenRect = new Rect(location[0], location[1], location[0] + getMeasuredWidth(), location[1] + getMeasuredHeight());
            if (horizontal) {
                triggerX = endView.getLeft() + beginView.getMeasuredWidth() * triggerRate;
            }
            initialized = true;
        }
        // The per-gesture values are reset on every touch so a previous slide's result does not
        // carry over.
        slideProgress = 0f;
        unlockRate = -1f;
        finished = false;
    }

    @SuppressWarnings("ResourceType")
    public SlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockView);

        // The children must exist before applyAttributes runs, because it sets their images.
        initChildViews();

        applyAttributes(a);
        a.recycle();

        // Only the begin image listens, so presses elsewhere in the bar never start a slide.
        beginView.setOnTouchListener(new SlideTouchListener());

    }

    private void addBeginView() {
        beginView = new ImageView(getContext());

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = horizontal ? Gravity.LEFT : Gravity.TOP;

        addView(beginView, layoutParams);

        // 添加占位view 保持总体横向居中
        TextView textView = new TextView(getContext());
        textView.setText("  ");
        textView.setVisibility(INVISIBLE);
        LayoutParams textViewLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1 the spacer absorbs all leftover width, pushing the end image to the right
        // edge; INVISIBLE, unlike GONE, still takes up that space.
        textViewLayoutParams.weight = 1;
        addView(textView, textViewLayoutParams);
    }

    private void addEndView() {
        endView = new ImageView(getContext());

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = horizontal ? Gravity.RIGHT : Gravity.BOTTOM;

        addView(endView, layoutParams);
    }

    private boolean handleVerticalSlide(MotionEvent motionEvent) {
        // 暂时不支持纵向滑动
        return true;
    }

    /**
     * 是否处于视图内
     */
    private boolean isInsideBounds(MotionEvent motionEvent) {
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();

        // Rect.contains treats the right and bottom edges as outside.
        return screenRect.contains(x, y);
    }

    private boolean updateSlide(MotionEvent motionEvent) {
        float deltaX = motionEvent.getRawX() - downRawX;
        // A leftward drag or leaving the view returns false, and the listener then ends the slide.
        if (deltaX < 0 || !isInsideBounds(motionEvent)) {
            return false;
        }

        slideRect.left = (int) (beginRect.left + deltaX);
        slideRect.right = (int) (beginRect.right + deltaX);

        // Clamps the image at the right edge. Example: width 600, image width 80 and begin right
        // 80 with delta 560 give right 640, which is clamped to 600, so left becomes 520.
        if (slideRect.right >= getMeasuredWidth()) {
            slideRect.right = getMeasuredWidth();
            slideRect.left = slideRect.right - beginView.getMeasuredWidth();
        }

        // 计算视图滑动比率
        if (triggerX <= beginRect.right) {
            // With the trigger point at or before the image's starting right edge, any movement
            // counts as full progress, which also avoids dividing by zero.
            slideProgress = 1f;
        } else {
            // Example: begin right 80 and triggerX 516 give progress 0.5 at a delta of 218.
            slideProgress = deltaX / (triggerX - beginRect.right);
        }

        // 计算
        if (slideProgress < 1f) {
            unlockRate = -1f;
        } else {
            slideProgress = 1f;
            // The share of the distance from triggerX to the view's right edge that the image's
            // right edge has covered. Example: width 600, triggerX 516 and right 558 give 42/84 =
            // 0.5. A right edge exactly at triggerX gives 0, which onSlideEnd reports as not
            // unlocked.
            unlockRate = (slideRect.right - triggerX) / (getMeasuredWidth() - triggerX);
        }

        return true;
    }

    private void finishSlide(MotionEvent motionEvent) {
        // Makes finishing run once per gesture: a move that leaves the bounds finishes the slide,
        // and the following UP returns here.
        if (finished) {
            return;
        }
        finished = true;
        beginView.setSelected(false);

        // The image is first placed back at its start; the animator then re-lays it from
        // slideRect.left to beginRect.left over 150 ms.
        beginView.layout(beginRect.left, beginRect.top, beginRect.right, beginRect.bottom);

        if (beginImageRes > 0) {
            // Reapplies the images from the attributes.
            beginView.setImageResource(beginImageRes);
        }
        if (endImageRes > 0) {
            endView.setBackgroundResource(endImageRes);
        }

        ObjectAnimator animator = ObjectAnimator
                .ofInt(beginView, "SlideUnlockView", slideRect.left, beginRect.left)
                .setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (int) animation.getAnimatedValue();
                if (horizontal) {
                    beginView.layout(left, beginRect.top, left + beginView.getMeasuredWidth(), beginRect.bottom);
                }
                if (endView.getBackground() == null) {
                    return;
                }
                // While the returning image's left is beyond triggerX, the end background is fully
                // transparent; it becomes opaque again at or before that point.
                if (left > triggerX) {
                    endView.getBackground().setAlpha(0);
                } else {
                    endView.getBackground().setAlpha(255);
                }
            }
        });
        animator.start();

        if (slidingListener != null) {
            // Called right away, not when the animation ends; unlocked is true only for an
            // unlockRate above 0.
            slidingListener.onSlideEnd(SlideUnlockView.this, unlockRate > 0);
        }

    }

    /**
     * 应用属性
     */
    private void applyAttributes(final TypedArray a) {

        // The -1 default makes missing attributes fail the checks for values greater than 0 below.
        int bacgroundImageResId = a.getResourceId(R.styleable.SlideUnlockView_slide_unlock_background, -1);
        beginImageRes = a.getResourceId(R.styleable.SlideUnlockView_slide_begin_img, -1);
        endImageRes = a.getResourceId(R.styleable.SlideUnlockView_slide_end_img, -1);

        if (bacgroundImageResId > 0) {
            setBackgroundResource(bacgroundImageResId);
        }
        if (beginImageRes > 0) {
            beginView.setImageResource(beginImageRes);
        }
        if (endImageRes > 0) {
            endView.setBackgroundResource(endImageRes);
        }

        beginView.setVisibility(VISIBLE);
        endView.setVisibility(VISIBLE);

    }

    /**
     * 分发滑动
     *
     * @param motionEvent 触动事件
     */
    private boolean dispatchSlide(MotionEvent motionEvent) {
        if (horizontal) {
            return updateSlide(motionEvent);
        } else {
            return handleVerticalSlide(motionEvent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class SlideTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On the very first touch this also captures the geometry.
                    resetSlide();
                    downRawX = (int) motionEvent.getRawX();
                    downRawY = (int) motionEvent.getRawY();
                    // The selected state is cleared again in finishSlide.
                    beginView.setSelected(true);

                    if (slidingListener != null) {
                        slidingListener.onSlideStart(SlideUnlockView.this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a finish, the remaining moves of the same gesture are swallowed until
                    // the next DOWN.
                    if (finished) {
                        return true;
                    }
                    if (!dispatchSlide(motionEvent)) {
                        finishSlide(motionEvent);
                        return true;
                    }
                    // layout places the image directly without requesting a layout pass; a later
                    // pass by the LinearLayout would put it back at its normal spot.
                    beginView.layout(slideRect.left, slideRect.top, slideRect.right, slideRect.bottom);

                    if (slidingListener != null) {
                        slidingListener.onSliding(SlideUnlockView.this, slideProgress, unlockRate);
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    finishSlide(motionEvent);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    finishSlide(motionEvent);
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    public interface SlidingListener {

        /**
         * Called on DOWN, after resetSlide, so the progress values start at 0 and -1.
         */
        void onSlideStart(SlideUnlockView slideView);

        /**
         * 正在滑动时
         *
         * @param slideView    view
         * @param progress     滑动进度 0 - 1
         * @param unlockProgress 滑动是否有效，即触发解锁 0 - 1  -1表示无效
         */
        void onSliding(SlideUnlockView slideView, float progress, float unlockProgress);

        /**
         * Called once per gesture from finishSlide.
         */
        void onSlideEnd(SlideUnlockView slideView, boolean unlocked);
    }

}
