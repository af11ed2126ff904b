/*
 * Renders one device row in the alert settings list and lets the user turn alerts for that device
 * on or off. After inflation, onFinishInflate wires the child views and the click handler. bind
 * then fills the row from a DeviceBase and sets the checked state from whether
 * DeviceMessageManager lists the device. A tap on the action area calls toggleFollow, which shows
 * a spinning icon and asks the manager to add or remove the device id. On the reply, it stops the
 * spinner and flips the checked flag only if the row still shows the same device.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.message.manager.DeviceMessageManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.spotmau.R;

public class MsgAlertCustomListItem extends RelativeLayout {

    /**
     * mDevice
     */
    DeviceBase device;
    /**
     * followed state
     */
    boolean checked = false;
    /**
     * Divider
     */
    private View divider;
    /**
     * follow state icon
     */
    private ImageView statusIcon;
    /**
     * DeviceIconView
     */
    private DeviceIconView deviceIcon;
    /**
     * name
     */
    private TextView nameText;
    /**
     * action layout
     */
    private LinearLayout actionLayout;

    public MsgAlertCustomListItem(Context context) {
        super(context);
    }

    public MsgAlertCustomListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * stop animation view
     *
     * @param view
     */
    private void stopAnimation(View view) {
        // Only cancels the running rotation; the icon keeps the loading drawable until setChecked
        // replaces it.
        view.clearAnimation();
    }

    /**
     * show loading view
     *
     * @param view
     */
    private void showLoading(ImageView view) {
        // Swaps in the loading image and starts the rotate animation on it; stopLoading later
        // cancels the rotation.
        view.setImageResource(R.drawable.loading);
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate));
    }

    /**
     * set checked state
     *
     * @param checked
     */
    private void setChecked(boolean checked) {
        // The flag decides which request toggleFollow sends, and the icon is kept in step with it:
        // the followed image when true, the unfollowed image when false.
        this.checked = checked;
        if (this.checked) {
            statusIcon.setImageResource(R.drawable.ws_doorlock_followed_btn);
        } else {
            statusIcon.setImageResource(R.drawable.ws_doorlock_unfollow_btn);
        }
    }

    /**
     * @param isCustom
     * @param isEnd
     */
    private void updateDividerMargin(boolean isCustom, boolean isEnd) {
        // A new 1dp-high, full-width params object pinned to the bottom of the row replaces the
        // divider's layout params on each call.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1.0F));
        // The left margin is 20dp in every case but one: a non-tag row that is last gets 0, so its
        // divider runs the full width. Example: isCustom=false with isEnd=true gives 0, while
        // isCustom=true with isEnd=true still gives 20dp.
        if (isCustom) {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        } else if (isEnd) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(params);
    }

    /**
     * show loading state
     */
    private void setLoading() {
        // Disabling clicks while a request is pending keeps a second tap from sending another add
        // or remove before the first reply arrives.
        actionLayout.setClickable(false);
        actionLayout.setBackgroundResource(R.drawable.ws_doorlock_unfollow_bk);
        this.showLoading(statusIcon);
    }

    /**
     * stop loading
     */
    final void stopLoading() {
        // Restores clicks and clears the background that setLoading set.
        actionLayout.setClickable(true);
        actionLayout.setBackgroundResource(0);
        this.stopAnimation(statusIcon);
    }

    /**
     * reset
     */
    public void reset() {
        // Clears the flag and any pending loading state, so a reused row starts unchecked and
        // clickable; the icon image is set by the next bind.
        checked = false;
        this.stopLoading();
    }

    /**
     * bind data
     *
     * @param device
     * @param isLast
     * @param isTag
     */
    public void bind(DeviceBase device, boolean isLast, boolean isTag) {
        this.device = device;
        // With a null device, only the field is cleared and the row's views keep whatever they
        // showed before.
        if (this.device != null) {
            deviceIcon.setIconByDevice(this.device);
            nameText.setText(DeviceAdapterUtils.getDeviceName(device));
            DeviceMessageManager deviceMessageManager = DeviceMessageManager.getInstance();
            // Alerts are followed unless the device is on the shielded list.
            setChecked(deviceMessageManager.findDevice(this.device.id) == -1);
            this.updateDividerMargin(isTag, isLast);
        }
    }

    /**
     * toggle follow
     */
    public void toggleFollow() {
        // Needs a bound non-null device, because device.id is read below, so this must only run
        // after bind.
        this.setLoading();
        // The reply carries no device id: the id asked for is kept to match the bound device.
        final String deviceID = device.id;
        // A checked row calls addDevice, which puts the id on the list that bind treats as not
        // followed; an unchecked row calls removeDevice.
        if (checked) {
            DeviceMessageManager manager = DeviceMessageManager.getInstance();
            manager.addDevice(device.id, new ResultCallback() {
                @Override
                public void onResultCallback(int resultCode, Object object) {
                    // Loading is stopped on every reply, even when the row now shows another
                    // device.
                    stopLoading();
                    if (!TextUtils.isEmpty(deviceID) && deviceID.equals(device.id)) {
                        // Code 200 is the only success: the flag flips and the icon follows it.
                        // Any other code shows an error toast and re-applies the current flag, so
                        // the loading image is replaced without changing the state.
                        if (resultCode == 200) {
                            setChecked(!checked);
                        } else {
                            Toast.makeText(getContext(), R.string.app_system_error, Toast.LENGTH_SHORT).show();
                            setChecked(checked);
                        }
                    }
                }
            });
        } else {
            DeviceMessageManager manager = DeviceMessageManager.getInstance();
            manager.removeDevice(device.id, new ResultCallback() {
                @Override
                public void onResultCallback(int resultCode, Object object) {
                    stopLoading();
                    if (!TextUtils.isEmpty(deviceID) && deviceID.equals(device.id)) {
                        // Same result handling as the add reply, applied to removal.
                        if (resultCode == 200) {
                            setChecked(!checked);
                        } else {
                            Toast.makeText(getContext(), R.string.app_system_error, Toast.LENGTH_SHORT).show();
                            setChecked(checked);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here, after inflation; bind, toggleFollow and the loading helpers
        // all use these fields, so none of them may run before this.
        deviceIcon = (DeviceIconView) findViewById(R.id.listitem_icon);
        nameText = (TextView) findViewById(R.id.listitem_text);
        statusIcon = (ImageView) findViewById(R.id.listitem_follow);
        actionLayout = (LinearLayout) findViewById(R.id.listitem_follow_layout);
        // Taps are taken only by the follow area, not by the whole row.
        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        divider = findViewById(R.id.layout_divider_horizontal);
    }
}
