/*
 * Runs the login flow between LoginView and LoginModel. start fills the fields from stored
 * credentials and, unless fingerprint is set up, auto-logs in. validateAndLogin checks the input
 * and calls login either directly or through the view's confirmLogin. login maps the model's
 * result code to the view's negative error codes, and on success calls loadFamilyAndNavigate,
 * which either picks a family or hands a list to the view. Async callbacks re-check isViewAttached
 * before touching the view.
 */
package com.cydalin.ui.login2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class LoginPresenterImpl extends BasePresenter<LoginView> implements LoginPresenter{

    private LoginModel loginModel;

    public LoginPresenterImpl(LoginView view, LoginModel model) {
        super(view);
        this.loginModel = model;
    }

    private void loadFamilyAndNavigate() {
        loginModel.loadHomeZoneItems(null);
        final FamilyInfo local = loginModel.getCurrentFamily();
        final int familyId = getView().getFamilyId();
        // The stored family is reused without a list request when its id is positive and either no
        // family was requested (id <= 0) or the ids match. For example, local id 7 is kept for
        // requested 7 or -1, but requested 9 falls through to loadFamilyList.
        if(local != null && local.id > 0 && (familyId <= 0 || familyId == local.id)) {
            // Code 0 has no message; it only makes the view hide its loading indicator.
            getView().showError(0);
            getView().onFamilySelected(local);
            return;
        }

        loginModel.loadFamilyList(new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyInfo> o) {
                if(!isViewAttached()) {
                    return;
                }
                getView().showError(0);

                // A single family is chosen even if it differs from the requested id. With any
                // other count, the requested id is looked up, and if it is absent the whole list,
                // possibly null or empty, goes to the view.
                if(o != null && o.size() == 1) {
                    // only one family exists
                    // make it as default
                    getView().onFamilySelected(o.get(0));

                } else {
                    FamilyInfo found = familyId > 0 ? findFamily(o, familyId) : null;
                    if(found != null) {
                        getView().onFamilySelected(found);
                    } else {

                        getView().onFamilyListLoaded(o);
                    }
                }
            }
        });
    }

    private void showErrorCode(int errorCode) {
        if(!isViewAttached()) {
            return;
        }
        getView().showError(errorCode);
    }

    @Override
    public void start() {
        String account = loginModel.getAccount();
        String userid = loginModel.getCurrentUserId();

        // With fingerprint set up, only the account is filled and no login starts.
        if(loginModel.hasFingerprint()) {
            // keep the account only, no auto login
            fillCredentials(account, null);
            return;
        }

        // Both branches fill the fields. Auto-login runs only when both account and stored userid
        // are present, with needConfirm true, so the password length and format checks are
        // skipped.
        if(StringUtils.isEmpty(account) || StringUtils.isEmpty(userid)) {
            fillCredentials(account, userid);
        } else {
            fillCredentials(account, userid);
            validateAndLogin(account, userid, true);
        }
    }

    @Override
    public void login(String account, String userid, boolean needConfirm) {
        if(!isViewAttached()) {
            return;
        }

        getView().showLoading();

        // check network is connected first
        if(!loginModel.isNetworkAvailable(getView().getContext())) {
            getView().showError(-1);
            return;
        }
        loginModel.login(account, userid, needConfirm, new ResultCallback<User>() {
            @Override
            public void onResultCallback(int i, User user) {
                if(!isViewAttached()) {
                    return;
                }
                // Result mapping: 200 succeeds; 505 gives -2 plus logout; 1004 gives -3; 1002 or
                // 1003 give -4; 507 gives -5; 404 gives -6; 202 gives -7. Anything else gives -14,
                // which the view shows through its default case.
                if(i == 200) {
                    loadFamilyAndNavigate();

                } else if(i == 505) {
                    getView().showError(-2);
                    loginModel.logout();

                } else if(i == 1004) {
                    getView().showError(-3);

                } else if(i == 1003 || i == 1002) {
                    getView().showError(-4);

                }else if(i == 507){
                    getView().showError(-5);
                } else if(i == 404){
                    //未注册过
                    getView().showError(-6);
                } else if(i == 202){
                    //被锁住
                    getView().showError(-7);
                } else {
                    getView().showError(-14);
                }
            }
        });
    }

    @Override
    public void validateAndLogin(String account, String userid, boolean needConfirm) {
        if(!isViewAttached()) {
            return;
        }
        // Checks stop at the first failure, so each attempt reports one code: -8 for an empty
        // account, -9 for more than 60 characters, -10 for neither email nor mobile, and -11 for
        // an empty password.
        if(StringUtils.isEmpty(account)) {
            //　用户名没填
            showErrorCode(-8);
            return;
        }
        if(account.length() > 60) {
            //用户账户太长
            showErrorCode(-9);
            return;
        }
        if(!StringUtils.isValidEmail(account)&& !StringUtils.isValidMobile(account)) {
            //用户名格式有误
            showErrorCode(-10);
            return;
        }

        if(StringUtils.isEmpty(userid)) {
            // 密码空
            showErrorCode(-11);
            return;
        }
        if(!needConfirm) {
            // Enforced only when needConfirm is false: a 5-character password gives -12 on a
            // manual tap but passes when start auto-logs in.
            if (userid.length() > 24 || userid.length() < 6) {
                //密码长度有误
                showErrorCode(-12);
                return;
            }
            if (!StringUtils.isValidPassword(userid)) {
                //密码格式有误
                showErrorCode(-13);
                return;
            }
        }

        // When the view reports a pending check, login is left to confirmLogin, which calls it
        // only if the callback reports false.
        if(!getView().needsConfirm()) {
            login(account, userid, needConfirm);

        } else {
            getView().confirmLogin(account, userid, needConfirm);
        }
    }

    /**
     * Linear search by id; returns null for a null or empty list or for no match, and the first
     * match if ids repeat.
     */
    public FamilyInfo findFamily(List<FamilyInfo> allFamilies, int id) {
        if(allFamilies == null || allFamilies.size() <= 0) {
            return null;
        }
        for (FamilyInfo item : allFamilies) {
            if (id == item.id) {
                return item;
            }
        }
        return null;
    }

    private void fillCredentials(String account, String userid) {
        // Ignored when the view is detached, so start never fills fields on a detached view.
        if(!isViewAttached()) {
            return;
        }
        getView().fillCredentials(account, userid);
    }
}
