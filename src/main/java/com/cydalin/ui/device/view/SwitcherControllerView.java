/*
 * A compound switch-panel view with three light toggles, a night-light toggle and a horizontal
 * slider, all inflated from one layout. A tap on a toggle flips its selected state and reports the
 * new state to the OnSwitcherControlListener. The owner then calls updateVisibility to hide
 * unsupported controls, and setLightEnabled or setNightLightEnabled to show device state. The
 * slider needs onLayout to capture screen bounds before any touch arrives. After that, a down
 * inside the enlarged handle area claims the gesture, moves drag the handle within the track, and
 * up or cancel snaps it back to the centre and reports a switch if it crossed the threshold.
 */
package com.cydalin.ui.device.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class SwitcherControllerView extends LinearLayout implements View.OnClickListener{

    /**
     * Each toggle's selected state is the on/off value shown to the user and reported to the
     * listener.
     */
    private TextView light1, light2, light3, nightLight;

    private ImageView sliderBg, sliderCenter, sliderController;

    // 去控制滑块的区域
    private Rect controllerBounds, sliderBounds;

    /**
     * touchX is the handle's clamped offset from the track's left edge during a drag; the
     * snap-back animation reuses it for duration and direction. centerX is the handle's resting
     * offset, measured once in onLayout.
     */
    private float touchX, centerX;

    /**
     * True from the start to the end of the snap-back animation; while it is set, ACTION_DOWN is
     * not claimed, so a new drag cannot start mid-animation.
     */
    private boolean animating;

    private OnSwitcherControlListener listener;

    /**
     * Container of the slider views, hidden by updateVisibility when the device has no slider.
     */
    private LinearLayout slideLayout;

    public SwitcherControllerView(Context context) {
        super(context);
        initView(context);
    }

    public SwitcherControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitcherControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The layout is inflated with this view as root, so its children become direct children of
     * this vertical LinearLayout, and the find calls below resolve against them.
     */
    private void initView(Context context){

        LayoutInflater.from(context).inflate(R.layout.view_switcher_detail_controller, this);
        setOrientation(VERTICAL);

        light1 = (TextView) findViewById(R.id.tv_switcher_controller_light_1);
        light2 = (TextView) findViewById(R.id.tv_switcher_controller_light_2);
        light3 = (TextView) findViewById(R.id.tv_switcher_controller_light_3);
        nightLight = (TextView) findViewById(R.id.tv_switcher_controller_night_light);

        light1.setOnClickListener(this);
        light2.setOnClickListener(this);
        light3.setOnClickListener(this);
        nightLight.setOnClickListener(this);

        // i runs 1..3 so that index 0..2 gets the normal label followed by "1", "2" or "3"; for
        // example, i = 1 labels light1 with suffix 1.
        for (int i = 1; i < 4; i++) {
            setSwitcherName(i - 1, ResourceUtils.getString(R.string.switch_controller_light_normal) + i);
        }

        slideLayout = (LinearLayout) findViewById(R.id.ll_switcher_slide_layout);
        sliderBg = (ImageView) findViewById(R.id.iv_switcher_slider_bg);
        sliderCenter = (ImageView) findViewById(R.id.iv_switcher_slider_center);
        sliderController = (ImageView) findViewById(R.id.iv_switcher_slider_controller);
    }

    public void setOnSwitcherControllListener(OnSwitcherControlListener listener){
        this.listener = listener;
    }

    /**
     * Only indices 0..2 are handled; any other index is silently ignored, and the night-light
     * label has no setter here.
     */
    public void setSwitcherName(int index, String name){
        switch (index){
            case 0:
                light1.setText(name);
                break;
            case 1:
                light2.setText(name);
                break;
            case 2:
                light3.setText(name);
                break;
        }
    }

    /**
     * Each toggle inverts its own selected state first and then passes the new value, so the
     * listener receives the state now shown; light indices 0..2 match those used by
     * setSwitcherName and setLightEnabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switcher_controller_light_1:
                light1.setSelected(!light1.isSelected());
                if (listener != null) {
                    listener.onLightChanged(0, light1.isSelected());
                }
                break;
            case R.id.tv_switcher_controller_light_2:
                light2.setSelected(!light2.isSelected());
                if (listener != null) {
                    listener.onLightChanged(1, light2.isSelected());
                }
                break;
            case R.id.tv_switcher_controller_light_3:
                light3.setSelected(!light3.isSelected());
                if (listener != null) {
                    listener.onLightChanged(2, light3.isSelected());
                }
                break;
            case R.id.tv_switcher_controller_night_light:
                nightLight.setSelected(!nightLight.isSelected());
                if (listener != null) {
                    listener.onNightLightChanged(nightLight.isSelected());
                }
                break;
        }

    }

    /**
     * This method only hides controls and never makes them visible again. A button count outside
     * 1..3 returns before any change, so the night light and slider also stay as they were. With
     * one button, light1 also gets the outlet drawable on top; with three, all lights stay.
     */
    public void updateVisibility(boolean night_light, int num_button, boolean isSlide) {
        if (num_button < 1 || num_button > 3) {
            return;
        }
        switch (num_button) {
            case 1:
                light1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.select_outlet_switch, 0, 0);
                light2.setVisibility(GONE);
                light3.setVisibility(GONE);
                break;
            case 2:
                light3.setVisibility(GONE);
                break;
        }

        if (!night_light) {
            nightLight.setVisibility(GONE);
        }

        if (!isSlide) {
            slideLayout.setVisibility(GONE);
        }
    }

    /**
     * Tri-state input: null disables the toggle and leaves its selected state untouched, while
     * true or false enables it and sets the selection; indices outside 0..2 do nothing.
     */
    public void setLightEnabled(int index, Boolean enable){
        switch (index){
            case 0:
                if (enable == null) {
                    light1.setEnabled(false);
                } else {
                    light1.setEnabled(true);
                    light1.setSelected(enable);
                }
                break;
            case 1:
                if (enable == null) {
                    light2.setEnabled(false);
                } else {
                    light2.setEnabled(true);
                    light2.setSelected(enable);
                }
                break;
            case 2:
                if (enable == null) {
                    light3.setEnabled(false);
                } else {
                    light3.setEnabled(true);
                    light3.setSelected(enable);
                }
                break;
        }
    }

    /**
     * Same tri-state rule as setLightEnabled: null disables the night light, a value enables it
     * and sets its selected state.
     */
    public void setNightLightEnabled(Boolean enable){
        if (enable == null) {
            nightLight.setEnabled(false);
        } else {
            nightLight.setEnabled(true);
            nightLight.setSelected(enable);
        }
    }

    /**
     * The bounds are computed only on the first layout pass, because sliderBounds is non-null
     * afterwards. Global visible rects are in screen coordinates, matching the getRawX and getRawY
     * values used in onTouchEvent.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(sliderBounds != null){
            return;
        }

        sliderBounds = new Rect();
        sliderBg.getGlobalVisibleRect(sliderBounds);

        controllerBounds = new Rect();
        sliderController.getGlobalVisibleRect(controllerBounds);


        int addValue = ResourceUtils.getDimen(R.dimen.switcher_detail_controller_slide_height);

        // This is measured before the handle rect is enlarged, so it is the real edge offset. For
        // example, a track left of 100 and a handle left of 250 give centerX = 150.
        centerX = controllerBounds.left - sliderBounds.left;

        // The handle's hit area grows by the slide-height dimen on every side, so touches slightly
        // outside the handle still start a drag.
        controllerBounds.left -= addValue;
        controllerBounds.top -= addValue;
        controllerBounds.right += addValue;
        controllerBounds.bottom += addValue;
    }

    /**
     * Returning true from ACTION_DOWN inside the handle area is what makes this view receive the
     * following MOVE and UP events; a down anywhere else goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(animating){
                    return super.onTouchEvent(event);
                }
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if(controllerBounds.contains(x, y)){
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            // Every release or cancel that reaches this view snaps the handle back, whether or not
            // it moved.
            case MotionEvent.ACTION_UP:
                animateSliderBack();
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                // The raw x is clamped into the track. For example, with track left 100, track
                // right 500, track width 400 and handle width 100, a raw x of 450 exceeds 400 and
                // becomes 300, a raw x of 250 becomes 150, and a raw x of 80 becomes 0.
                if (touchX < sliderBounds.left) {
                    touchX = 0;
                } else if (touchX > sliderBounds.right - sliderController.getWidth()) {
                    touchX = sliderBg.getWidth() - sliderController.getWidth();
                } else {
                    touchX = touchX - sliderBounds.left;
                }
                sliderController.setX(touchX);
                // The handle counts as switched once it is more than 70% of centerX away from
                // rest. With centerX 150 the threshold is 105, so touchX below 45 or above 255
                // selects.
                double selectAreaWitdth = 0.7;
                if (Math.abs(touchX - centerX) > centerX * selectAreaWitdth) {
                    // These early returns avoid resetting the same state on every move event. The
                    // three images share the selected state, which drives their drawables and is
                    // what animateSliderBack checks.
                    if (sliderController.isSelected()) {
                        return true;
                    }
                    sliderController.setSelected(true);
                    sliderBg.setSelected(true);
                    sliderCenter.setSelected(true);

                } else {
                    if (!sliderController.isSelected()) {
                        return true;
                    }
                    sliderController.setSelected(false);
                    sliderBg.setSelected(false);
                    sliderCenter.setSelected(false);
                }
                return true;
        }
        return true;
    }

    /**
     * The duration is linear in distance: 500 ms for a distance equal to centerX. For example,
     * touchX 30 with centerX 150 gives 500 × 120 / 150 = 400 ms.
     */
    private void animateSliderBack(){
        SpLogger.logError("1718", "mCenterX == " + centerX);
        sliderController.animate().x(centerX).setDuration((long) (500f * Math.abs(touchX - centerX) / centerX))
                .setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The check runs at animation start, before the selection is cleared below, so it
                // sees the state left by the last move. The argument is true when the handle was
                // released left of its resting position.
                if(sliderController.isSelected() && listener != null){
                    listener.onSliderSwitched(centerX - touchX > 0);
                }
                animating = true;
                sliderController.setSelected(false);
                sliderBg.setSelected(false);
                sliderCenter.setSelected(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }


            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Callbacks for user actions only. Light indices are 0..2, and onSliderSwitched fires at most
     * once per release, only when the threshold was crossed.
     */
    public interface OnSwitcherControlListener{
        public void onLightChanged(int index, boolean on);
        public void onNightLightChanged(boolean on);
        public void onSliderSwitched(boolean rightDirection);
    }
}
