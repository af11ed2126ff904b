/*
 * Shows a rename dialog for one device. The text box starts with the device's stored name, or with
 * its product name when that is empty, and OK sends the new name to the cloud. The constructor
 * builds the layout and button callback first, then finds the views and creates the loading
 * dialog, so both exist before any button can be pressed. A 200 reply writes the name into
 * DeviceCenter, and any reply closes both the loading dialog and this dialog.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;
import app.component.AppServices;

public class ModifyDevNameDialog extends CustomDialog {
    private EditText nameInput;
    private ImageView clearButton;
    private ViewGroup contentView;
    /**
     * May be null, in which case fillName leaves the input untouched.
     */
    private DeviceBase device;
    private LoadingDialog loadingDialog;

    public ModifyDevNameDialog(BaseActivity context, DeviceBase device) {
        super(context);
        this.device = device;
        buildView();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void buildView() {
        setTitle(R.string.modifydevname_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (ViewGroup) inflater.inflate(R.layout.dialog_modifydevname, null);
        setContentView(contentView);
        setButtonTextRes(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Cancel closes the dialog at once; OK leaves closing to submitName, which closes it only
        // after the cloud replies.
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(com.cydalin.ui.view.CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        submitName();
                        break;
                }
            }
        });
    }

    private void submitName() {
        // When offline, a toast is shown and the dialog stays open so the user can retry.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showShort(context, R.string.network_error);
            return;
        }
        loadingDialog.show(ResourceUtils.getString(R.string.modifydevname_ing));
        // The text is sent exactly as typed, with no trimming or empty check.
        final String newName = nameInput.getText().toString();

        AppServices.getComponents().getUserManager().getUserManager().refreshUser(null, null);
        CoreFactory.getCloudApi().modifyDeviceName("modifyname", device, newName, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                // Runs for every reply code, so the loading dialog and this dialog close whether
                // the rename succeeded or not.
                loadingDialog.dismiss();
                cancel();
                if (200 == code) {
                    // Only a 200 reply changes the locally held name; any other code leaves it as
                    // it was.
                    DeviceCenter.getInstance().setName(device, newName);
                    ToastUtil.showShort(context, R.string.modifydevname_succ);
                } else {
                    ToastUtil.showShort(context, R.string.modifydevname_fail);
                }
            }
        });
    }

    private void fillName() {
        if (device == null) {
            return;
        }
        String text = device.name;
        if (StringUtils.isEmpty(text)) {
            // Fallback: a device with an empty name shows its product's name, looked up by
            // productId.
            text = ProductManager.Companion.getInstance().getProductName(device.productId);
        }
        nameInput.setText(text);
        // Moves the cursor after the last character so typing extends the name.
        nameInput.setSelection(nameInput.getText().toString().length());
        nameInput.setHint("");
    }

    public void initViews() {
        // Created here rather than in buildView, and submitName depends on it, so initViews must
        // run before OK can be tapped, as the constructor ensures.
        loadingDialog = new LoadingDialog((BaseActivity) context);
        nameInput = (EditText) contentView.findViewById(R.id.et_modifydev_name);
        clearButton = (ImageView) contentView.findViewById(R.id.iv_modifydev_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameInput.setText("");

            }
        });
        fillName();
    }

}
