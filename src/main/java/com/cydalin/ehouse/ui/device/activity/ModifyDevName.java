/*
 * Lets the user rename one device. initData looks the device up from the intent's id, wires the
 * name field, its clear button and the title bar, then fillName pre-fills the current name or a
 * default for the product. The Done button is enabled only while the field holds text. submitName
 * checks the network, shows a loading dialog and calls DeviceManager.rename with the current user;
 * success closes the screen and failure shows a toast.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceManager;
import com.cydalin.business.product.ProductNames;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.command.CommandCallback;
import com.cydalin.core.command.bean.Command;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;

/**
 * 修改设备名称页面
 */
public class ModifyDevName extends BaseActivity {
    /**
     * The text watcher reads this field, so it has to be assigned before fillName sets the text;
     * initData keeps that order.
     */
    CustomTitlebar titlebar;
    private ImageView iconView;
    /**
     * Null when the intent has no usable id or DeviceCenter has no match; fillName then leaves the
     * field empty.
     */
    Device device;
    EditText nameEdit;
    LoadingDialog progressDialog;
    ImageView clearButton;

    private Device getDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("device_id");
            Logger.info("modifydevname", "deviceId:" + deviceId);
            if (!StringUtils.isEmpty(deviceId)) {
                // Whatever DeviceCenter holds for the id, possibly null.
                return DeviceCenter.getInstance().getDevice(deviceId);
            }
        }
        return null;
    }

    private void fillName() {
        if (device != null) {
            String name = device.name;
            // A device with no name gets the default name for its product type.
            if (StringUtils.isEmpty(name)) {
                name = ProductNames.getDefaultName(ProductType.valueOf(device.productId));
            }
            nameEdit.setText(name);
            // Puts the cursor after the last character so typing appends to the name.
            nameEdit.setSelection(nameEdit.getText().toString().length());
            nameEdit.setHint("");
        }
    }

    /**
     * Called from the title bar's Done button; a request is only made when a network is available.
     */
    final void submitName() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Dismissed in case it is still shown, then reused just to show the no-network toast.
            progressDialog.dismiss();
            progressDialog.showToast(ResourceUtils
                    .getString(R.string.msg_no_network));
        } else {
            progressDialog.show("正在改名");
            // Sent exactly as typed, without trimming.
            final String newName = nameEdit.getText().toString();
            User user = UserManager.getInstance().getCurrentUser();
            DeviceManager.getInstance().rename("modifyname", device, user, newName,
                    new CommandCallback<ResPayload>() {
                        @Override
                        public void onErrorResponse(Command command, Throwable throwable) {
                            progressDialog.dismiss();
                            progressDialog.showToast("改名失败");
                        }

                        @Override
                        public void onCommandResponse(Command command, ResPayload response) {
                            progressDialog.dismiss();
                            // Closing the screen is the only sign of success; nothing is refreshed
                            // here.
                            finish();
                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_sportbrace_name;
    }

    @Override
    public void initData() {
        device = getDeviceFromIntent();

        progressDialog = new LoadingDialog(this);
        nameEdit = (EditText) findViewById(R.id.edittext);

        clearButton = (ImageView)findViewById(R.id.clearbut);
        // Hidden at first; the text watcher shows it once the field has text.
        clearButton.setVisibility(View.GONE);
        iconView = (ImageView) findViewById(R.id.icon);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character gives length 1, which shows the clear button and enables
                // Done; clearing the field hides it and disables Done again.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                titlebar.setRightEnable(s.length() >= 1);
            }
        });

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.showBackAndRightText("修改名称", "完成");
        titlebar.setButtonOnClickCallback(new CustomTitlebar.SimpleLeftRightTxtCallback() {
            @Override
            public void onLeftClick() {
                super.onLeftClick();
                finish();
            }

            @Override
            public void onRightClick() {
                super.onRightClick();
                submitName();
            }
        });
        titlebar.setRightTxtColor(R.color.word_blue);
        // Disabled until there is text; when a device is found, fillName's setText fires the
        // watcher and enables it.
        titlebar.setRightEnable(false);
        // Runs last because setting the text triggers the watcher, which needs titlebar.
        fillName();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
