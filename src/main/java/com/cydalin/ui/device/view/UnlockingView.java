/*
 * A slide-to-unlock control: the user drags a handle along a track, and releasing past
 * openPercentage of the travel calls onUnlock, while releasing short animates the handle back to
 * the start. Touch is tracked in screen coordinates against rectangles captured in onLayout, and
 * the handle's image follows a normal, pressed or open state. The unlocking flag blocks new drags
 * during the slide-back animation. showStatus replaces the control with a text message, and reset
 * brings the track and handle back after they were hidden.
 */
package com.cydalin.ui.device.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class UnlockingView extends LinearLayout {

    /**
     * Order matters: the ordinal picks the drawable from normalDrawables or smallDrawables, so
     * normal, press and open map to the first, second and third entries.
     */
    private enum ControllerState {
        normal, press, open;
    }

    public interface UnlockingControllerListener {
        void onUnlock();
    }

    public interface UnlockingTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Chooses between large and small drawables, handle padding and track images; read from the
     * layout attribute and true by default.
     */
    private boolean large = true;
    private String normalText;
    private String loadingText;
    private String endText;
    private UnlockingControllerListener controllerListener;
    /**
     * Handle offset in pixels from the left of the track, not a screen coordinate; it keeps its
     * last value after a release until slideBack finishes or reset runs.
     */
    private float touchX;
    /**
     * The last state passed to stateImageRes, used to avoid setting the same image again while
     * dragging.
     */
    private ControllerState state;
    // 是否正处于往回滑动的过程
    private boolean unlocking;
    /**
     * Fraction of the travel the handle must pass to unlock; 0.8 unless changed by
     * setOpenPercentage.
     */
    private float openPercentage;
    private ImageView bgImage;
    private ImageView natantImage;
    private ImageView controllerImage;
    private TextView statusText;
    private Rect controllerRect;
    private Rect slideRect;
    private int[] normalDrawables = {R.drawable.device_control_locker_n, R.drawable.device_control_locker_p, R.drawable
            .device_control_locker_d};
    private int[] smallDrawables = {R.drawable.device_control_lockersmall_n, R.drawable.device_control_lockersmall_p, R
            .drawable.device_control_lockersmall_d};
    private UnlockingTouchListener touchListener;

    public UnlockingView(Context context) {
        super(context);
        init(context, null);
    }

    public UnlockingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UnlockingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both rectangles are in screen coordinates so they match getRawX and getRawY; the
        // handle's hit area is stretched 100 pixels up and down to make it easier to grab.
        controllerRect = new Rect();
        controllerImage.getGlobalVisibleRect(controllerRect);
        controllerRect.top -= 100;
        controllerRect.bottom += 100;
        slideRect = new Rect();
        bgImage.getGlobalVisibleRect(slideRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 如果控制器正处于自动滑回的过程
                if (unlocking) {
                    return super.onTouchEvent(event);
                }
                // 如果直接点击的不是图标,不处理
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (!controllerRect.contains(rawX, rawY)) {
                    return super.onTouchEvent(event);
                }
                controllerImage.setImageResource(stateImageRes(ControllerState.press));
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 先弹起来
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                // 判断是否到达滑动的指定位置
                if (touchX > (slideRect.width() - controllerImage.getWidth()) * openPercentage && controllerListener
                        != null) {
                    controllerListener.onUnlock();
                } else {
                    slideBack();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The raw X becomes a handle offset clamped to 0 through track width minus handle
                // width. With the track at left 100 and width 600 and a 100-pixel handle, raw 400
                // gives 400 - 100 - 50 = 250, raw 120 gives 0 and raw 680 gives 500.
                touchX = event.getRawX();
                // 如果超过边界,微调至可视范围
                if (touchX < slideRect.left + controllerImage.getWidth() / 2) {
                    touchX = 0;
                } else if (touchX > slideRect.right - controllerImage.getWidth() / 2) {
                    touchX = slideRect.width() - controllerImage.getWidth();
                } else {
                    touchX = touchX - slideRect.left - controllerImage.getWidth() / 2.0f;
                }
                controllerImage.setX(touchX);
                // The overlay fades as the handle moves right, from opaque at 0 toward transparent
                // near the view's width.
                natantImage.setAlpha(1 - touchX / getWidth());
                // 改变控制器图标
                if (touchX > (slideRect.width() - controllerImage.getWidth()) * openPercentage) {
                    if (state != ControllerState.open) {
                        controllerImage.setImageResource(stateImageRes(ControllerState.open));
                    }
                } else if (state != ControllerState.press) {
                    controllerImage.setImageResource(stateImageRes(ControllerState.press));
                }
                break;
        }
        // Consumes every event that reaches here, including a down on the handle, so the rest of
        // that gesture comes to this view.
        return true;
    }

    public void setNormalText(String text) {
        this.normalText = text;
        statusText.setText(normalText);
    }

    public void setOnUnlockingControllerListener(UnlockingControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setOpenPercentage(float percent) {
        this.openPercentage = percent;
    }

    public void setUnlockingOnTouchListener(UnlockingTouchListener listener) {
        this.touchListener = listener;
    }

    public void reset() {
        // Acts only while the handle is not shown, such as after showStatus hid it; otherwise the
        // control is left as it is.
        if (controllerImage.isShown()) {
            return;
        }
        bgImage.setVisibility(VISIBLE);
        natantImage.setVisibility(VISIBLE);
        controllerImage.setVisibility(VISIBLE);
        statusText.setText(normalText);
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_white));
        controllerImage.setImageResource(stateImageRes(ControllerState.normal));
        controllerImage.setX(0);
        touchX = 0;
        // Clearing the listeners matters because ViewPropertyAnimator keeps them across
        // animations, so the ones set in showStatus would hide the views again when this fade-in
        // ends.
        bgImage.animate().alpha(1).setDuration(500).setListener(null);
        natantImage.animate().alpha(1).setDuration(500).setListener(null);
        controllerImage.animate().alpha(1).setDuration(500).setListener(null);
        unlocking = false;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_unlocking_slide, this);
        bgImage = (ImageView) findViewById(R.id.iv_unlocking_slide_bg);
        natantImage = (ImageView) findViewById(R.id.iv_unlocking_slide_natant);
        controllerImage = (ImageView) findViewById(R.id.iv_unlocking_slide_controller);
        statusText = (TextView) findViewById(R.id.tv_unlocking_slide_status);
        openPercentage = 0.8f;
        if (attrs != null) {
            // Attributes are read by styleable index; any text left empty falls back to the
            // default string resources.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnlockingView);
            normalText = typedArray.getString(2);
            loadingText = typedArray.getString(1);
            endText = typedArray.getString(0);
            large = typedArray.getBoolean(3, true);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(normalText)) {
            normalText = ResourceUtils.getString(R.string.doorlock_slide_unlock);
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = ResourceUtils.getString(R.string.doorlock_slide_loading);
        }
        if (TextUtils.isEmpty(endText)) {
            endText = ResourceUtils.getString(R.string.doorlock_slide_end);
        }
        statusText.setText(normalText);
        controllerImage.setImageResource(stateImageRes(ControllerState.normal));
        // Large mode pads the handle and uses drawables for the track and overlay; small mode has
        // no padding and uses a color for the track.
        if (large) {
            int padding = ResourceUtils.getDimen(R.dimen.unlocking_view_controller_padding);
            controllerImage.setPadding(padding, padding, padding, padding);
        } else {
            controllerImage.setPadding(0, 0, 0, 0);
        }
        bgImage.setImageResource(large ? R.drawable.shape_unlocking_bg : R.color.public_color_text_remind);
        natantImage.setImageResource(large ? R.drawable.shape_btn_solid_main_n : R.drawable.shape_unlocking_rect_bg);
    }

    /**
     * 控制器回弹
     */
    public void slideBack() {
        // 如果恰好位于最左边,则无需执行回弹动画
        if (controllerImage.getX() == 0) {
            controllerImage.setImageResource(stateImageRes(ControllerState.normal));
            return;
        }
        if (state != ControllerState.press) {
            controllerImage.setImageResource(stateImageRes(ControllerState.press));
        }
        // Duration scales with the distance, about one second for the full view width; touchX 350
        // in a 700-pixel view gives 500 ms.
        long duration = (long) (touchX * 1000 / getWidth());
        natantImage.animate().alpha(1).setDuration(duration);
        controllerImage.animate().x(0).setDuration(duration).setInterpolator(new LinearInterpolator()).setListener
                (new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Set while the handle travels back so a new press is ignored until it
                        // lands.
                        unlocking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The offset is cleared so the next release is measured from zero.
                        touchX = 0;
                        unlocking = false;
                        controllerImage.setImageResource(stateImageRes(ControllerState.normal));
                        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_white));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
    }

    public void showStatus(boolean visibility, String text) {
        statusText.setText(text);
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_black));
        // Clears the flag so a later touch on the handle is not ignored.
        unlocking = false;
        if (!visibility) {
            // Hidden at once, with alpha zeroed so reset's fade-in starts from transparent.
            bgImage.setAlpha(0f);
            natantImage.setAlpha(0f);
            controllerImage.setAlpha(0f);
            bgImage.setVisibility(INVISIBLE);
            natantImage.setVisibility(INVISIBLE);
            controllerImage.setVisibility(INVISIBLE);
            return;
        }
        // Otherwise each view fades out over 500 ms and becomes invisible when its own fade ends.
        bgImage.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bgImage.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        natantImage.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                natantImage.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        controllerImage.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                controllerImage.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private int stateImageRes(ControllerState state) {
        // Side effect: records the state so callers can skip redundant image changes.
        this.state = state;
        int resId;
        if (large) {
            resId = normalDrawables[state.ordinal()];
        } else {
            resId = smallDrawables[state.ordinal()];
        }
        return resId;
    }
}
