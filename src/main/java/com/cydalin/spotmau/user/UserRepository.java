/*
 * Wraps the account endpoints of UserApi (captcha requests, registration, login and logout,
 * password change and reset, contact binding, profile and zone updates, user lookups) behind
 * callback-style methods. Most methods fill a request bean from their arguments, build a
 * RequestConfig and a fresh service, pass the call's observable through
 * RxSchedulers.applySchedulers and subscribe an anonymous Observer. For methods that receive an
 * ApiResponse envelope, that observer turns it into a ResultCallback call of (status, value): the
 * payload on status 200, otherwise null or false, and on a stream error the code from
 * HttpHelper.resolveErrorCode. The two user-center calls receive bare bodies and report a fixed
 * 200 for any emitted value. The class holds no fields, so calls share no state and any chaining,
 * such as feeding a captcha or bind token from one call into another, is up to the caller.
 */
package com.cydalin.spotmau.user;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.user.api.UserApi;
import com.cydalin.spotmau.user.bean.CaptchaResponse;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.ChangePasswordRequest;
import com.cydalin.spotmau.user.bean.LoginRequest;
import com.cydalin.spotmau.user.bean.LogoutRequest;
import com.cydalin.spotmau.user.bean.ModifyInfoRequest;
import com.cydalin.spotmau.user.bean.ModifyPasswordResponse;
import com.cydalin.spotmau.user.bean.RegisterRequest;
import com.cydalin.spotmau.user.bean.RegisterResponse;
import com.cydalin.spotmau.user.bean.ResetPasswordRequest;
import com.cydalin.spotmau.user.bean.SendRegisterCaptchaRequest;
import com.cydalin.spotmau.user.bean.SendResetPwdCaptchaRequest;
import com.cydalin.spotmau.user.bean.SetZoneInfoRequest;
import com.cydalin.spotmau.user.bean.UpdateProfileRequest;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserInfoRequest;
import com.cydalin.spotmau.user.bean.CurrentUserInfoRequest;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.bean.AccountInfoRequest;
import com.cydalin.spotmau.user.bean.ValidateVerCodeResponse;
import com.cydalin.spotmau.user.bean.VerifyCodeCheckRequest;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListRequest;
import com.cydalin.spotmau.user.utils.UserInfoConverter;

import app.net.http.HttpHelper;
import app.net.http.RxSchedulers;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * Has no fields and no constructor logic; every method builds its own config and service, so no
 * call depends on an earlier one having run on the same instance.
 */
public class UserRepository {

    /**
     * Calls sendRegisterCaptcha with the user name and register type and returns the captcha_token
     * field of the result, the same field name that register sends as captchaToken. The callback
     * gets (200, token) on success, with a null token if the result body is missing.
     */
    public void getRegisterCaptchaToken(final String userName, final String type, final ResultCallback<String> callback) {
        SendRegisterCaptchaRequest req = new SendRegisterCaptchaRequest();
        req.register_type = type;
        req.username = userName;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        // The service is created anew from this config on every call; nothing is cached on the
        // instance, and the same two steps repeat in every method below.
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        // The method returns void and the Disposable handed to onSubscribe is not stored, so a
        // request started here cannot be cancelled through this class and the callback fires
        // whenever a reply or error arrives.
        RxSchedulers.applySchedulers(service.sendRegisterCaptcha(req)).subscribe(new Observer<ApiResponse<CaptchaResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<CaptchaResponse> response) {
                // Success needs both a non-null envelope and status 200; a 200 with a null result
                // still takes this branch and yields a null token, so callers have to check the
                // value as well as the code.
                if ((response != null) && (200 == response.status)) {
                    CaptchaResponse resp = response.result;
                    if (callback != null) {
                        callback.onResultCallback(response.status, resp != null ? resp.captcha_token : null);
                    }
                } else {
                    if (callback != null) {
                        // A null envelope has no status to forward, so -1 is reported in its
                        // place; for example a reply with status 400 gives (400, null), while a
                        // null reply gives (-1, null).
                        callback.onResultCallback(response != null ? response.status : -1, null);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Network and parsing failures arrive here instead of onNext; resolveErrorCode
                // turns the throwable into an int so the caller sees the same (code, null) shape
                // as a server-side failure.
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            // Nothing to do here because onNext or onError has already called back; a stream that
            // completes without emitting leaves the callback uncalled.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Logs in with a password, an autolog password, or both. Any value that StringUtils.isEmpty
     * rejects is left unset on the request, so callers can pass an empty string for the credential
     * they do not have. On 200 the User result is passed on as is, possibly null.
     */
    public void login(final String userName, final String password, final String autologPassword, final ResultCallback<User> callback) {
        LoginRequest req = new LoginRequest();
        req.username = userName;
        if (!StringUtils.isEmpty(password)) req.password = password;
        if (!StringUtils.isEmpty(autologPassword)) req.autolog_password = autologPassword;
        // expired_time is sent as 86400 on every login; callers cannot change it through this
        // method.
        req.expired_time = 86400;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.login(req)).subscribe(new Observer<ApiResponse<User>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<User> response) {
                if ((response != null) && (200 == response.status)) {
                    User resp = response.result;
                    if (callback != null) {
                        callback.onResultCallback(response.status, resp);
                    }
                } else {
                    // Unlike the captcha methods, a null envelope here is reported as 1007 rather
                    // than -1, so code that compares failure codes across methods must handle
                    // both.
                    int status = (response != null) ? response.status : 1007;
                    if (callback != null) {
                        callback.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends an empty LogoutRequest and reports the outcome as a Boolean: (200, true) on status
     * 200, (status, false) for any other status, (1007, false) for a null envelope, and (resolved
     * code, false) on a stream error.
     */
    public void logout(final ResultCallback<Boolean> callback) {
        LogoutRequest req = new LogoutRequest();
        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);
        RxSchedulers.applySchedulers(service.logout(req)).subscribe(new Observer<ApiResponse<Void>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<Void> response) {
                // The callback null check wraps both branches, so with no callback the reply is
                // simply dropped.
                if (callback != null) {
                    if ((response != null) && (response.status == 200)) {
                        callback.onResultCallback(response.status, true);
                    } else {
                        int status = (response != null) ? response.status : 1007;
                        callback.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Follows the same flow as getRegisterCaptchaToken, but calls sendResetPwdCaptcha and puts the
     * type in the type field instead of register_type; failure codes follow the same rules, with
     * -1 for a null envelope.
     */
    public void getResetPasswordCaptchaToken(final String userName, final String type, final ResultCallback<String> callback) {
        SendResetPwdCaptchaRequest req = new SendResetPwdCaptchaRequest();
        req.username = userName;
        req.type = type;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.sendResetPwdCaptcha(req)).subscribe(new Observer<ApiResponse<CaptchaResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<CaptchaResponse> response) {
                if ((response != null) && (200 == response.status)) {
                    CaptchaResponse resp = response.result;
                    if (callback != null) {
                        callback.onResultCallback(response.status, resp != null ? resp.captcha_token : null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response != null ? response.status : -1, null);
                    }
                }
            }


            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the code and captcha token to validateBindSuccess and reports only pass or fail. It
     * builds the same VerifyCodeCheckRequest as getBindToken but calls a different endpoint and
     * takes no body, so no bind token is produced. A null envelope gives (1007, false).
     */
    public void checkVerifyCode(final String verifyCode, final String captchaToken, final ResultCallback<Boolean> callback) {
        VerifyCodeCheckRequest req = new VerifyCodeCheckRequest();
        req.ver_code = verifyCode;
        req.captcha_token = captchaToken;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.validateBindSuccess(req)).subscribe(new Observer<ApiResponse<Void>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<Void> response) {
                if (callback != null) {
                    if ((response != null) && (response.status == 200)) {
                        callback.onResultCallback(response.status, true);
                    } else {
                        int status = (response != null) ? response.status : 1007;
                        callback.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the bind token that addNewContact takes as bindToken.
     */
    public void getBindToken(final String verifyCode, final String captchaToken, final ResultCallback<String> callback) {
        // Same request bean and fields as checkVerifyCode; only the endpoint, validateVerCode, and
        // the result type differ.
        VerifyCodeCheckRequest req = new VerifyCodeCheckRequest();
        req.ver_code = verifyCode;
        req.captcha_token = captchaToken;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.validateVerCode(req)).subscribe(new Observer<ApiResponse<ValidateVerCodeResponse.ValidateVerCodeResult>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<ValidateVerCodeResponse.ValidateVerCodeResult> response) {
                // A 200 reply with a null result fails this test and falls to the else branch,
                // where it is still reported as (200, null); callers should treat a null token as
                // failure even when the code is 200.
                if ((response != null) && (response.result != null) && (200 == response.status)) {
                    String bind_token = response.result.bind_token;
                    if (callback != null) {
                        callback.onResultCallback(response.status, bind_token);
                    }
                } else {
                    if (callback != null)
                        callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the name and avatar as an UpdateProfileRequest through modifyInfo; the username
     * argument goes into the request's name field. The result handling matches logout: a Boolean,
     * with 1007 for a null envelope.
     */
    public void updateProfile(final String username, final String avatar, final ResultCallback<Boolean> callback) {
        UpdateProfileRequest req = new UpdateProfileRequest();
        req.avatar = avatar;
        req.name = username;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.modifyInfo(req)).subscribe(new Observer<ApiResponse<Void>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<Void> response) {
                if (callback != null) {
                    if ((response != null) && (response.status == 200)) {
                        callback.onResultCallback(response.status, true);
                    } else {
                        int status = (response != null) ? response.status : 1007;
                        callback.onResultCallback(status, false);
                    }
                }

            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the registration form with verifyCode in captcha, signupMedium in platform and the
     * type in register_type. On 200 the RegisterResult is converted to the same User type that
     * login returns, so both flows hand callers one model.
     */
    public void register(final String userName, final String password, final String type, final String verifyCode, final String captchaToken, final String signupMedium, final ResultCallback<User> callback) {
        RegisterRequest req = new RegisterRequest();
        req.username = userName;
        req.password = password;
        req.register_type = type;
        req.captcha = verifyCode;
        req.captcha_token = captchaToken;
        req.platform = signupMedium;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.register(req)).subscribe(new Observer<ApiResponse<RegisterResponse.RegisterResult>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<RegisterResponse.RegisterResult> response) {
                if ((response != null) && (200 == response.status)) {
                    // fromLoginUser is called with whatever the result holds, including null, so
                    // its handling of null decides what the callback receives.
                    User resp = UserInfoConverter.fromLoginUser(response.result);
                    if (callback != null)
                        callback.onResultCallback(response.status, resp);
                } else {
                    // A non-200 status is passed through with a null User, and a null envelope
                    // becomes -1 as in the captcha methods.
                    if (callback != null)
                        callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The request bean has no fields set here. The result type is the same CaptchaSendInfo that
     * addNewContact returns.
     */
    public void getModifyContactCaptcha(final ResultCallback<CaptchaSendInfo> callback) {
        AccountInfoRequest req = new AccountInfoRequest();

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        // On 200 the CaptchaSendInfo result is passed on unchanged, possibly null; other statuses
        // pass through with null, and a null envelope gives (-1, null).
        RxSchedulers.applySchedulers(service.supplyModifyContact(req)).subscribe(new Observer<ApiResponse<CaptchaSendInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<CaptchaSendInfo> response) {
                if ((response != null) && (200 == response.status)) {
                    CaptchaSendInfo resp = response.result;
                    if (callback != null)
                        callback.onResultCallback(response.status, resp);
                } else {
                    if (callback != null)
                        callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Uses a userCenter() config and a token service instead of the signed service the other calls
     * use. The endpoint yields a bare UserProfile with no status envelope, so there is no server
     * status to inspect here.
     */
    public void getUserCenterInfo(final ResultCallback<UserProfile> callback) {
        RequestConfig config = new RequestConfig.Builder().https(true).userCenter().rxjava().build();
        UserApi service = ServiceFactory.createTokenService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.getUserProfile()).subscribe(new Observer<UserProfile>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(UserProfile response) {
                if (callback != null) {
                    // The 200 is fixed here, not read from the server: any emitted profile, even
                    // null, is reported as success, and failures can only surface through onError.
                    callback.onResultCallback(200, response);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the old and new passwords and returns the autolog_password field of the result; login
     * sends a field of the same name from its autologPassword argument.
     */
    public void changePassword(final String oldPassword, final String newPassword, final ResultCallback<String> callback) {
        ChangePasswordRequest req = new ChangePasswordRequest();
        req.password = oldPassword;
        req.new_password = newPassword;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.modifyPassword(req)).subscribe(new Observer<ApiResponse<ModifyPasswordResponse.ModifyPasswordResult>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<ModifyPasswordResponse.ModifyPasswordResult> response) {
                // As in getBindToken, a 200 reply with a null result falls to the else branch and
                // arrives as (200, null), so the returned string must be null-checked.
                if ((response != null) && (response.result != null) && (200 == response.status)) {
                    String autolog_password = response.result.autolog_password;
                    if (callback != null)
                        callback.onResultCallback(response.status, autolog_password);
                } else {
                    if (callback != null)
                        callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * verifyCode goes into the captcha field, and captchaToken pairs with the token from
     * getResetPasswordCaptchaToken. On 200 the User is passed through as is, possibly null.
     */
    public void resetPassword(final String userName, final String newPassword, final String verifyCode, final String captchaToken, final ResultCallback<User> callback) {
        ResetPasswordRequest req = new ResetPasswordRequest();
        req.captcha = verifyCode;
        req.username = userName;
        req.new_password = newPassword;
        req.captcha_token = captchaToken;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        // Envelope handling matches login except that a null envelope yields -1 rather than 1007.
        RxSchedulers.applySchedulers(service.resetPassword(req)).subscribe(new Observer<ApiResponse<User>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<User> response) {
                if ((response != null) && (200 == response.status)) {
                    User resp = response.result;
                    if (callback != null)
                        callback.onResultCallback(response.status, resp);
                } else {
                    if (callback != null)
                        callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads a User through getUserInfo with an empty CurrentUserInfoRequest, so no id is sent;
     * compare getUserById, which sends user_id and returns a narrower UserBaseInfo.
     */
    public void getUserInfo(final ResultCallback<User> callback) {
        CurrentUserInfoRequest req = new CurrentUserInfoRequest();

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.getUserInfo(req)).subscribe(new Observer<ApiResponse<User>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<User> response) {
                if ((response != null) && (200 == response.status)) {
                    if (callback != null)
                        callback.onResultCallback(response.status, response.result);
                } else {
                    // Other statuses pass through unchanged with a null User; a null envelope
                    // becomes -1.
                    if (callback != null) callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the bind token together with the new value in information and its kind in modify_type.
     * On 200 the CaptchaSendInfo result is passed on unchanged, possibly null; other statuses give
     * (status, null) and a null envelope gives (-1, null).
     */
    public void addNewContact(final String bindToken, final String infoValue, final String infoType, final ResultCallback<CaptchaSendInfo> callback) {
        ModifyInfoRequest req = new ModifyInfoRequest();
        req.bind_token = bindToken;
        req.information = infoValue;
        req.modify_type = infoType;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.addNewContact(req)).subscribe(new Observer<ApiResponse<CaptchaSendInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<CaptchaSendInfo> response) {
                if ((response != null) && (200 == response.status)) {
                    if (callback != null)
                        callback.onResultCallback(response.status, response.result);
                } else {
                    if (callback != null) callback.onResultCallback(response != null ? response.status : -1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches the zone list through getZoneCommonList with an empty request and returns the
     * ZoneCommonListInfo result unchanged on 200.
     */
    public void getAreaList(final ResultCallback<ZoneCommonListInfo> callback) {
        ZoneCommonListRequest req = new ZoneCommonListRequest();

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.getZoneCommonList(req)).subscribe(new Observer<ApiResponse<ZoneCommonListInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<ZoneCommonListInfo> response) {
                // Returning early when there is no callback skips all work in onNext; the other
                // handlers check the callback per branch instead, with the same outcome.
                if (callback == null) {
                    return;
                }
                if ((response != null) && (200 == response.status)) {
                    ZoneCommonListInfo cloudList = response.result;
                    callback.onResultCallback(response.status, cloudList);
                } else {
                    // Every non-200 outcome is reported as 1007 here, including a non-null
                    // envelope that carries its own status; for example a reply with status 500
                    // reaches the caller as (1007, null), so the server's code is not passed on by
                    // this method.
                    callback.onResultCallback(1007, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the map through setZoneInfo and reports the outcome as a Boolean, with 1007 for a null
     * envelope and the resolved code with false on a stream error.
     */
    public void updateAreaItems(final Map<String, ZoneCommonListInfo.ZoneCommonInfo> infos, final ResultCallback<Boolean> callback) {
        SetZoneInfoRequest req = new SetZoneInfoRequest();
        // The map reference is stored on the request as given, not copied, so the request carries
        // whatever the caller's map holds when it is serialized.
        req.user_area_item = infos;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.setZoneInfo(req)).subscribe(new Observer<ApiResponse<Void>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<Void> response) {
                if (callback != null) {
                    if ((response != null) && (response.status == 200)) {
                        callback.onResultCallback(response.status, true);
                    } else {
                        int status = (response != null) ? response.status : 1007;
                        callback.onResultCallback(status, false);
                    }
                }

            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Looks up a user by numeric id with getBaseInfo and narrows the returned User to a
     * UserBaseInfo before calling back, so callers get the business-layer type, not the raw bean.
     */
    public void getUserById(final int userId, final ResultCallback<UserBaseInfo> callback) {
        UserInfoRequest req = new UserInfoRequest();
        req.user_id = userId;

        RequestConfig config = new RequestConfig.Builder().https(true).rxjava().build();
        UserApi service = ServiceFactory.createSignedService(UserApi.class, config);

        RxSchedulers.applySchedulers(service.getBaseInfo(req)).subscribe(new Observer<ApiResponse<User>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ApiResponse<User> response) {
                if ((response != null) && (200 == response.status)) {
                    if (callback != null)
                        callback.onResultCallback(response.status, UserInfoConverter.toUserBaseInfo(response.result));
                } else {
                    // A null envelope becomes 1007 here, matching login rather than the -1 used by
                    // the captcha and password methods.
                    int status = (response != null) ? response.status : 1007;
                    if (callback != null)
                        callback.onResultCallback(status, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Unlike the signed calls, this goes through the user-center token service and passes the
     * host as an argument instead of in a request bean.
     */
    public void unlinkAccount(final String host, final ResultCallback<Boolean> callback) {
        RequestConfig config = new RequestConfig.Builder().https(true).userCenter().rxjava().build();
        UserApi service = ServiceFactory.createTokenService(UserApi.class, config);

        // The body is typed as Object, so its content is not read; only whether the stream emits
        // or fails matters.
        RxSchedulers.applySchedulers(service.unlinkAccount(host)).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object response) {
                // Any emitted value counts as success and is reported as (200, true); a failed
                // unlink can only reach the caller through onError as (resolved code, false).
                if (callback != null)
                    callback.onResultCallback(200, true);
            }

            @Override
            public void onError(Throwable error) {
                int code = HttpHelper.resolveErrorCode(error);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
