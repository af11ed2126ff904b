/*
 * Drives fingerprint login. It starts listening through the model and reacts to match, mismatch
 * and status messages. On a match it logs in with the stored credentials and routes to a family.
 * The path runs from checkLoginFlow to login to loadFamilyAndNavigate, and each step checks that
 * the view is still attached, because the results arrive asynchronously. The message callback and
 * the delayed lockout restart share failCount and paused.
 */
package com.cydalin.ui.login.fingerprint;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class FingerprintLoginPresenter extends BasePresenter<FingerprintView> implements
        FingerprintPresenter {

    private FingerprintLoginModel loginModel;
    /**
     * Counts mismatches since the last lockout restart. From the fifth on, the view is told to
     * switch to account login.
     */
    private int failCount = 0;
    /**
     * Set by onPause so that the delayed lockout restart skips restarting listening on a hidden
     * page.
     */
    private boolean paused = false;

    public FingerprintLoginPresenter(FingerprintView fingerprintView, FingerprintLoginModel loginModel) {
        super(fingerprintView);
        this.loginModel = loginModel;
    }

    @Override
    public void start() {
        startFingerprintAuth();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    private void startFingerprintAuth() {
        loginModel.startFingerprintListening();
        loginModel.setResultCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int what, Integer integer) {
                if (!isViewAttached())
                    return;
                switch (what) {
                    // fingerprint status notification
                    case 1000:
                        handleFingerprintCode(integer);
                        break;
                    // fingerprint matched
                    case 1002:
                        // Listening stops before login begins. The delete hint is turned off here,
                        // and refreshFingerprintState turns it back on when no fingerprint is
                        // enrolled.
                        loginModel.stopFingerprintListening();
                        getView().onFingerprintError(0);
                        loginModel.setFingerprintEnabled(false);
                        //登录
                        checkLoginFlow();
                        break;
                    // fingerprint not matched
                    case 1003:
                        // Example: mismatches 1 to 4 show the retry text. The fifth, and each one
                        // after it until failCount is reset, shows the error and switches to
                        // account login.
                        failCount++;
                        if (failCount >= 5) {
                            getView().onFingerprintError(-2);
                        } else {
                            getView().onFingerprintError(-1);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void login() {
        if (!isViewAttached())
            return;
        getView().showLoginProgress();
        if (!loginModel.isNetworkAvailable(getView().getContext())) {
            //网络不可用
            getView().onLoginError(-1);
            return;
        }
        // The second value is the stored login password, and true is passed as autoLogin.
        final String name = loginModel.getAccount();
        final String password = loginModel.getCurrentUserId();
        loginModel.login(name, password, true, new ResultCallback<User>() {
            @Override
            public void onResultCallback(int code, User user) {
                if (!isViewAttached())
                    return;
                switch (code) {
                    case 200: {
                        loginModel.onLoginSuccess();
                        loadFamilyAndNavigate();
                        break;
                    }
                    case 505: {//登录失败（用户名/密码错误）
                        getView().onLoginError(-2);
                        // A rejected account clears the stored password, so the next fingerprint
                        // login reads null for it.
                        loginModel.logout();
                        break;
                    }
                    case 1004: {//登录超时
                        getView().onLoginError(-3);
                        break;
                    }
                    case 1003:
                    case 1002: {//网络异常
                        getView().onLoginError(-4);
                        break;
                    }
                    case 507: {//用户冻结
                        getView().onLoginError(-5);
                        break;
                    }
                    case 404: {
                        getView().onLoginError(-6);
                        break;
                    }
                    case 202: {
                        getView().onLoginError(-7);
                        break;
                    }
                    default: {//未知错误
                        getView().onLoginError(-14);
                        break;
                    }
                }
            }
        });
    }

    private void loadFamilyAndNavigate() {
        // Refreshes the home-zone items without a callback, so their result is not awaited.
        loginModel.loadHomeZoneItems(null);
        FamilyInfo family = loginModel.getCurrentFamily();
        int msgFamilyId = getView().getFamilyIdFromIntent();
        // Reuses the stored family when its id is positive and the intent asks for no family or
        // for that same one. Example: with stored id 7, an intent id of -1 or 7 reuses it, while 9
        // fetches the list.
        if (family != null && family.id > 0 && (msgFamilyId <= 0 || msgFamilyId == family.id)) {
            // reuse the previously selected family
            getView().onLoginError(0);
            getView().onFamilySelected(family);
        } else {
            loginModel.loadFamilyList(new ResultCallback<List<FamilyInfo>>() {
                @Override
                public void onResultCallback(int i, List<FamilyInfo> familyInfos) {
                    if (!isViewAttached())
                        return;
                    getView().onLoginError(0);
                    if (familyInfos != null) {
                        // Picks a single family without asking, even if the intent named another
                        // id. Otherwise the intent's id is looked up.
                        if (familyInfos.size() == 1) {
                            getView().onFamilySelected(familyInfos.get(0));
                            return;
                        } else if (msgFamilyId > 0) {
                            FamilyInfo info = findFamilyById(familyInfos, msgFamilyId);
                            if (info != null) {
                                getView().onFamilySelected(info);
                                return;
                            }
                        }
                    }
                    // Reached for a null list, for an id with no match, or for several families
                    // with no requested id, so the user picks one.
                    getView().onFamilyListLoaded(familyInfos);
                }

            });
        }
    }

    public void checkLoginFlow() {
        if (!isViewAttached())
            return;
        // Logs in at once unless the view reports a pending upgrade check. In that case the view
        // calls login once the upgrade dialog allows it.
        if (!getView().isLoginFlow()) {
            login();
        } else {
            getView().verifyLoginState();
        }
    }

    private void handleFingerprintCode(int code) {
        switch (code) {
            // Shows the timeout text and restarts listening straight away.
            case 3:
                getView().onFingerprintError(-4);
                loginModel.startFingerprintListening();
                break;
            case 7:
                // Once five mismatches are counted, the lockout text and the delayed restart are
                // skipped.
                if (failCount >= 5)
                    break;
                getView().onFingerprintError(-3);
                loginModel.postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        // Resets failCount even when the page is paused or detached; only the
                        // restart is skipped then. The delay is 30 * 1000 ms, or 30 seconds.
                        failCount = 0;
                        if (paused || !isViewAttached())
                            return;
                        loginModel.startFingerprintListening();
                    }
                }, 30 * 1000);
                break;
            case 1:
                break;
        }
    }

    @Override
    public void startFingerprintListening() {
        loginModel.startFingerprintListening();
    }

    /**
     * 退出登录页面
     */
    @Override
    public void onPause() {
        paused = true;
        loginModel.stopFingerprintListening();
    }

    /**
     * 进入登录页面时
     */
    @Override
    public void onResume() {
        paused = false;
        loginModel.startFingerprintListening();
        refreshFingerprintState();
    }

    private void refreshFingerprintState() {
        if (!isViewAttached())
            return;
        // With no enrolled fingerprint, shows the add-fingerprint dialog and turns the delete hint
        // on. Otherwise it closes any open dialog.
        if (!loginModel.isFingerprintEnabled()) {
            getView().showFingerprintDialog(true);
            loginModel.setFingerprintEnabled(true);
        } else {
            getView().showFingerprintDialog(false);
        }
    }

    public FamilyInfo findFamilyById(List<FamilyInfo> familyInfos, int id) {
        // Returns the first family whose id matches. The list must not be null.
        if (familyInfos.size() <= 0) {
            return null;
        }
        for (FamilyInfo info : familyInfos) {
            if (id == info.id) {
                return info;
            }
        }
        return null;
    }

}
