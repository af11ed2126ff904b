package com.cydalin.ui.device.activity;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

class ModifyDevName$4
        implements OnCallback<String> {

    final String newName;
    final ModifyDevName activity;

    ModifyDevName$4(final ModifyDevName modifyDevName, final String s) {
        activity = modifyDevName;
        newName = s;
    }

    @Override
    public void onResultCallback(int ret, String obj) {
        // The loading state is dismissed before any result message is shown.
        activity.loadingHelper.dismiss();
        // Only code 200 counts as success: the local name is updated and the screen closes. Any
        // other code keeps the screen open with the typed text.
        if (200 == ret) {
            // 更新当前设备名称并保存
            DeviceCenter.getInstance().modifyDeviceName(activity.device, newName);
            activity.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_ok));
            // 界面返回
            activity.finish();
        } else {
            activity.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_failed));
        }
    }
}
