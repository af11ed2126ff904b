/*
 * Lets the user rename a device and saves the new name to the cloud and then locally. initView
 * finds the device from the "device_id" intent extra and prefills the editor with its name, or
 * with its product name when the name is empty. It also wires the clear, text-watch and save
 * listeners. Saving checks the network, shows a loading dialog and sends the name through the
 * device cloud business. RenameCallback dismisses the dialog and, on code 200, stores the name in
 * DeviceCenter and closes the screen.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.spotmau.R;

public class ModifyDevName extends BaseSpotmauActivity {

    Device device;
    TextView saveText;
    EditText nameEdit;
    ImageView clearIcon;
    // 加载对话框
    LoadingDialog loadingHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dev_name;
    }

    @Override
    public void initView() {
        // Null when the extra is missing or empty, or when no device has that id; fillName then
        // leaves the editor empty.
        device = loadDevice();
        loadingHelper = new LoadingDialog(this);

        nameEdit = (EditText) findViewById(R.id.et_dev_name);
        clearIcon = (ImageView) findViewById(R.id.rl_btn_clear);
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(new ClearClickListener(this));
        /*text view listener*/
        nameEdit.addTextChangedListener(new NameWatcher(this));

        /*save button click listener*/
        saveText = (TextView) findViewById(R.id.btu_save);
        saveText.setOnClickListener(new SaveClickListener(this));

        saveText.setTextColor(ResourceUtils.getColor(R.color.modify_sace));
        // Save starts disabled. The watcher is already attached when fillName runs, so a prefilled
        // name re-enables it.
        saveText.setEnabled(false);
        fillName();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 加载设备对象
     */
    private Device loadDevice() {
        // 获取关联设备ID
        Intent intent = getIntent();
        Device dev = null;
        if (intent != null) {
            String deviceId = intent.getStringExtra("device_id");
            Logger.d("modifydevname", "deviceId:" + deviceId);
            if (!StringUtils.isEmpty(deviceId)) {
                // Looked up once here; later name changes go through the same DeviceCenter
                // instance.
                dev = DeviceCenter.getInstance().getDeviceById(deviceId);
            }
        }
        return dev;
    }

    /**
     * 填充设备名称
     */
    private void fillName() {
        if (device != null) {
            String name = device.name;
            if (StringUtils.isEmpty(name)) {
                name = ProductManager.getInstance().getProductName(
                        device.productId);
            }
            // 设置需要修改的名称到编辑区
            nameEdit.setText(name);

            // Puts the cursor after the last character so typing continues the existing name.
            nameEdit.setSelection(nameEdit.getText().toString().length());
            nameEdit.setHint("");
        }
    }

    /**
     * 保存设备名称
     */
    final void saveName() {
        //网络连接不可用
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingHelper.showMessage(ResourceUtils
                    .getString(R.string.network_disconnected));
        }
        //提交给服务端并刷新到本地
        else {
            //提交到服务端
            loadingHelper.showLoading(ResourceUtils.getString(R.string.modify_ing));
            // The text is read at tap time and captured in the callback, so edits made while the
            // request runs do not change what gets stored.
            final String newName = nameEdit.getText().toString();

            User user = UserManager.getInstance().getCurrentUser();
            // "modifyname" is passed along with the device, current user and new name; the reply
            // arrives in RenameCallback.
            DeviceFactory.getDeviceCloudBusiness().requestUpdateDeviceName("modifyname", device, user,
                    newName, new RenameCallback(this, newName));
        }
    }

    static class ClearClickListener implements View.OnClickListener {

        final ModifyDevName activity;

        ClearClickListener(ModifyDevName modifyDevName) {
            activity = modifyDevName;
        }

        @Override
        public void onClick(View v) {
            // Clearing fires NameWatcher, which disables save and hides this icon.
            activity.nameEdit.setText("");
        }
    }

    static class NameWatcher
            implements TextWatcher {

        final ModifyDevName activity;

        NameWatcher(ModifyDevName modifyDevName) {
            activity = modifyDevName;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables save and shows the clear icon, including text of only
            // spaces; empty text reverses both.
            if (s.length() > 0) {
                activity.saveText.setTextColor(ResourceUtils
                        .getColor(R.color.modify_saure));
                activity.saveText.setEnabled(true);
                activity.clearIcon.setVisibility(View.VISIBLE);
            } else {
                activity.saveText.setTextColor(ResourceUtils
                        .getColor(R.color.modify_sace));
                activity.saveText.setEnabled(false);
                activity.clearIcon.setVisibility(View.GONE);
            }
        }
    }

    static class SaveClickListener implements View.OnClickListener {

        final ModifyDevName activity;

        SaveClickListener(ModifyDevName modifyDevName) {
            activity = modifyDevName;
        }

        @Override
        public void onClick(View v) {
            activity.saveName();
        }
    }

    static class RenameCallback
            implements OnCallback<String> {

        final String newName;
        final ModifyDevName activity;

        RenameCallback(final ModifyDevName modifyDevName, final String s) {
            activity = modifyDevName;
            newName = s;
        }

        @Override
        public void onResultCallback(int ret, String obj) {
            // The dialog is dismissed before either outcome's message is shown.
            activity.loadingHelper.dismiss();
            // Only code 200 counts as success. Any other code keeps the screen open with a failure
            // message so the user can try again.
            if (200 == ret) {
                // 更新当前设备名称并保存
                DeviceCenter.getInstance().modifyDeviceName(activity.device, newName);
                // The local name is updated only after the cloud accepts it, and the screen is
                // then finished.
                activity.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_ok));
                // 界面返回
                activity.finish();
            } else {
                activity.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_failed));
            }
        }
    }
}
