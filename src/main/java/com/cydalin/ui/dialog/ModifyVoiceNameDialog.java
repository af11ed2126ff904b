/*
 * Shows a rename dialog for a voice file. The field starts with the file name minus ".wav", and OK
 * passes the old full name and the typed new name to a VoiceNameListener. Either button closes the
 * dialog first; on OK, an empty new name then only shows a toast and the listener is not called.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomDialog;

public class ModifyVoiceNameDialog extends CustomDialog {
    private EditText nameInput;
    /**
     * Kept unchanged, so the listener gets the name with its extension while the new name lacks
     * one unless the user types it.
     */
    private String originalName;
    private ViewGroup contentView;
    private VoiceNameListener listener;

    public ModifyVoiceNameDialog(BaseActivity context, String name) {
        super(context);
        this.originalName = name;
        buildView();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void buildView() {
        setTitle(R.string.modify_voice_name_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (ViewGroup) inflater.inflate(R.layout.dialog_modifydevname, null);
        setContentView(contentView);
        setButtonTextRes(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(com.cydalin.ui.view.CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Closes on both buttons before the OK checks run, so the empty-name toast appears
                // after the dialog is gone.
                dialog.cancel();
                if (ButtonType.rightButton.equals(buttonType)) {
                    String newName = nameInput.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtil.showLong(context, R.string.file_not_empty);
                        return;
                    }
                    if (listener != null) {
                        listener.onNameConfirmed(originalName, newName);
                    }
                }
            }
        });
    }

    private void fillName() {
        // A null or empty name leaves the field blank and keeps the layout's hint.
        if (TextUtils.isEmpty(originalName)) {
            return;
        }
        // replace removes every ".wav" occurrence, not only a trailing one: "alarm.wav" becomes
        // "alarm".
        String text = originalName.replace(".wav", "");
        if (StringUtils.isEmpty(text)) {
            text = "";
        }
        nameInput.setText(text);
        nameInput.setSelection(nameInput.getText().toString().length());
        nameInput.setHint("");
    }

    public void initViews() {
        // Uses the device-rename layout and its view ids.
        nameInput = (EditText) contentView.findViewById(R.id.et_modifydev_name);
        ImageView clearButton = (ImageView) contentView.findViewById(R.id.iv_modifydev_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
        fillName();
    }

    public void setListener(VoiceNameListener listener) {
        this.listener = listener;
    }

    public interface VoiceNameListener {
        void onNameConfirmed(String oldName, String newName);
    }
}
