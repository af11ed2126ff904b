/*
 * Collects a password on the grid input and hands it to the presenter as soon as entry completes.
 * The presenter answers through clearPasswordInput on failure or onValidated on success. A success
 * finishes the screen with RESULT_OK and the checked value under the "password" extra. The back
 * key and the title bar's left button finish it with RESULT_CANCELED instead. The launching intent
 * is passed to the presenter so its model can locate the lock being checked.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.content.Intent;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.CustomTitlebar;


public class DoorlockUserValidateActivity extends PresenterActivity<ValidatePresenter> implements ValidateView {
    private DoorlockInputPwdView inputView;

    @Override
    public void clearPasswordInput() {
        inputView.clearPassword();
    }

    @Override
    public void onValidated(String password) {
        // The value returned to the caller is the result string from the lock's verify reply, not
        // the typed text.
        finishWithPassword(password);
    }

    private void verifyPassword(String password)
    {
        presenter.validatePassword(password);
    }

    // 返回
    private void finishWithPassword(String password)
    {
        // A null password means cancel, so the result carries no data and callers see
        // RESULT_CANCELED with no extra. Any non-null string, even an empty one, is returned as
        // RESULT_OK with the "password" extra.
        Intent intent = new Intent();
        intent.putExtra("password", password);
        if (password == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithPassword(null);
        super.onBackPressed();
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebarTsl = (CustomTitlebar) this.findViewById(R.id.tb_dlockvalidate_titlebar);
        titlebarTsl.showBackAndTitle(ResourceUtils.getString(R.string.doorlock_uservalidate_title));
        titlebarTsl.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        finishWithPassword(null);
                        break;
                }
            }
        });

        inputView = (DoorlockInputPwdView) this.findViewById(R.id.dp_dlockvalidate_input);
        inputView.setHints(ResourceUtils.getString(R.string.doorlock_uservalidate_inputpwd_hint));
        // Each completed entry starts a fresh connect-and-verify cycle in the presenter (see
        // startValidate), so a retry after a failure reconnects before sending again.
        inputView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String str) {
                verifyPassword(str);
            }
        });

    }

    @Override
    protected ValidatePresenter createPresenter() {
        // The launching intent, with extras such as the "deviceId" the temp password screen sets,
        // is what the presenter hands to its model in createModel.
        return new ValidatePresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_user_validate;
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }
}
