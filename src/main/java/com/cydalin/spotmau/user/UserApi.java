/*
 * Declares the account operations of the app. The two getters answer at once about the signed-in
 * user. Every other abstract method is asynchronous and hands its outcome to a ResultCallback as a
 * status code plus a value. A default user-id lookup is built on getCurrentUser, so implementers
 * only supply the getters and the requests.
 */
package com.cydalin.spotmau.user;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;

import java.util.Map;

/**
 * User Interface
 */
public interface UserApi {

    /**
     * UserManager answers this straight from TokenUtils, without any request or callback.
     */
    int getCurrentUserId();

    User getCurrentUser();
    /**
     * In UserManager this goes over the GPB client rather than HTTP, and getLoginStatus reports
     * Loging until the reply is handled.
     */
    void login(String account, String password, String autologPassword, int expiredTime, String ignored, String unused,
               String tag, ResultCallback<User> callback);
    void loginWithToken(String userName, String password, String autologPassword, String unused,
                        ResultCallback<User> callback);
    /**
     * UserManager sends the verifyCode together with the captcha token saved by an earlier
     * sendResetPasswordCode, so that call has to complete first.
     */
    void resetPassword(String userName, String newPassword, String verifyCode, String unused,
                       ResultCallback<User> callback);

    void register(String userName, String password, String registerType, String verifyCode,
                  String unused, ResultCallback<User> callback);
    void getAreaList(String tag, ResultCallback<ZoneCommonListInfo> callback);
    void getCaptcha(String tag, ResultCallback<CaptchaSendInfo> callback);
    void checkVerifyCode(String tag, String verifyCode, ResultCallback<Boolean> callback);
    void addNewContact(String bindToken, String contact, String contactType, String unused,
                       ResultCallback<CaptchaSendInfo> callback);
    void sendResetPasswordCode(String userName, String type, String unused, ResultCallback<String> callback);
    void sendRegisterCode(String userName, String type, String unused, ResultCallback<String> callback);
    void changePassword(String oldPassword, String newPassword, String unused, ResultCallback<String> callback);
    /**
     * In UserManager the account is passed on to updateProfile, which does not use it.
     */
    void changeNickname(String nickname, String account, ResultCallback<Boolean> callback);
    void getUserSettings(String tag, ResultCallback<UserProfile> callback);
    void updateAreaItems(String tag, Map<String, ZoneCommonListInfo.ZoneCommonInfo> map,
                         ResultCallback<Boolean> callback);

    void getUserBaseInfo(String tag, int userId, ResultCallback<UserBaseInfo> callback);
    void unlinkAccount(String tag, String host, ResultCallback<Boolean> callback);

    void updateAvatar(String avatar, String unused, ResultCallback<Boolean> callback);
    void getBindToken(String verifyCode, String unused, ResultCallback<String> callback);

    void logout(String tag, ResultCallback<Boolean> callback);
    void refreshUser(String tag, ResultCallback<User> callback);

    /**
     * The id of the signed-in user, or -1 when nobody is signed in.
     */
    default int getUserId() {
        User user = getCurrentUser();
        return user != null ? user.getUserId() : -1;
    }
}
