package com.cydalin.business.user;

import com.cydalin.business.user.bean.EAppUser;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.bean.UserCertInfo;
import com.cydalin.common.OnCallback;
import com.cydalin.core.net.bean.StewardInfo;

import java.util.List;

public interface IUserManager {

    enum UserStatus {
        Login, LoginXMPPFailed, Logout
    }

    /**
     * 获取当前登录用户状态
     *
     * @return
     */
    UserStatus getUsrStatus();
    /**
     * 获取当前登录用户
     *
     * @return 如果未登录，该接口返回空
     */
    User getCurrentUserInfo();

    /**
     * 用户登录接口。
     *
     * @param email    邮箱
     * @param password 密码
     * @param loginType 登录类型。
     * @param lang 语言。
     * @param callback 接口回调。
     * @return            接口处理结果。
     */
    int login(String email, String password, int loginType, String lang, OnCallback<User> callback);

    int login(String account, String password, int loginType, String accountType, String captchaToken, String lang, OnCallback<User> callback);

    int login(String account, String password, String lang, OnCallback<User> callback);

    /**
     * 第三方用户登陆接口。
     *
     * @param openId   第三方账号id。
     * @param type     登陆方式。
     * @param group_id 群组id。
     * @return 接口处理结果。
     */
    int thirdLogin(String openId, String type, String group_id, OnCallback<User> callback);
    int thirdLogin(String openId, String type, String group_id,String captchaToken, OnCallback<User> callback);

    /**
     * 用户登录接口。
     *
     * @param account    用户手机号或邮箱
     * @param password 密码
     * @param lang 语言类型
     * @param callback 回调。
     * @return 接口返回状态
     */
    int login(String account, String password,String accountType ,String captchaToken,String lang, OnCallback<User> callback);

    /**
     * xmpp登录
     *
     * @param user
     * @param callback
     * @return
     */
    int loginForXmpp(User user, OnCallback<User> callback);

    /**
     * 用户登出接口
     *
     * @param lang
     * @param callback
     * @return
     */
    int logout(String lang, OnCallback<String> callback);
    int logout(String lang,String token, String platform,int from,OnCallback<String> callback);
    int logout(String lang, int from,OnCallback<String> callback);
    
    /**
     * 更新用户信息（名称）
     *
     * @param name     用户姓名
     * @param language 语言类型
     * @param callback 回调。
     * @return 接口请求状态码
     */
    int completeUserInfo(String userToken, String name, String language, String phone, String email,
            OnCallback<Boolean> callback);

    /**
     * 通过手机或者邮箱重置密码。
     * @param emailOrPhone  手机或者邮箱
     * @param newpassword  新密码
     * @param code 验证码
     * @param captchaToken 验证码标记
     * @return  接口请求码
     */
    int resetpwd(String emailOrPhone, String newpassword, String code, String captchaToken, OnCallback<User> callback);
    
    /**
     * 获取重置密码动态码。
     * @param emailOrPhone 邮箱或者手机。
     * @param langType 语言。
     * @param captchaToken 
     * @param callback 请求回调接口。
     * @return 函数调用执行情况。
     */
    int resetpwdCaptcha(String emailOrPhone, String langType, String captchaToken, OnCallback<String> callback);

    /**
     * 获取注册验证码
     * @param emailOrPhone 手机号或者邮箱
     * @param lang	语言类型
     * @param callback	请求回调
     * @return	接口处理结果
     */
    int getRegisterCaptcha(String emailOrPhone, String lang, String type, OnCallback<String> callback);

    /**
     * 验证注册验证码
     * @param emailOrPhone	用户注册手机号或者邮箱
     * @param code 验证码
     * @param captchaToken 验证码标记
     * @param lang 语言
     * @param callback 请求回调
     * @return 接口处理结果
     */
    int verifyRegisterCaptcha(String emailOrPhone, String code, String captchaToken, String lang, OnCallback<String> callback);

    /**
     * 用户注册
     * @param emailOrPhone
     * @param password
     * @param captchaToken
     * @param captcha
     * @param lang
     * @param callback
     * @return
     */
    int register(String emailOrPhone, String password, String captchaToken, String captcha, String lang, OnCallback<User> callback);

    int validateBindUser(String thirdToken, String category, String account, String lang, OnCallback<Boolean> callback);

    int makeAppUser(String token, OnCallback<EAppUser> appUser);

    int updateAppUser(String token, String user_name, String description, String device_id, OnCallback<String> callback);

    int getUserinfo(String lang, OnCallback<User> callback);

    int validateVerCode(String emailOrPhone, String code,String lang,OnCallback<String> callback);

    int addNewContact(String emailOrPhone, String code,String type,String lang, OnCallback<ContactInfo> callback);

    int cancelUserRequest(Object tag);


    int modifyUserContact(String language, OnCallback<ContactInfo> callback);

    /**
     * @param password
     * @param newPassword
     * @param lang
     * @param callback
     * @return
     */
    int modifyPassword(String password,String newPassword,String lang,OnCallback<Boolean> callback);

    /**
     * 修改用户的验证手机或者邮箱。
     * @param modifyPhoneEmail  手机或者邮箱。
     * @param captcha 验证码。
     * @param lang 语言类型。
     * @param callback 回调。
     * @return 接口返回请求码。
     */
    int modifyUrgentPhone(String modifyPhoneEmail, String captcha,String lang, OnCallback<Boolean> callback);


    int modifyAvatar(String avatarUrl,String lang,OnCallback<Boolean> callback);

    int getStewardList(String lang,OnCallback<List<StewardInfo>> callback );

    int getUserCertInfo(String lang,OnCallback<UserCertInfo> callback);

    int modifyUserCertInfo(String lang,UserCertInfo certInfo ,OnCallback<Boolean> callback);

    // 更改用户名
    int modifyAccount(String name,String lang, OnCallback<Boolean> callback);
}
