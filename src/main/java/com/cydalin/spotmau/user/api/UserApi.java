/*
 * Declares the account endpoints as a Retrofit interface: each method maps to one HTTP call and
 * returns an RxJava Observable that emits the parsed response body. Most methods POST a request
 * bean as the JSON body and receive an ApiResponse envelope whose payload type is the type
 * argument, with Void where no payload is expected. The two calls under /apis/v5 differ: the
 * profile read and the account unlink take no body and return unwrapped types.
 */
package com.cydalin.spotmau.user.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.user.bean.AccountInfoRequest;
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
import com.cydalin.spotmau.user.bean.UserInfoRequest;
import com.cydalin.spotmau.user.bean.CurrentUserInfoRequest;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.bean.ValidateVerCodeResponse;
import com.cydalin.spotmau.user.bean.VerifyCodeCheckRequest;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserApi {

    /**
     * Takes no arguments, and the result is the bare UserProfile rather than an ApiResponse
     * envelope.
     */
    @GET("/apis/v5/preference/profile")
    Observable<UserProfile> getUserProfile();

    // 获取用户区域信息
    @POST("/user/get_extend_info/")
    Observable<ApiResponse<ZoneCommonListInfo>> getZoneCommonList(@Body ZoneCommonListRequest request);

    // 设置区域
    @POST("/user/set_extend_info/")
    Observable<ApiResponse<Void>> setZoneInfo(@Body SetZoneInfoRequest request);

    /**
     * The payload is a CaptchaSendInfo, the same type supplyModifyContact returns.
     */
    @POST("/account/add_new_contact/")
    Observable<ApiResponse<CaptchaSendInfo>> addNewContact(@Body ModifyInfoRequest request);

    @POST("/user/get_base_info/")
    Observable<ApiResponse<User>> getBaseInfo(@Body UserInfoRequest request);

    /**
     * The LoginRequest body carries the credentials, and the payload decodes into a User.
     */
    @POST("/passport/login/")
    Observable<ApiResponse<User>> login(@Body LoginRequest request);

    @POST("/account/get_user_info/")
    Observable<ApiResponse<User>> getUserInfo(@Body CurrentUserInfoRequest request);

    @POST("/account/supply_modify_contact/")
    Observable<ApiResponse<CaptchaSendInfo>> supplyModifyContact(@Body AccountInfoRequest request);

    @POST("/account/modify_info/")
    Observable<ApiResponse<Void>> modifyInfo(@Body UpdateProfileRequest request);

    /**
     * Emits only the nested ModifyPasswordResult, whose sole field is autolog_password.
     */
    @POST("/account/modify_password/")
    Observable<ApiResponse<ModifyPasswordResponse.ModifyPasswordResult>> modifyPassword(@Body ChangePasswordRequest request);

    @POST("/passport/send_register_captcha/")
    Observable<ApiResponse<CaptchaResponse>> sendRegisterCaptcha(@Body SendRegisterCaptchaRequest request);

    /**
     * Emits the nested RegisterResult with user_id, user_token, header_perm and autolog_password.
     */
    @POST("/passport/register/")
    Observable<ApiResponse<RegisterResponse.RegisterResult>> register(@Body RegisterRequest request);

    /**
     * The LogoutRequest body sends the auth token that was read when that request object was
     * built.
     */
    @POST("/passport/logout/")
    Observable<ApiResponse<Void>> logout(@Body LogoutRequest request);

    @POST("/passport/send_resetpwd_captcha/")
    Observable<ApiResponse<CaptchaResponse>> sendResetPwdCaptcha(@Body SendResetPwdCaptchaRequest request);

    @POST("/passport/reset_password/")
    Observable<ApiResponse<User>> resetPassword(@Body ResetPasswordRequest request);

    /**
     * Uses the same VerifyCodeCheckRequest body as validateVerCode but expects no payload.
     */
    @POST("/account/validate_bind_success/")
    Observable<ApiResponse<Void>> validateBindSuccess(@Body VerifyCodeCheckRequest request);

    /**
     * Retrofit substitutes the host argument into the {host} path segment; the response is typed
     * only as Object.
     */
    @DELETE("/apis/v5/preference/linkedaccounts/{host}")
    Observable<Object> unlinkAccount(@Path("host") String host);

    /**
     * Emits the nested result, which carries only bind_token.
     */
    @POST("/account/validate_ver_code/")
    Observable<ApiResponse<ValidateVerCodeResponse.ValidateVerCodeResult>> validateVerCode(@Body VerifyCodeCheckRequest request);
}
