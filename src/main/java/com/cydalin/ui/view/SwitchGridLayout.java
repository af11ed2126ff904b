/*
 * Stacks four children in a FrameLayout: a full-size background image, a centered SwitchGridView
 * of channel items, and a night-light base image at the bottom with an overlay above it.
 * setChannels picks one of two styles and fills the grid. setChannelStatus passes each channel's
 * state to the grid and keeps a bitmask of channels that are on, which picks the on or off
 * background. The initialized flag makes the first status update after construction or reset swap
 * the offline background for the off one. reset returns the background, grid and night light to
 * the offline look.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * 用来显示开关状态的面板
 */
public class SwitchGridLayout extends FrameLayout {
    /**
     * 按钮组View
     */
    private SwitchGridView gridView;
    private ImageView backgroundView;
    private ImageView nightLightView;
    /**
     * 是否使用第二种样式（显示夜灯）
     */
    private boolean useSecondStyle;

    /**
     * False until the first status update, and again after reset. While it is false the background
     * keeps an offline image.
     */
    private boolean initialized;

    /**
     * Bit n set means channel n is on; an int holds bits for channels 0 to 31.
     */
    private int selectedBits;

    public SwitchGridLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    /**
     * The overlay always carries the on image, and switching is done through its alpha: at 0 the
     * off base image beneath shows through. Its tag holds the last Boolean. A null tag (first call
     * or after reset) sets alpha at once, a different value fades over 500 ms, and the same value
     * returns early.
     */
    public void setNightLight(boolean onOff) {
        if (!initialized) {
            initialized = true;
            backgroundView.setImageResource(useSecondStyle ? R.drawable.device_control_switch2_bgoff : R.drawable.device_control_switch1_bgoff);
        }
        Boolean currentStatus = (Boolean) nightLightView.getTag();
        if (currentStatus != null && currentStatus == onOff) {
            return;
        }
        nightLightView.setTag(onOff);
        nightLightView.setImageResource(R.drawable.device_control_nightline_on);
        if (currentStatus == null) {
            nightLightView.setAlpha(onOff ? 1 : 0);
        } else {
            nightLightView.animate().alpha(onOff ? 1 : 0).setDuration(500);
        }
    }

    public interface TouchClickListener {
        void onClick(SwitchGridLayout layout);
    }

    /**
     * Receives this layout when clickListener fires; it may be null, which the listener checks.
     */
    private TouchClickListener touchListener;

    private SwitchGridView.TouchClickListener innerListener = new SwitchGridView.TouchClickListener() {

    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null) {
                touchListener.onClick(SwitchGridLayout.this);
            }
        }
    };

    public void setOnTouchClickListener(TouchClickListener listener) {
        this.touchListener = listener;
    }

    /**
     * Child order sets drawing order: later children draw on top, so the night-light overlay
     * covers its base image and the grid sits over the background.
     */
    private void initViews(Context context, AttributeSet attrs) {
        backgroundView = new ImageView(context);
        // Shows the second style's offline background until setChannels picks a style.
        backgroundView.setImageResource(R.drawable.device_control_switch2_bgoffline);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(backgroundView, params);

        gridView = new SwitchGridView(context, attrs);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(gridView, params);

        ImageView nightBg = new ImageView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        nightBg.setImageResource(R.drawable.device_control_nightline_off);
        addView(nightBg, params);

        // The overlay starts with the off image; setNightLight later puts in the on image and
        // reset the offline one.
        nightLightView = new ImageView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        nightLightView.setImageResource(R.drawable.device_control_nightline_off);
        addView(nightLightView, params);

    }

    public SwitchGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SwitchGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Adds one image-only item (type 2) per channel that has none yet (the page is told the
     * device is attached again once its extended data comes in) and turns on animation, so later
     * status changes use transitions. The margin must be set before addItem, which reads it.
     */
    public void setChannels(boolean useSecondStyle, int channels) {
        this.useSecondStyle = useSecondStyle;
        nightLightView.setVisibility(useSecondStyle ? VISIBLE : GONE);
        backgroundView.setImageResource(useSecondStyle ? R.drawable.device_control_switch2_bgoffline : R.drawable.device_control_switch1_bgoffline);
        gridView.setItemMargin(ResourceUtils.getDimen(channels >= 3 ? R.dimen.switcher_detail_icon_channel3_margin : R.dimen.switcher_detail_icon_channel2_margin));
        // Clears the on-channel bits but not initialized, so the background stays offline until
        // the next status update.
        selectedBits = 0;
        for (int chl = 0; chl < channels; chl++) {
            // Items are matched by the Integer tag that addItem sets, so a repeat call with the
            // same or fewer channels keeps the existing items and adds none.
            if (gridView.findViewWithTag(chl) == null) {
                gridView.addItem("", chl, 2);
            }
        }
        gridView.setNeedAnimation(true);
    }

    public void updateBackground(boolean anyOn) {
        if (useSecondStyle) {
            backgroundView.setImageResource(anyOn ? R.drawable.device_control_switch2_bgon : R.drawable.device_control_switch2_bgoff);
        } else {
            backgroundView.setImageResource(anyOn ? R.drawable.device_control_switch1_bgon : R.drawable.device_control_switch1_bgoff);
        }
    }

    /**
     * Leaves the grid items in place but shows them offline. The night-light tag is cleared so the
     * next setNightLight applies its state without a fade.
     */
    public void reset() {
        selectedBits = 0;
        initialized = false;
        gridView.setOffline();
        backgroundView.setImageResource(useSecondStyle ? R.drawable.device_control_switch2_bgoffline : R.drawable.device_control_switch1_bgoffline);
        if (useSecondStyle) {
            nightLightView.setImageResource(R.drawable.device_control_nightline_offline);
            // A running fade is cancelled first so it cannot move alpha away from 1 after the
            // reset.
            nightLightView.animate().cancel();
            nightLightView.setAlpha(1f);
            nightLightView.setTag(null);
        }
    }

    /**
     * Updates the grid first, then this channel's bit, and last the background from the whole
     * mask. The first call after construction or reset also replaces the offline background.
     */
    public void setChannelStatus(int channel, boolean onOff) {
        if (!initialized) {
            initialized = true;
            backgroundView.setImageResource(useSecondStyle ? R.drawable.device_control_switch2_bgoff : R.drawable.device_control_switch1_bgoff);
        }
        gridView.setStatus(channel, onOff);
        int mask = 1 << channel;
        if (onOff) {
            selectedBits = selectedBits | mask;
        } else {
            // Clears the channel's bit, the same as selectedBits & ~mask. With bits 101 and
            // channel 0, ~selectedBits is ...11010, OR with mask gives ...11011, and inverting
            // gives 100.
            selectedBits = ~(mask | ~selectedBits);
        }
        // The background shows on while any channel bit is still set.
        updateBackground(selectedBits != 0);
    }
}
