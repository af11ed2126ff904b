/*
 * Keeps the sign-in switch equal to the stored fingerprint sign-in flag. Turning the switch off
 * clears the flag at once. Turning it on either shows the add-fingerprint dialog and sets the
 * switch back, or opens the validate dialog, whose callback stores the result and re-syncs the
 * switch. refreshSwitch calls setChecked, which can fire the listener again; the early return when
 * the switch already matches the flag stops that from repeating.
 */
package com.cydalin.ui.settings.activity;

import android.widget.CompoundButton;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;

import app.base.BasePresenter;

/**
 * 指纹登录设置: turns sign-in with fingerprint on (after the user's fingerprint is checked; without
 * enrolled fingerprints the user is told to add one first) or off.
 */
public class FingerprintSettingActivity extends BaseActivity {

    private CompoundButton loginSwitch;

    // Held here: the validate dialog keeps only a weak reference to it.
    private final ResultCallback<Object> validateCallback = new ResultCallback<Object>() {
        @Override
        public void onResultCallback(int code, Object data) {
            // Code 200 means the fingerprint matched. Any other code stores false, so a switch the
            // user turned on goes back off.
            FingerprintAuthHelper.setFingerprintAuthEnabled(code == 200);
            refreshSwitch();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingerprint_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        loginSwitch = findView(R.id.cb_fingerprint_login);
        // Set before the listener is attached, so this first setChecked runs no listener code.
        refreshSwitch();
        loginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also catches the calls that refreshSwitch makes, because the switch then already
                // matches the flag.
                if (isChecked == FingerprintAuthHelper.isFingerprintAuthEnabled()) {
                    return;
                }
                if (!isChecked) {
                    FingerprintAuthHelper.setFingerprintAuthEnabled(false);
                } else if (!FingerprintAuthHelper.isHardwareDetected()
                        || !FingerprintAuthHelper.hasEnrolledFingerprints()) {
                    // The flag is still false here, so the switch goes back off.
                    refreshSwitch();
                    FingerprintAuthHelper.createAddFingerprintDialog(FingerprintSettingActivity.this).show();
                } else {
                    // The switch stays on until validateCallback stores the outcome.
                    FingerprintAuthHelper.showValidateFragment(FingerprintSettingActivity.this, validateCallback);
                }
            }
        });
    }

    private void refreshSwitch() {
        loginSwitch.setChecked(FingerprintAuthHelper.isFingerprintAuthEnabled());
    }
}
