/*
 * Fingerprint login screen: it shows the saved account name masked and the app version, and turns
 * presenter callbacks into status text, icon changes, toasts and navigation. The presenter built
 * in createPresenter owns listening and login, and onResume and onPause forward to it so listening
 * follows the page's visibility. Fingerprint outcomes arrive through onFingerprintError and login
 * outcomes through onLoginError, both as small negative codes with 0 for success. After login it
 * stores the chosen family and opens the main screen, or it opens family selection.
 */
package com.cydalin.ui.login.fingerprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class FingerprintLoginFragment extends BaseMvpFragment<FingerprintPresenter> implements
        FingerprintView {

    private TextView userNameView;
    private TextView statusView;
    private ImageView fingerprintIcon;
    private TextView versionView;
    private TextView switchView;
    private CustomDialog dialog;
    private TextView fingerLoginView;

    private void setUname(String uname) {
        if (!StringUtils.isEmpty(uname)) {
            try {
                if (uname.contains("@")) {
                    //邮箱
                    int my = uname.indexOf("@");
                    if (my > 3) {
                        uname = uname.substring(0, 3) + "***" + uname.substring(my, uname.length());
                    }
                } else {
                    //手机号
                    uname = uname.substring(0, 3) + "****" + uname.substring(uname.length() - 4, uname.length());
                }
            } catch (Exception e) {
                // A name too short for these substrings, such as one of two characters, throws
                // here. The error is logged and the name is shown unmasked, because uname was
                // never reassigned.
                SpLogger.logError("FingerLoginFragment", "uname:" + uname);
            }
        }
        if (userNameView != null) {
            userNameView.setText(uname);
        }
    }

    private void setVersion(String version) {
        if (versionView != null) {
            versionView.setText(String.format(getString(R.string.current_version), version));
        }
    }

    @Override
    protected void initView(View view) {
        userNameView = (TextView) view.findViewById(R.id.tv_fingerp_uname);
        statusView = (TextView) view.findViewById(R.id.tv_fingerp_status);
        fingerprintIcon = (ImageView) view.findViewById(R.id.iv_fingerp_icon);
        versionView = (TextView) view.findViewById(R.id.current_version);
        switchView = (TextView) view.findViewById(R.id.tv_userlogin_switching1);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountLogin();
            }
        });
        fingerLoginView = (TextView) view.findViewById(R.id.tv_click_to_finger_login);
        fingerLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous status message before listening restarts, so a stale failure
                // or lockout text does not stay on screen.
                statusView.setText("");
                presenter.startFingerprintListening();
            }
        });
        setUname(TokenUtils.getLoginName());
        //版本info
        setVersion(AppInfoUtils.getVersionName(App.getInstance().getAppContext()));
    }

    @Override
    protected FingerprintPresenter createPresenter() {
        return new FingerprintLoginPresenter(this, new FingerprintLoginModel());
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_byfigerprint, container, false);
        return view;
    }

    /**
     * The host activity does the switching. When the fragment is detached or hosted elsewhere,
     * nothing happens.
     */
    private void openAccountLogin() {
        if (getActivity() instanceof UserLoginActivity) {
            ((UserLoginActivity) getActivity()).switchPage(1, 1);
        }
    }

    @Override
    public void showFingerprintDialog(boolean show) {
        if (show) {
            // The dialog is built once and reused, but its callback is attached again on every
            // show. The left button opens fingerprint settings and leaves the dialog open; any
            // other button goes to account login and closes the dialog.
            if (dialog == null) {
                dialog = FingerprintAuthHelper.createAddFingerprintDialog(getActivity());
            }
            if (dialog != null) {
                dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonIndex, CustomDialog dialog) {
                        if (buttonIndex == CustomDialog.ButtonType.leftButton) {
                            AppNavigator.openFingerprintSettings(getActivity());
                        } else {
                            openAccountLogin();
                            dialog.cancel();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    @Override
    public void verifyLoginState() {
        // The activity's upgrade dialog decides first, and login runs only when it reports false.
        // Outside a BaseActivity, login is never started from here.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showUpgradeDialog(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    if (!aBoolean) {
                        presenter.login();
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoginFlow() {
        return getActivity() instanceof BaseActivity && BaseActivity.isUpgradeCheckPending();
    }

    @Override
    public int getFamilyIdFromIntent() {
        // Defaults to -1 when there is no activity, intent, bundle or family_id entry. The
        // presenter treats any value of 0 or below as no requested family.
        int familyId = -1;
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getBundleExtra("key_msg_bundle");
            if (bundle != null) {
                familyId = bundle.getInt("family_id", -1);
            }
        }
        return familyId;
    }

    @Override
    public void onFamilyListLoaded(List<FamilyInfo> familyInfoList) {
        // Replaces the stored family with an empty FamilyInfo before the user picks one, so the
        // presenter cannot reuse a stale selection. The last argument is true when the list is
        // null or empty.
        FamilyStorage.saveFamilyInfo(new FamilyInfo());
        if (getActivity() != null) {
            AppNavigator.openFamilySelect(getActivity(), 1, (familyInfoList == null || familyInfoList.size() < 1));
        }
    }

    @Override
    public void onFamilySelected(FamilyInfo familyInfo) {
        // Saves the family before the main screen opens, and finishes the login activity.
        FamilyStorage.saveFamilyInfo(familyInfo);
        if (getActivity() != null) {
            AppNavigator.openMain(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        // The presenter stops listening before the base class pauses. On resume the base class
        // runs first, and the presenter restarts listening afterwards.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onLoginError(int errorId) {
        // Every code first dismisses the progress shown by showLoginProgress. This includes 0,
        // which the presenter sends just before it navigates.
        hideLoading();
        switch (errorId) {
            case 0:
                //登录成功
                break;
            case -1:
                //网络异常
                showToastResource(R.string.network_error);
                break;
            case -2:
                //账号不存在或密码
                showToastResource(R.string.userlogin_account_orpwd_error);
                break;
            case -3:
                //超时
                showToastResource(R.string.userlogin_timeout);
                break;
            case -4:
                // The presenter sends -4 for its network codes 1002 and 1003, and it shows the
                // same message as -1.
                showToastResource(R.string.network_error);
                break;
            case -5:
                //用户冻结
                showToastResource(R.string.userlogin_user_frozen);
                break;
            case -7:
                //账号邮箱锁定
                showToastResource(R.string.userlogin_lock);
                break;
            // Codes without a case of their own land here and show a generic failure. These
            // include -6, sent for a 404 response, and -14, sent for unrecognised responses.
            default:
                //未知错误
                showToastResource(R.string.userlogin_login_failed);
                break;

        }
    }

    @Override
    public void onFingerprintError(int errorId) {
        // The presenter sends -1 and -2 for counted mismatches, -4 and -3 for manager codes 3 and
        // 7, and 0 for a match.
        switch (errorId) {
            case -1:
                //请重新验证
                statusView.setText(R.string.login_fingerprint_failed);
                //失败显示
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_n);
                break;
            case -2:
                statusView.setText(R.string.login_fingerprint_error_5);
                //失败显示
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_n);
                //切换账号密码登录
                openAccountLogin();
                break;
            case -3:
                statusView.setText(R.string.login_fingerprint_error_lockout);
                break;
            case -4:
                statusView.setText(R.string.login_fingerprint_error_timeout);
                break;
            case 0:
                statusView.setText(R.string.login_fingerprint_success);
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_p);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoginProgress() {
        showLoadingMessage(R.string.userlogin_ing_wait);
    }
}
