/*
 * Thin facade over login, token storage, fingerprint settings, family storage and network helpers,
 * so presenters reach them through one object. Each method hands its work to a static helper or a
 * manager and keeps no state of its own.
 */
package com.cydalin.ui.login;

import android.content.Context;

import app.component.AppServices;
import app.service.ServiceLocator;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.UserAreaInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.usr.utils.UserLoginHelper;

import java.util.List;

public class LoginModel {

    /**
     * Sets the shared logger to level 0, then passes the arguments and callback on to
     * UserLoginHelper.login unchanged.
     */
    public void login(String loginName, String userId, boolean autoLogin, final ResultCallback<User> resultCallback) {
        ServiceLocator.getLogger().setLevel(0);
        UserLoginHelper.login(loginName, userId, autoLogin, resultCallback);
    }

    public void loadHomeZoneItems(final ResultCallback<List<UserAreaInfo>> callback) {
        HomeZoneManager.getInstance().loadHomeZoneItems("getHomeZoneItems", callback);
    }

    public String getAccount() {
        return TokenUtils.getLoginName();
    }

    public String getCurrentUserId() {
        // Returns the stored login password; the fingerprint presenter passes this value as the
        // second argument of login.
        return TokenUtils.getLoginPassword();
    }

    public boolean hasFingerprint() {
        return FingerprintAuthHelper.isFingerprintAuthEnabled();
    }

    public FamilyInfo getCurrentFamily() {
        return FamilyStorage.loadFamilyInfo();
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Clears only the stored password and leaves the stored login name untouched.
     */
    public void logout() {
        TokenUtils.setLoginPassword(null);
    }

    /**
     * Wraps the caller's callback so that a null callback is tolerated. The result code and the
     * list pass through unchanged.
     */
    public void loadFamilyList(final ResultCallback<List<FamilyInfo>> callback) {
        AppServices.getFamilyManager().getHomesByUser("gethomebyusr", new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int i, List<FamilyInfo> familyInfos) {
                if (callback != null) {
                    callback.onResultCallback(i, familyInfos);
                }
            }
        });
    }

}
