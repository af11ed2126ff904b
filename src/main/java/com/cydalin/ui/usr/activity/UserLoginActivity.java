package com.cydalin.ui.usr.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.login.fingerprint.FingerprintLoginFragment;
import com.cydalin.ui.login2.LoginFragment;
import com.cydalin.ui.register.RegisterFragment;
import com.cydalin.ui.usr.utils.UserLoginHelper;

import app.base.BasePresenter;

/**
 * 登录页: hosts the sign-up, account sign-in and fingerprint sign-in pages, one at a time. It opens
 * on the page its caller asks for with "index" (4 sign-up, as the password reset's "Register now"
 * asks; 3 account sign-in, after a reset), else on fingerprint sign-in when that is set up, else on
 * account sign-in.
 */
public class UserLoginActivity extends BaseActivity {

    public static final int PAGE_REGISTER = 0;
    public static final int PAGE_LOGIN = 1;
    public static final int PAGE_FINGERPRINT = 2;

    private int currentPage = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.layout_login_content) == null) {
            int index = getIntent().getIntExtra("index", 0);
            switchPage(index == 4 ? PAGE_REGISTER : index != 3 && UserLoginHelper.shouldPromptFingerprint()
                    ? PAGE_FINGERPRINT : PAGE_LOGIN, 0);
        }
    }

    /**
     * Shows the given page; a non-zero animation fades the pages over.
     */
    public void switchPage(int page, int animation) {
        if (page == currentPage || isFinishing()) {
            return;
        }
        Fragment fragment;
        switch (page) {
            case PAGE_REGISTER:
                fragment = new RegisterFragment();
                break;
            case PAGE_FINGERPRINT:
                fragment = new FingerprintLoginFragment();
                break;
            default:
                page = PAGE_LOGIN;
                fragment = new LoginFragment();
                break;
        }
        currentPage = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation != 0) {
            transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
        transaction.replace(R.id.layout_login_content, fragment, "login_page_" + page);
        transaction.commitAllowingStateLoss();
    }

    public void switchToLogin() {
        switchPage(PAGE_LOGIN, 1);
    }

    public void showRegister() {
        switchPage(PAGE_REGISTER, 1);
    }
}
