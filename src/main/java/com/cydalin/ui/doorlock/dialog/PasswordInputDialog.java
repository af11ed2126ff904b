/*
 * A bottom-anchored dialog fragment that collects a door lock password through an on-screen keypad
 * and passes it to a caller-supplied callback. newInstance puts the device id into the arguments,
 * and loadArguments looks it up and dismisses the dialog when that id does not resolve to a
 * SmartDoorDevice. Keypad presses append digits, delete the last one or close the dialog. When the
 * grid view reports a complete password, the callback receives it and the dialog closes. onDismiss
 * clears the entered digits on every dismissal path.
 */
package com.cydalin.ui.doorlock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.CustomKeyboardAdapter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class PasswordInputDialog extends BaseAlertDialogFragment {

    /**
     * The device id travels in the argument bundle under the key "deviceId", which loadArguments
     * reads back with the same key.
     */
    public static PasswordInputDialog newInstance(String deviceId) {
        PasswordInputDialog f = new PasswordInputDialog();

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        f.setArguments(args);
        return f;
    }

    private CustomGridPasswordView passwordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable set, the back key can cancel the dialog, and cancellation also ends in
        // onDismiss.
        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the digits before the base dismissal so the entered password does not stay in the
        // view.
        passwordView.clearPassword();
        super.onDismiss(dialog);
    }

    @Override
    protected void loadArguments() {
        if (getArguments() != null) {
            String did = getArguments().getString("deviceId");
            DeviceBase dev = DeviceCenter.getInstance().getDevice(did);
            // An unknown id or a device that is not a SmartDoorDevice leads to dismiss(), the same call
            // the cancel controls make.
            if (dev == null || !(dev instanceof SmartDoorDevice)) {
                dismiss();
            } else {
                SmartDoorDevice door = (SmartDoorDevice) dev;
            }
        }
    }

    /**
     * Optional listener for the finished password; it must be set before entry completes, and
     * while it is null the password is not passed on.
     */
    private ResultCallback<String> callback;

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    protected void initViews(View parent) {
        final ImageView cancel = (ImageView) parent.findViewById(R.id.iv_doorlock_inputcancel);
        // The selected state of this icon is the "remember password" flag, toggled by tapping
        // anywhere on the llRemPwd row.
        final ImageView isRemPwd = (ImageView) parent.findViewById(R.id.iv_doorlock_sel);
        final LinearLayout llRemPwd = (LinearLayout) parent.findViewById(R.id.ll_doorlock_remember);
        passwordView = (CustomGridPasswordView) parent.findViewById(R.id.gp_doorlock_view);
        CustomKeyboard customKeyboard = (CustomKeyboard) parent.findViewById(R.id.kb_doorlock_board);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        llRemPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = isRemPwd.isSelected();
                isRemPwd.setSelected(!selected);
            }
        });
        passwordView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {

            @Override
            public void onPasswordComplete(String password) {
                // Reports result code 0 with the full password. The callback is optional, and dismiss()
                // runs either way.
                if (callback != null) {
                    callback.onResultCallback(0, password);
                }
                dismiss();
            }
        });
        customKeyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {

            @Override
            public void onKeyClick(int position, String value) {
                // Keys are matched by their string value: "del" removes one digit, "cancel" closes
                // the dialog, and any other value, such as "5", is appended to the grid.
                if ("del".equals(value)) {
                    passwordView.deleteLastDigit();
                } else if ("cancel".equals(value)) {
                    dismiss();
                } else {
                    passwordView.setPasswordAppend(value);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_doorlock_input_pwd;
    }

    @Override
    protected int getGravity() {
        // Gravity.BOTTOM anchors the dialog to the bottom edge of the screen.
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        // These ratio getters return the WindowManager constants WRAP_CONTENT (-2) and
        // MATCH_PARENT (-1) widened to double, not fractions between 0 and 1.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected double getWidthRatio() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

}
