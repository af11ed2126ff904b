/*
 * Shows two numbered lists of device names, one for offline and one for online devices, built from
 * the device id lists passed in the launching Intent. bindViews does all the work. It wires the
 * title bar's back button and closes the screen when both lists are missing or empty. It then
 * resolves each id through DeviceCenter, skips ids that resolve to no device, and writes each
 * numbered text, or "无" when nothing resolved, into its TextView. getDeviceName and isListEmpty
 * are the helpers it relies on.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

/**
 * 显示在线与离线设备列表
 */
public class CheckDeviceInfoListActivity extends BaseActivity {
    private TextView offlineInfoView;
    private TextView onlineInfoView;
    private CustomTitlebar titlebar;

    private ArrayList<String> onlineList;
    private ArrayList<String> offlineList;

    /**
     * Returns the device's own name, falling back to the product name looked up by productId when
     * that name is empty; a null device gives "".
     */
    public String getDeviceName(DeviceBase deviceBase) {
        if (deviceBase != null) {
            return TextUtils.isEmpty(deviceBase.name) ? ProductManager.getInstance().getProductName(deviceBase.productId) : deviceBase.name;
        }
        return "";
    }

    /**
     * Treats a missing Intent extra (null) the same as an empty list, so both loops and the early
     * exit can use one check.
     */
    public boolean isListEmpty(ArrayList<String> infList) {
        return infList == null || infList.isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void bindViews() {
        offlineInfoView = findViewById(R.id.offline_device_info);
        onlineInfoView = findViewById(R.id.online_device_info);

        titlebar = findViewById(R.id.tb_checkdeviceinfo_titlebarview);
        titlebar.showBackAndTitle("设备列表");
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                switch (btn) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });


        onlineList = getIntent().getStringArrayListExtra("check_ondev_info");
        offlineList = getIntent().getStringArrayListExtra("check_offdev_info");
        // There is nothing to show when neither extra carries an id, so the screen closes before
        // any view text is set.
        if (isListEmpty(onlineList) && isListEmpty(offlineList)) {
            finish();
            return;
        }
        // Each string starts with "1." and the next number is added before every shown name except
        // the first. For three ids that all resolve to A, B and C, the result is "1.A\n2.B\n3.C".
        String offlineDev = "1.";
        String onlineDev = "1.";
        int offlineCount = 0;
        int onlineCount = 0;
        if (!isListEmpty(offlineList)) {
            for (int i = 0; i < offlineList.size(); i++) {
                String devId = offlineList.get(i);
                String name = "";
                DeviceBase base = DeviceCenter.getInstance().getDevice(devId);
                // An id unknown to DeviceCenter is skipped without using up a number, so numbering
                // stays consecutive over resolved devices only.
                if (base != null) {
                    name = getDeviceName(base);
                    if (offlineCount > 0) {
                        offlineDev = offlineDev + "\n" + (offlineCount + 1) + ".";
                    }
                    offlineDev = offlineDev + name;
                    offlineCount++;
                }
            }
        }
        // Same numbering as the offline loop, with its own counter so each list restarts at 1.
        if (!isListEmpty(onlineList)) {
            for (int j = 0; j < onlineList.size(); j++) {
                String devId = onlineList.get(j);
                String name = "";
                DeviceBase base = DeviceCenter.getInstance().getDevice(devId);
                if (base != null) {
                    name = getDeviceName(base);
                    if (onlineCount > 0) {
                        onlineDev = onlineDev + "\n" + (onlineCount + 1) + ".";
                    }
                    onlineDev = onlineDev + name;
                    onlineCount++;
                }
            }
        }
        // A string still at its starting "1." (length 2) means no name was appended, so it becomes
        // "无"; a lone resolved device whose name and product name are both empty gives the same
        // result.
        if (offlineDev.length() <= 2){
            offlineDev = "无";
        }
        if (onlineDev.length() <= 2){
            onlineDev = "无";
        }
        offlineInfoView.setText(offlineDev);
        onlineInfoView.setText(onlineDev);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_checkdeviceinfo;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
