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
import com.cydalin.spotmau.user.bean.UserInfoRequest2;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.bean.ValidateVerCodeResponse;
import com.cydalin.spotmau.user.bean.VerifyCodeCheckRequest;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListRequest;

import io.reactivex.i;

import retrofit2.v.a_2;
import retrofit2.v.b_2;
import retrofit2.v.e;
import retrofit2.v.l;
import retrofit2.v.p;

/**
 * Retrofit interface. Paths under /apis/v5 return bare bodies, while all other calls wrap their
 * result in ApiResponse.
 */
public interface UserApi {

    /**
     * Takes no request body. The profile comes back unwrapped, unlike the /user and /account
     * calls.
     */
    @e("/apis/v5/preference/profile")
    i<UserProfile> getUserProfile();

    // 获取用户区域信息
    @l("/user/get_extend_info/")
    i<ApiResponse<ZoneCommonListInfo>> getZoneCommonList(@a_2 ZoneCommonListRequest request);

    // 设置区域
    @l("/user/set_extend_info/")
    i<ApiResponse<Void>> setZoneInfo(@a_2 SetZoneInfoRequest request);

    /**
     * addNewContact and supplyModifyContact both return CaptchaSendInfo, but they take different
     * request types.
     */
    @l("/account/add_new_contact/")
    i<ApiResponse<CaptchaSendInfo>> addNewContact(@a_2 ModifyInfoRequest request);

    /**
     * getBaseInfo and getUserInfo both yield User but take different request types.
     */
    @l("/user/get_base_info/")
    i<ApiResponse<User>> getBaseInfo(@a_2 UserInfoRequest request);

    @l("/passport/login/")
    i<ApiResponse<User>> login(@a_2 LoginRequest request);

    @l("/account/get_user_info/")
    i<ApiResponse<User>> getUserInfo(@a_2 UserInfoRequest2 request);

    @l("/account/supply_modify_contact/")
    i<ApiResponse<CaptchaSendInfo>> supplyModifyContact(@a_2 AccountInfoRequest request);

    @l("/account/modify_info/")
    i<ApiResponse<Void>> modifyInfo(@a_2 UpdateProfileRequest request);

    @l("/account/modify_password/")
    i<ApiResponse<ModifyPasswordResponse.ModifyPasswordResult>> modifyPassword(@a_2 ChangePasswordRequest request);

    @l("/passport/send_register_captcha/")
    i<ApiResponse<CaptchaResponse>> sendRegisterCaptcha(@a_2 SendRegisterCaptchaRequest request);

    @l("/passport/register/")
    i<ApiResponse<RegisterResponse.RegisterResult>> register(@a_2 RegisterRequest request);

    /**
     * LogoutRequest captures the auth token when it is constructed, so create it right before this
     * call.
     */
    @l("/passport/logout/")
    i<ApiResponse<Void>> logout(@a_2 LogoutRequest request);

    @l("/passport/send_resetpwd_captcha/")
    i<ApiResponse<CaptchaResponse>> sendResetPwdCaptcha(@a_2 SendResetPwdCaptchaRequest request);

    @l("/passport/reset_password/")
    i<ApiResponse<User>> resetPassword(@a_2 ResetPasswordRequest request);

    /**
     * validateBindSuccess and validateVerCode share VerifyCodeCheckRequest. Only validateVerCode
     * returns a bind_token.
     */
    @l("/account/validate_bind_success/")
    i<ApiResponse<Void>> validateBindSuccess(@a_2 VerifyCodeCheckRequest request);

    /**
     * host is substituted into the path. The reply is an untyped Object, not an ApiResponse.
     */
    @b_2("/apis/v5/preference/linkedaccounts/{host}")
    i<Object> unlinkAccount(@p("host") String host);

    @l("/account/validate_ver_code/")
    i<ApiResponse<ValidateVerCodeResponse.ValidateVerCodeResult>> validateVerCode(@a_2 VerifyCodeCheckRequest request);
}
