/*
 * Rate-limits captcha requests to one per 60 seconds for each captcha type and requester pair, and
 * keeps a captcha token for each phone number or email. recordCaptchaRequest stamps the current
 * time for a pair, and getRemainTime measures the remaining wait against that stamp. Callers
 * therefore check getRemainTime before sending and record the request afterwards. All state is
 * static and held only in memory, so it starts empty again in a new process.
 */
package com.cydalin.spotmau.user.utils;

import android.util.SparseArray;

import com.cydalin.common.log.SpLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于处理获取各种不同type验证码的请求时间间隔,
 * 禁止用户连续在短时间内获取验证码，请求时间间隔60s
 */
public class CaptchaReqCountDownHelper {

    public final static Integer CAPTCHA_TYPE_1 = 1;
    public final static Integer CAPTCHA_TYPE_2 = 2;
    public final static Integer CAPTCHA_TYPE_3 = 3;
    public final static Integer CAPTCHA_TYPE_4 = 4;
    public final static Integer CAPTCHA_TYPE_6 = 6;
    public final static Integer CAPTCHA_TYPE_7 = 7;

    /**
     * 保存各种不同验证码的上一次请求时间
     * SparseArray中按不同的type保存，
     * Map中用requester保存
     */
    private static SparseArray<Map<String, Long>> lastRequestTimes = new SparseArray<>();
    /**
     * 用于存放不同用户的验证码验证token
     */
    private static Map<String, String> captchaTokens = new HashMap<>();

    public synchronized static void putCaptchaToken(String phoneOrEmail, String token) {
        // A new token for the same phone or email replaces the previous one.
        captchaTokens.put(phoneOrEmail, token);
    }

    /**
     * @param type 验证码类型
     * @param requester 请求者标识
     */
    public synchronized static void recordCaptchaRequest(int type, String requester) {
        SpLogger.logDebug("CaptchaReqCountDownHelper", "putCaptchaRequest:type=" + type + " " +
                "requester=" + requester);
        // The inner map for a type is created on that type's first request. Later requests
        // overwrite the requester's timestamp, so only the most recent request counts.
        Map<String, Long> map = lastRequestTimes.get(type);

        long cur = System.currentTimeMillis();
        if (null == map) {
            map = new HashMap<>();
            map.put(requester, cur);
            lastRequestTimes.put(type, map);
        } else {
            map.put(requester, cur);
        }
    }

    public static String getCaptchaToken(String phoneOrEmail) {
        return captchaTokens.get(phoneOrEmail);
    }

    /**
     * 返回距离可再次请求验证码的剩余时间（毫秒），不大于0时表示可以请求
     */
    public synchronized static long getRemainTime(int type, String requester) {
        SpLogger.logDebug("CaptchaReqCountDownHelper", "getRemainTime:type=" + type + " " +
                "requester=" + requester + " theadid=" + Thread.currentThread().getId());
        Map<String, Long> map = lastRequestTimes.get(type);

        // With no recorded request lastTime stays 0, so the elapsed time is the full current epoch
        // time and the result is far below zero, meaning a request is allowed.
        long lastTime = 0;
        if (null != map) {
            Long time = map.get(requester);
            if (null != time) {
                lastTime = time;
            }
        }

        final long minInterval = 60 * 1000;
        // Example: a request recorded at t=1,000,000 ms and a check at t=1,045,000 gives 60,000 -
        // 45,000 = 15,000 ms left; a check at t=1,070,000 gives -10,000, so a request is allowed.
        long remain = minInterval - (System.currentTimeMillis() - lastTime);
        SpLogger.logDebug("CaptchaReqCountDownHelper", "getRemainTime:remain=" + remain);
        return remain;
    }
}
