/*
 * Tracks when each captcha request was made so screens can enforce a 60-second wait before asking
 * again, and remembers the captcha token returned for each requester. Request times are kept per
 * captcha type and then per requester, so the same phone or email counts down separately for
 * registration and for password reset. Every method is static synchronized, so all calls share one
 * lock on the class and both maps are read and written under it.
 */
package com.cydalin.business.user.utils;

import com.cydalin.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CaptchaReqCountDownHelper {

    private static final String TAG = "CaptchaReqCountDownHelper";

    /**
     * The wait length in seconds; getRemainTime multiplies it by 1000 to compare it with
     * millisecond timestamps.
     */
    public final static int MAX_COUNTDWON_TIME = 60;
    // 获取注册验证码
    public final static Integer REGISTER_CAPTCHA = 1;
    // 获取重置密码验证码
    public final static Integer RESET_PWD_CAPTCHA = 2;
    // 获取修改手机或者邮箱的验证码
    public final static Integer GET_CAPTCHA_FOR_MODIFY_PHONE = 3;
    public final static Integer GET_CAPTCHA_FOR_MODIFY_EMAIL = 4;
    // 验证修改手机或者邮箱的验证码
    public final static Integer MODIFY_PHONE_EMAIL_CAPTCHA = 5;

    /**
     * The outer key is one of the type constants above and the inner key is the requester; a
     * repeat request overwrites the earlier time and restarts the wait.
     */
    private static Map<Integer, Map<String, Long>> mCaptchaRequest = new HashMap<Integer, Map<String, Long>>();
    /**
     * Keyed only by requester, not by type, so a new token for one type replaces the token saved
     * for another.
     */
    private static Map<String, String> mCaptchaData = new HashMap<String, String>();

    /**
     * 存放请求的信息(requester - 时间戳)
     *
     * @param type
     * @param requester
     */
    public static synchronized void putCaptchaRequest(int type, String requester) {
        LogUtils.d(TAG, "putCaptchaRequest:type=" + type + " requester=" + requester);
        Map<String, Long> requestMap = mCaptchaRequest.get(type);
        long reqTimestamp = System.currentTimeMillis();
        if (requestMap == null) {
            requestMap = new HashMap<String, Long>();
            requestMap.put(requester, reqTimestamp);
            mCaptchaRequest.put(type, requestMap);
        } else {
            requestMap.put(requester, reqTimestamp);
        }
    }

    /**
     * 存放验证码返回信息（requester - captchatoken）
     *
     * @param requester
     * @param captchaToken
     */
    public static synchronized void putCaptchaData(String requester, String captchaToken) {
        mCaptchaData.put(requester, captchaToken);
    }

    /**
     * 获取验证码返回信息
     */
    public static synchronized String getCaptchaData(String requester) {
        return mCaptchaData.get(requester);
    }

    /**
     * 获取请求剩余时间
     *
     * @param type
     * @param requester
     * @return
     */
    public static synchronized long getRemainTime(int type, String requester) {
        LogUtils.d(TAG, "getRemainTime:type=" + type + " requester=" + requester + " theadid=" + Thread.currentThread().getId());
        // Zero stands for no recorded request; because the current time is far larger than 60000,
        // remain comes out negative, meaning no wait is left.
        long reqTimestamp = 0;
        Map<String, Long> requestMap = mCaptchaRequest.get(type);
        if (requestMap != null) {
            Long timestamp = requestMap.get(requester);
            if (timestamp != null) {
                reqTimestamp = timestamp.longValue();
            }
        }

        // Example: a request made 15000 ms ago gives 60000 - 15000 = 45000 ms left; after 60
        // seconds the value goes negative rather than stopping at zero.
        long remain = MAX_COUNTDWON_TIME * 1000 - (System.currentTimeMillis() - reqTimestamp);
        LogUtils.d(TAG, "getRemainTime:remain=" + remain);
        return remain;
    }
}
