/*
 * Shows a device's picture: a switch device gets a bound SwitchStatusView, and any other device
 * gets a static icon chosen by DeviceItemFactory. Child views are looked up in onFinishInflate,
 * which the framework calls after XML inflation and the code constructor calls itself. XML
 * attributes set whether status is shown and the dot size, and onFinishInflate applies them to the
 * status view. The setIcon methods decide which of the two child views is visible.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.ScreenUtil;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;
import com.cydalin.ui.home.adapter.SwitchStatusView;

public class DeviceIconView extends LinearLayout {
    private ImageView iconView;
    private DeviceBase device;
    private SwitchStatusView statusView;

    /**
     * Defaults to true when the attribute is absent or the view is built in code.
     */
    private boolean showStatus = true;

    /**
     * Dot sizes in dp from XML. 0 means the status view keeps its own size.
     */
    private int dotWidth, dotHeight;

    public DeviceIconView(Context context) {
        super(context);
        initView();
        // Created in code, so onFinishInflate isn't called by the framework. Calling it here binds
        // the children.
        onFinishInflate();
    }

    public DeviceIconView(Context context, String deviceId) {
        this(context);
        // Only stores the device. No icon is drawn until a setIcon method is called.
        device = DeviceCenter.getInstance().getDevice(deviceId);
    }

    public DeviceIconView(Context context, DeviceBase device) {
        this(context);
        this.device = device;
    }

    public DeviceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indices used here: 0 is showStatus, 1 is the dot height and 2 is the dot
        // width.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviceIcon);

        if (mTypedArray.hasValue(0)) {
            showStatus = mTypedArray.getBoolean(0, true);
        }

        if (mTypedArray.hasValue(2)) {
            dotWidth = mTypedArray.getInt(2, 0);
        }

        if (mTypedArray.hasValue(1)) {
            dotHeight = mTypedArray.getInt(1, 0);
        }

        mTypedArray.recycle();

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_icon_device, this);
    }

    public void clearIcon() {
        // Resource id 0 removes the image from the icon view.
        iconView.setImageResource(0);
        statusView.clear();
    }

    /**
     * The child views are bound here, once this view is inflated from XML or created in code. The
     * attribute fields were set in the constructor, so they are ready at this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.iv_dev_icon);
        statusView = (SwitchStatusView) findViewById(R.id.switch_icon);
        SpLogger.logDebug("DeviceIconView", "onFinishInflate:showStatus=" + showStatus);
        statusView.setStatusShownEnable(showStatus);

        if (dotWidth != 0) {
            // The attribute is in dp and is converted to pixels before it reaches the status view.
            statusView.setDotWidth(ScreenUtil.dpToPxScaled(dotWidth));
        }

        if (dotHeight != 0) {
            statusView.setDotHeight(ScreenUtil.dpToPxScaled(dotHeight));
        }
    }

    public void setIconByDevice(DeviceBase device) {
        // Always passes online as true, so the icon is picked in its online form.
        setIconByDeviceWithStatus(device, true);
    }

    public void setIconByDeviceId(String deviceId) {
        setIconByDevice(DeviceCenter.getInstance().getDevice(deviceId));
    }

    /**
     * The isOnLine flag affects only non-switch devices, where it is passed to getDeviceIcon. A
     * null device clears both views and leaves the empty icon view visible.
     */
    public void setIconByDeviceWithStatus(DeviceBase device, boolean isOnLine) {
        this.device = device;
        if (this.device != null) {
            if (this.device instanceof SwitcherDevice) {
                statusView.bindDevice((SwitcherDevice) this.device);
                statusView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
                statusView.setVisibility(GONE);
                iconView.setImageResource(DeviceItemFactory.create(device, getContext()).getDeviceIcon(device, isOnLine));
            }
        } else {
            clearIcon();
            iconView.setVisibility(VISIBLE);
            statusView.setVisibility(GONE);
        }
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        // Before onFinishInflate the status view is still null. The field is then applied when
        // onFinishInflate runs.
        if (statusView != null) {
            statusView.setStatusShownEnable(this.showStatus);
        }
    }
}
