/*
 * Draws a switch device's state as a main icon plus a row of per-channel dot images. bindDevice
 * stores the device, reads its real-time info string from DeviceCenter, turns it into a
 * SwitchStatus and rebuilds the dots. Without a usable status it falls back to one off dot per
 * channel. When statusShownEnable is false, the dots and the main icon are drawn off whatever the
 * channel status or connection. The child views must be inflated by initViews before any bind,
 * which the attribute and device constructors do.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ui.ScreenUtil;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

import java.util.List;

public class SwitchStatusView extends RelativeLayout {

    private static final String TAG = "SwitchStatusView";
    private SwitcherDevice device;
    private ImageView statusIcon;
    private LinearLayout statusLayout;
    private SwitchStatus switchStatus;
    private boolean statusShownEnable = true;


    /**
     * Removes the dots and forgets the bound device and status. The main icon keeps its last image
     * until the next bind.
     */
    public void clear() {
        statusLayout.removeAllViews();
        switchStatus = null;
        device = null;
    }

    public void setDotWidth(int width) {

    }

    public void setDotHeight(int height) {

    }


    /**
     * Inflates nothing itself; the device constructors chain here and then call initViews.
     */
    public SwitchStatusView(Context context) {
        super(context);
    }

    public SwitchStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwitchStatusView(Context context, SwitcherDevice device) {
        this(context);
        this.device = device;
        initViews();
        bindDevice(device);

    }

    public SwitchStatusView(Context context, SwitcherDevice device, boolean statusShownEnable) {
        this(context);
        this.device = device;
        this.statusShownEnable = statusShownEnable;
        initViews();
        bindDevice(device);
    }

    public SwitchStatusView(Context context, SwitcherDevice switcherDevice, int width, int height) {
        this(context);
        device = switcherDevice;
        initViews();
        bindDevice(device);
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children to it, so the lookups
        // below find them inside this view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_switch_status, this);

        statusIcon = (ImageView) v.findViewById(R.id.iv_switch_icon);
        statusLayout = (LinearLayout) v.findViewById(R.id.status_layout);
    }

    /**
     * Builds one channel dot. Every dot except the first gets a left margin of 15 divided by the
     * channel count in integer division, passed to ScreenUtil.dpToPxScaled. So 2 channels give 7,
     * 3 give 5, and more than 15 channels give 0.
     */
    private View createDotItemView(int onOff, int index, int number) {

        SpLogger.logDebug(TAG, "createDotItemView:mStatusShownEnable=" + statusShownEnable);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index != 0) {
            layoutParams.leftMargin = ScreenUtil.dpToPxScaled(15 / number);
        }
        imageView.setLayoutParams(layoutParams);

        // Offline takes precedence over on/off. An onOff of 1 draws on and any other value draws
        // off, and a disabled status display always draws off.
        if (statusShownEnable && device.isRemoteDisconnected()) {
            imageView.setImageResource(R.drawable.device_switchline_offline);
        } else if (statusShownEnable && onOff == 1) {
            imageView.setImageResource(R.drawable.device_switchline_on);
        } else {
            imageView.setImageResource(R.drawable.device_switchline_off);
        }
        return imageView;
    }


    /**
     * Fallback when there is no parsed status. It draws the device's channel count as off dots;
     * with no device there are no dots, just the off icon.
     */
    private void showIconWithoutStatus() {
        statusLayout.removeAllViews();

        if (device != null) {
            int number;
            number = device.getChannelNumber();
            SpLogger.logDebug(TAG, "showSwitchIconWithoutStatus:number=" + number);
            for (int i = 0; i < number; i++) {
                View view = createDotItemView(0, i, number);
                statusLayout.addView(view);
            }

            if (statusShownEnable && device.isRemoteDisconnected()) {
                statusIcon.setImageResource(R.drawable.device_icon_switch_offline);
            } else {
                statusIcon.setImageResource(R.drawable.device_icon_switch_off);
            }
        } else {
            statusIcon.setImageResource(R.drawable.device_icon_switch_off);
        }
    }


    private void showSwitchStatus() {
        statusLayout.removeAllViews();
        SpLogger.logDebug(TAG, "showSwitchStatus:mStatusShownEnable=" + statusShownEnable + " mSwitchStatus=" + switchStatus);

        // A missing status or channel list goes to the fallback instead of leaving the row empty.
        if (switchStatus == null || switchStatus.channels == null) {
            showIconWithoutStatus();
            return;
        }
        List<SwitchStatus.Channel> channelList = switchStatus.channels;
        boolean isAllChannelOff = true;
        // Null channels are skipped but still count toward size, so each dot's index and the
        // margin divisor come from the full list. With channels [on, null, off], dots are built
        // for indexes 0 and 2, and the second gets 15/3 = 5 as its margin.
        for (int i = 0; i < channelList.size(); i++) {
            SwitchStatus.Channel channel = channelList.get(i);
            if (channel != null) {
                View view = createDotItemView(channel.status, i, channelList.size());
                statusLayout.addView(view);
                if (channel.status == 1) {
                    isAllChannelOff = false;
                }
            }
        }

        // The main icon shows offline when the device is remote-disconnected, on when at least one
        // channel has status 1, and off otherwise or when status display is disabled.
        if (statusShownEnable && device.isRemoteDisconnected()) {
            statusIcon.setImageResource(R.drawable.device_icon_switch_offline);
        } else if (statusShownEnable && !isAllChannelOff) {
            statusIcon.setImageResource(R.drawable.device_icon_switch_on);
        } else {
            statusIcon.setImageResource(R.drawable.device_icon_switch_off);
        }


    }

    /**
     * Each call re-reads the device info, so calling it again refreshes the view with the current
     * status.
     */
    public void bindDevice(SwitcherDevice device) {
        this.device = device;
        switchStatus = queryStatus(device);
        showSwitchStatus();
    }

    /**
     * Only stores the flag; the drawing picks it up at the next bindDevice.
     */
    public void setStatusShownEnable(boolean statusShownEnable) {
        this.statusShownEnable = statusShownEnable;
    }

    /**
     * Returns null for a null device or an empty info string. Otherwise the device parses the
     * info, and a non-null result is reSorted before it is returned.
     */
    private SwitchStatus queryStatus(SwitcherDevice target) {
        if (target == null) {
            return null;
        }

        String info = DeviceCenter.getInstance().getDeviceInfo(target.id);
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        SwitchStatus status = (SwitchStatus) target.transformRealTimeStatus(info);
        if (status != null) {
            status.reSort();
        }
        return status;

    }
}
