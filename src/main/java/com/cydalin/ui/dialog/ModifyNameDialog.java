/*
 * Generic single-line edit dialog. configure sets the title, initial text, hint and an optional
 * length cap, and OK hands the current text to a ModifyListener before closing. The listener is
 * supplied after construction through setListener; without one, OK just closes the dialog.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomDialog;

public class ModifyNameDialog extends CustomDialog {
    private EditText nameInput;
    private ImageView clearButton;
    private ViewGroup contentView;
    /**
     * Stays null until setListener is called.
     */
    private ModifyListener listener;

    public ModifyNameDialog(BaseActivity context, String title, String text, String hint, int limit) {
        super(context);
        configure(title, text, hint, limit);
    }

    private void submit() {
        if (listener != null) {
            // Passes an empty string rather than null when the field holds no text.
            listener.onModify(nameInput.getText() != null ? nameInput.getText().toString() : "");
        }
        // Uses dismiss rather than cancel, so unlike the Cancel button, OK closes without firing a
        // cancel listener.
        dismiss();
    }

    public void setListener(ModifyListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public void configure(String title, String text, String hint, int limit) {
        setTitle(title);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (ViewGroup) inflater.inflate(R.layout.dialog_modify_name, null);
        setContentView(contentView);
        setButtonTextRes(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        submit();
                        break;
                }
            }
        });
        nameInput = (EditText) contentView.findViewById(R.id.et_modify_name);
        nameInput.setText(text);
        nameInput.setHint(hint);
        // The cursor moves to the end only when there is initial text.
        if (!TextUtils.isEmpty(nameInput.getText())) {
            nameInput.setSelection(nameInput.getText().length());
        }
        // A limit of zero or less means no cap; with a limit of 20, typing or pasting stops at 20
        // characters.
        if (limit > 0) {
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
        clearButton = (ImageView) contentView.findViewById(R.id.iv_modify_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
    }

    public interface ModifyListener {
        void onModify(String name);
    }

}
