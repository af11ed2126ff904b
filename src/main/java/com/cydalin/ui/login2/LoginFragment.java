/*
 * Drives a phone-or-email plus password login screen as the view half of an MVP pair with
 * LoginPresenterImpl. initView binds the widgets and installs text and focus listeners that keep
 * each field's clear icon, its underline animation and the login button's enabled state in step
 * with the input. A tap on the login button hands both field texts to the presenter's
 * validateAndLogin. The presenter answers through the LoginView callbacks: showLoading, showError
 * with a negative code, confirmLogin when an upgrade check is pending, and onFamilySelected or
 * onFamilyListLoaded to leave the screen. The family id the presenter matches against is read from
 * the hosting activity's intent.
 */
package com.cydalin.ui.login2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.utils.UserLoginHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

/**
 * Implements View.OnClickListener itself, so one switch on the view id in onClick serves the login
 * button, both clear icons, the eye icon and the forgot-password link; the switch link has its own
 * listener.
 */
public class LoginFragment extends BaseMvpFragment<LoginPresenter> implements LoginView, View.OnClickListener {


    private Button loginButton;

    private EditText phoneEdit;
    private View phoneLine;

    private EditText pwdEdit;
    private View pwdLine;
    private ImageView pwdClearIcon;
    private ImageView pwdEyeIcon;

    private ImageView phoneClearIcon;

    /**
     * Filled once at the end of initView with the app version name, formatted through
     * R.string.current_version.
     */
    private TextView versonText;

    private TextView forgotPwdText;

    /**
     * Visible only while fingerprint login is enabled; updateSwitchVisibility re-checks this on
     * each onResume.
     */
    private TextView switchTextView;
    @Override
    protected void initView(View root) {

        loginButton = (Button) root.findViewById(R.id.btn_userlogin_bind);
        loginButton.setOnClickListener(this);

        phoneEdit = (EditText)root. findViewById(R.id.et_userlogin_mobile);
        phoneLine = root.findViewById(R.id.view_phone_dynamic_line);
        pwdEdit = (EditText)root. findViewById(R.id.et_userlogin_pwd);
        pwdLine = root.findViewById(R.id.view_pwd_dynamic_line);

        pwdEyeIcon = (ImageView)root. findViewById(R.id.iv_userlogin_pwdeye);
        pwdEyeIcon.setOnClickListener(this);

        versonText = (TextView)root. findViewById(R.id.current_version);

        phoneClearIcon = (ImageView)root. findViewById(R.id.iv_userlogin_phoneclear);
        phoneClearIcon.setOnClickListener(this);

        pwdClearIcon = (ImageView)root. findViewById(R.id.iv_userlogin_pwdclear);
        pwdClearIcon.setOnClickListener(this);

        forgotPwdText = (TextView) root.findViewById(R.id.tv_userlogin_forgoetpwd);
        forgotPwdText.setOnClickListener(this);

        switchTextView = (TextView) root.findViewById(R.id.tv_userlogin_switching);
        // Asks the host to switch pages only when the host is a UserLoginActivity; in any other
        // host the tap does nothing.
        switchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof UserLoginActivity) {
                    ((UserLoginActivity) getActivity()).switchPage(2, 2);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
                // shift as text comes and goes.
                if(s != null && s.length() > 0) {
                    pwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdClearIcon.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit, including setText from fillCredentials or a clear icon, so
                // the button enables as soon as both fields are non-empty.
                updateLoginButton();
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the icon appears only if the field already has text, and losing focus
                // hides it, so normally only the focused field shows a clear icon.
                if(hasFocus && !StringUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdClearIcon.setVisibility(View.INVISIBLE);
                }

                // The underline slides in from the left on focus and slides back out on blur.
                if(hasFocus) {
                    showWithSlideIn(pwdLine);
                } else {
                    hideWithSlideOut(pwdLine);
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same clear-icon and underline rules as the password field, applied to the phone
                // field and phoneLine.
                if(hasFocus && !StringUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else{
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }

                if(hasFocus) {
                    showWithSlideIn(phoneLine);
                } else {
                    hideWithSlideOut(phoneLine);
                }
            }
        });

        // init data
        showVersion(AppInfoUtils.getVersionName(App.getInstance().getAppContext()));
    }

    @Override
    public boolean needsConfirm() {
        // True only when the host is a BaseActivity and its static upgrade-check flag is pending.
        // The presenter then goes through confirmLogin instead of logging in directly, so
        // confirmLogin is only reached with a BaseActivity host.
        return (getActivity() instanceof BaseActivity) && BaseActivity.isUpgradeCheckPending();
    }

    @Override
    public int getFamilyId() {
        // -1 means no requested family. It is returned when detached, when the activity has no
        // intent, when the key_msg_bundle extra is missing, or when that bundle lacks family_id;
        // the presenter treats any value <= 0 the same way.
        int familyId = -1;
        if(getActivity() == null) {
            return  familyId;
        }
        Intent intent = getActivity().getIntent();
        if(intent == null) {
            return familyId;
        }
        Bundle extras = intent.getBundleExtra("key_msg_bundle");
        if(extras != null) {
            familyId = extras.getInt("family_id", -1);
        }
        return familyId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so the switch link and the button state match the current
        // fingerprint setting and field contents each time the screen returns.
        updateSwitchVisibility();

        updateLoginButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_userlogin_forgoetpwd:
                goToForgotPassword(phoneEdit.getText().toString());
                break;
            case R.id.btn_userlogin_bind:
                // needConfirm is false for a manual tap, so the presenter also enforces password
                // length 6..24 and format; the auto-login from start passes true and skips those
                // checks.
                presenter.validateAndLogin(phoneEdit.getText().toString(), pwdEdit.getText().toString(), false);
                break;
            case R.id.iv_userlogin_phoneclear:
                // setText fires the text watcher, which hides the clear icon and disables the
                // login button.
                phoneEdit.setText("");
                break;
            case R.id.iv_userlogin_pwdclear:
                pwdEdit.setText("");
                break;
            case R.id.iv_userlogin_pwdeye:
                // The eye icon's selected state is what decides visibility; it is flipped first
                // and then applied, so the icon and the field stay in step.
                pwdEyeIcon.setSelected(!pwdEyeIcon.isSelected());
                setPasswordVisible(pwdEyeIcon.isSelected());
                break;
        }
    }

    private void showVersion(String versionName) {
        // The version name fills the placeholder in R.string.current_version; if that text has no
        // placeholder, the name is dropped.
        versonText.setText(String.format(getString(R.string.current_version), versionName));
    }

    private void clearPassword() {
        // Used for code -2: the field is emptied and focused so the password can be retyped at
        // once, while the account is kept.
        pwdEdit.setText("");
        pwdEdit.requestFocus();
    }

    private void setPasswordVisible(boolean visible) {
        if(visible) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEyeIcon.setImageResource(R.drawable.share_visible_n);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEyeIcon.setImageResource(R.drawable.share_invisible_p);
        }
        // Puts the cursor back at the end after the transformation swap; skipped when the text is
        // empty.
        if(pwdEdit.getText().length() > 0) {
            pwdEdit.setSelection(pwdEdit.length());
        }
    }

    private void notifyLoginActivity() {
        // Reached from the register dialog's right button; does nothing unless the host is a
        // UserLoginActivity.
        if (getActivity() instanceof  UserLoginActivity) {
            ((UserLoginActivity)getActivity()).showRegister();
        }
    }

    private void updateLoginButton() {
        // Checks emptiness only; length and format rules are left to the presenter's
        // validateAndLogin.
        if(StringUtils.isEmpty(pwdEdit.getText().toString()) || StringUtils.isEmpty(phoneEdit.getText().toString())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void updateSwitchVisibility() {
        // Guards against the case where initView has not bound the view yet.
        if(switchTextView != null) {
            if(UserLoginHelper.isFingerprintLoginEnabled()) {
                switchTextView.setVisibility(View.VISIBLE);
            } else {
                switchTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        // Each fragment builds its own presenter over a new LoginModel and passes itself in as the
        // view.
        return new LoginPresenterImpl(this, new LoginModel());
    }

    @Override
    public void fillCredentials(String account, String password) {
        // The cursor goes to the end of the account. The password can be null on the fingerprint
        // path of start, and TextView.setText treats null as empty.
        this.phoneEdit.setText(account);
        this.phoneEdit.setSelection(phoneEdit.getText().toString().length());
        this.pwdEdit.setText(password);
    }

    @Override
    public void onFamilySelected(FamilyInfo family) {
        // The family is saved even when detached. Navigation then opens main and finishes this
        // activity, so back does not return to login.
        FamilyStorage.saveFamilyInfo(family);

        if(getActivity() != null) {
            AppNavigator.openMain(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void showError(int errorCode) {
        // Always hides the loading indicator first, which is why the presenter sends code 0 as a
        // plain stop-loading signal before navigating.
        hideLoading();

        switch (errorCode) {
            // Codes come from LoginPresenterImpl: -8 to -13 from validateAndLogin's local checks,
            // -1 for no network, -2 to -7 mapped from server result codes, and -14 for any other
            // result, which lands in default.
            case -13:
                showToastResource(R.string.modify_pwd_pwderror);
                break;
            case -12:
                showToastResource(R.string.modify_pwd_pwderror);
                break;
            case -11:
                showToastResource(R.string.userregister_pwd_empty);
                break;
            case -10:
                showToastResource(R.string.login_inputname_err);
                break;
            case -9:
                showToastResource(R.string.userregister_account_long);
                break;
            case -8:
                showToastResource(R.string.login_inputname);
                break;
            case -7:
                showToastResource(R.string.userlogin_lock);
                break;
            case -6:
                // -6 comes from server code 404 and offers registration instead of a toast.
                showRegisterDialog();
                break;
            case -5:
                showToastResource(R.string.userlogin_user_frozen);
                break;
            case -4:
                showToastResource(R.string.network_error);
                break;
            case -3:
                showToastResource(R.string.userlogin_timeout);
                break;
            case -2:
                showToastResource(R.string.userlogin_account_orpwd_error);
                // -2 comes from server code 505, after which the presenter also calls logout on
                // the model.
                clearPassword();
                break;
            case -1:
                showToastResource(R.string.network_error);
                break;
            case 0:
                break;
            default:
                showToastResource(R.string.userlogin_login_failed);
                break;
        }
    }

    @Override
    public void onFamilyListLoaded(List<FamilyInfo> family) {
        // Overwrites any stored family with an empty FamilyInfo before handing off to family
        // selection; the last argument is true when the list is null or empty.
        FamilyStorage.saveFamilyInfo(new FamilyInfo());
        if(getActivity() != null) {
            AppNavigator.openFamilySelect(getActivity(), 1, family == null || family.size() < 1);
        }
    }

    /**
     * Lets the activity check first; logs in only when the callback reports false.
     */
    @Override
    public void confirmLogin(final String account, final String userid, final boolean needConfirm) {
        // Passes the same account, password text and needConfirm flag through unchanged; with a
        // host that is not a BaseActivity nothing happens and no login starts.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).showUpgradeDialog(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean enforceUpdate) {
                    if (!enforceUpdate) {
                        presenter.login(account, userid, needConfirm);
                    }
                }
            });
        }
    }

    public void showRegisterDialog(){
        CustomDialog dialog = new CustomDialog(getContext());
        // Both setCancelable(false) and setCanceledOnTouchOutside(false) are applied, so the two
        // buttons are the way out; the right one opens registration through notifyLoginActivity.
        dialog.setCancelable(false);
        dialog.setButtonTexts(ResourceUtils.getString(R.string.userlogin_cancel), ResourceUtils.getString(R.string.userlogin_register_now));
        dialog.setMessageRes(R.string.userlogin_register_hint);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog d) {
                switch (btnType) {
                    case leftButton:
                        d.cancel();
                        break;

                    case rightButton:
                        notifyLoginActivity();
                        d.cancel();
                        break;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showLoading() {

        //开始登陆
        showLoadingMessage(R.string.userlogin_ing_wait);
    }


    private void goToForgotPassword(String account) {
        Intent intent = new Intent(getActivity(), UserGetPwdActivity.class);
        intent.putExtra("userName", account);
        // Passes the account typed so far as the userName extra; 102 is the request code this
        // fragment uses for that screen's result.
        startActivityForResult(intent, 102);
    }

    private void showWithSlideIn(View view) {
        view.setVisibility(View.VISIBLE);
        // Starts one full width to the left of its position, then animates back to 0; before the
        // first layout the width is 0, so the line just appears.
        view.setTranslationX(-view.getWidth());
        view.animate().translationX(0).start();
    }

    private void hideWithSlideOut(final View view) {
        // Visibility turns INVISIBLE only in the end action, so the line stays drawn while it
        // slides out.
        view.animate().translationX(-view.getWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
