/*
 * Pull-to-refresh header that shows a summary of the devices held by DeviceCenter. onFinishInflate
 * finds the hint TextView, and every onPrepare rebuilds the text through updateHint and
 * getTopbarHint. The hint counts total, online, offline and low-battery devices and colors those
 * numbers with the main color. updateHint relies on hintView, so it needs onFinishInflate to have
 * run first.
 */
package com.cydalin.ui.device.tab;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.device.bean.DeviceItem;

import java.util.List;

/**
 * @Description :设备管理 Header View
 */
public class DeviceHeaderView extends SwipeRefreshHeaderLayout {
    private TextView hintView;

    public DeviceHeaderView(Context context) {
        this(context, null);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设备是否断开
     */
    private boolean isDisconnected(DeviceBase device) {
        // A null device returns false. Only the remote-adapter state Disconnected counts as
        // disconnected, so every other state is counted as online by the caller.
        return device != null && DeviceConnectState.Disconnected.equals(device.getDeviceConnectState(AdapterType.Remote));
    }

    /**
     * topbar 提示字
     */
    private SpannableStringBuilder getTopbarHint(){
        List<DeviceBase> deviceBases = DeviceCenter.getInstance().getAllDevices();
        int deviceCount = 0, onlineDeviceNum = 0, lowBatteryNum = 0;

        if (deviceBases != null && !deviceBases.isEmpty()) {
            // The total comes from the list size, so null entries are in it but are never counted
            // online. For example, with 3 entries of which one is null and one is disconnected:
            // total 3, online 1, offline 3 - 1 = 2.
            deviceCount = deviceBases.size();
            for (DeviceBase device : deviceBases) {
                if (device == null) continue;
                if (!isDisconnected(device)) {
                    ++onlineDeviceNum;
                }
                if (DeviceItem.isLowBattery(device)) {
                    ++lowBatteryNum;
                }
            }
        }

        // Offline is not counted directly; it is derived as total minus online.
        String hint = ResourceUtils.getFormattedString(R.string.device_list_top_bar_hint, deviceCount, onlineDeviceNum, deviceCount - onlineDeviceNum, lowBatteryNum);
        //用户的家庭的身份是家长时才显示长按提醒
        if (FamilyStorage.isFamilyHead()) {
            hint += " \n" + ResourceUtils.getString(R.string.device_list_hint);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(hint);

        // Online and offline are highlighted together as one "online/offline" run, for example
        // "2/1", so the format resource has to render them in that form.
        String[] hilights = {String.valueOf(deviceCount),
                String.valueOf(onlineDeviceNum) + "/" + String.valueOf(deviceCount - onlineDeviceNum),
                String.valueOf(lowBatteryNum)};
        int start;
        int end = 0;
        for (int i = 0; i < hilights.length; i++) {
            // Each search starts where the last match ended, so repeated values are matched in
            // order. For example, with total 2 and online 2, the second "2/0" is looked up after
            // the first "2".
            start = hint.indexOf(hilights[i], end);
            end = start + hilights[i].length();
            builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), start, end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * 更新提醒语
     */
    public void updateHint() {
        hintView.setText(getTopbarHint());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        hintView = findViewById(R.id.text_header);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The counts are recomputed each time the header prepares, so the summary reflects the
        // device state when a pull starts.
        updateHint();
    }

}
