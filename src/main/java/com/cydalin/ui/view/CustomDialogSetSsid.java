/*
 * Shows a dialog for entering a network name and password, built from one layout that the
 * constructor inflates and onCreate installs as window content. A long press on the name icon
 * makes the name field editable and focused. A short tap on that icon, or on either bottom button,
 * is reported to the SsidCallback. The password starts out shown in plain text: a tap on the eye
 * icon flips it and losing focus masks it again, with updatePasswordVisibility applying each
 * state. Callers read the entered values through getSsid and getPassword.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

public class CustomDialogSetSsid extends BaseDialog {
    private LinearLayout rootView = null;
    private Context context;
    ImageView ssidButton;
    EditText ssidInput;
    EditText passwordInput;
    ImageView passwordToggle;

    /**
     * ssidButton is reported for a short tap on the name icon. A long press on that icon is
     * handled inside the dialog and never reaches the callback.
     */
    public enum ButtonType {
        @SuppressWarnings("unused")
        leftButton,
        @SuppressWarnings("unused")
        rightButton,
        @SuppressWarnings("unused")
        ssidButton,
    }

    public CustomDialogSetSsid(Context paramContext) {
        super(paramContext, R.style.MyDialog);
        this.context = paramContext;
        getWindow();
        initViews();
    }

    private void initViews() {
        this.rootView = ((LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.view_custom_dialog_set_ssid, null));
        this.ssidButton = (ImageView) this.rootView.findViewById(R.id.ivSsid);
        this.ssidInput = (EditText) this.rootView.findViewById(R.id.tvSsid);
        // The long press unlocks the name field. Enabling and focusability are set before
        // requestFocus, and the cursor moves to the end of any existing name. Returning true
        // consumes the long press, so the short-click listener does not also fire.
        this.ssidButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramAnonymousView) {
                ssidInput.setEnabled(true);
                ssidInput.setFocusable(true);
                ssidInput.setFocusableInTouchMode(true);
                ssidInput.requestFocus();
                if (!TextUtils.isEmpty(ssidInput.getText())) {
                    ssidInput.setSelection(ssidInput.getText()
                            .length());
                }
                return true;
            }
        });
        this.passwordInput = (EditText) this.rootView.findViewById(R.id.etPwd);
        this.passwordToggle = (ImageView) this.rootView.findViewById(R.id.ivPwd);
        // clickListener and focusListener are field initializers, which run before the constructor
        // body, so they are already set when they are attached here.
        this.rootView.findViewById(R.id.dialog_left_button_text)
                .setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.dialog_right_button_text)
                .setOnClickListener(this.clickListener);
        this.ssidButton.setOnClickListener(this.clickListener);
        this.passwordToggle.setOnClickListener(this.clickListener);
        this.passwordInput.setOnFocusChangeListener(this.focusListener);
        // Overrides the field's false initializer so the dialog opens with the password in plain
        // text. The update call makes the transformation and icon match that flag from the start.
        this.passwordVisible = true;
        updatePasswordVisibility();
    }

    /**
     * Masks the password whenever its field loses focus, for example when the user moves to the
     * name field, so a revealed password is hidden again.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View paramAnonymousViews, boolean hasFocus) {
            if (!hasFocus) {
                CustomDialogSetSsid.this.passwordVisible = false;
                CustomDialogSetSsid.this.updatePasswordVisibility();
            }
        }
    };
    private boolean passwordVisible = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
            // Button clicks need a callback; the password eye icon works without one.
            if (CustomDialogSetSsid.this.callback != null || paramAnonymousView.getId() == R.id.ivPwd) {
                // The left, right and name-icon cases run only when a callback exists. The eye
                // case runs with or without a callback and only flips the flag and reapplies it.
                switch (paramAnonymousView.getId()) {
                    case R.id.dialog_left_button_text:
                        CustomDialogSetSsid.this.callback.onButtonClick(CustomDialogSetSsid.ButtonType.leftButton, CustomDialogSetSsid.this);
                        break;
                    case R.id.dialog_right_button_text:
                        CustomDialogSetSsid.this.callback.onButtonClick(CustomDialogSetSsid.ButtonType.rightButton, CustomDialogSetSsid.this);
                        break;
                    case R.id.ivSsid:
                        CustomDialogSetSsid.this.callback.onButtonClick(CustomDialogSetSsid.ButtonType.ssidButton, CustomDialogSetSsid.this);
                        break;
                    case R.id.ivPwd:
                        CustomDialogSetSsid.this.passwordVisible = (!CustomDialogSetSsid.this.passwordVisible);
                        CustomDialogSetSsid.this.updatePasswordVisibility();
                        break;
                }
            }
        }
    };

    /**
     * Plain-text mode uses HideReturnsTransformationMethod and masked mode uses
     * PasswordTransformationMethod, with the icon swapped to match. When there is text, the cursor
     * is then placed after the last character; an empty field is skipped.
     */
    private void updatePasswordVisibility() {
        if (this.passwordVisible) {
            this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.passwordToggle.setImageResource(R.drawable.share_visible_n);
        } else {
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.passwordToggle.setImageResource(R.drawable.share_invisible_p);
        }
        if (!TextUtils.isEmpty(this.passwordInput.getText())) {
            this.passwordInput.setSelection(this.passwordInput.getText()
                    .length());
        }
    }

    public String getSsid() {
        return this.ssidInput.getText()
                .toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the view tree built in the constructor as the window content.
        super.setContentView(this.rootView);
    }

    /**
     * Null until setCallback runs. Listeners are already attached in initViews, so setting the
     * callback is enough to start receiving button taps.
     */
    private SsidCallback callback = null;

    public void setCallback(SsidCallback paramDialogCallback) {
        this.callback = paramDialogCallback;
    }

    /**
     * Replaces the field's text without changing whether the field is enabled; that is controlled
     * by the long-press handler.
     */
    public void setSsid(String ssid) {
        this.ssidInput.setText(ssid);
        this.ssidInput.invalidate();
    }

    public String getPassword() {
        return this.passwordInput.getText()
                .toString();
    }

    /**
     * Receives the tapped control and this dialog, so the handler can read getSsid and getPassword
     * from it.
     */
    public static abstract interface SsidCallback {
        public abstract void onButtonClick(CustomDialogSetSsid.ButtonType paramButtonType, CustomDialogSetSsid paramCustomDialogSetSsid);
    }
}
