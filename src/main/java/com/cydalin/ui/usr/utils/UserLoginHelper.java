/*
 * Decides, from fingerprint settings and the stored login password, whether fingerprint login is
 * on or should be prompted. It also logs in through the user manager with retries. login starts
 * loginWithRetry at attempt 0. A 200 response goes to onLoginSuccess, which reports the push
 * token, saves the account and refreshes the avatar before passing the user to the caller.
 */
package com.cydalin.ui.usr.utils;

import android.graphics.Bitmap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.BitmapResultListener;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.push.PushTokenReporter;
import app.avatar.AvatarDownloader;
import app.component.AppServices;

public class UserLoginHelper {

    /**
     * Unlike shouldPromptFingerprint, this does not check whether any fingerprint is enrolled.
     */
    public static boolean isFingerprintLoginEnabled() {
        return FingerprintAuthHelper.isHardwareDetected()
                && FingerprintAuthHelper.isFingerprintAuthEnabled()
                && !StringUtils.isEmpty(TokenUtils.getLoginPassword());
    }

    /**
     * Clears the delete-hint flag only when the sensor exists, fingerprint auth is on and
     * fingerprints are enrolled; otherwise the stored flag is left as it is.
     */
    public static void resetDeleteHint() {
        if (FingerprintAuthHelper.isHardwareDetected()
                && FingerprintAuthHelper.isFingerprintAuthEnabled()) {
            if (FingerprintAuthHelper.hasEnrolledFingerprints()) {
                if (FingerprintAuthHelper.isDeleteHintEnabled()) {
                    FingerprintAuthHelper.setDeleteHintEnabled(false);
                }
            }
        }
    }

    /**
     * isToken decides whether pwd is sent as the password argument or the token argument; the
     * other one is null.
     */
    private static void loginWithRetry(final String account, final String pwd, final boolean isToken, final int times, final ResultCallback<User> callback) {
        AppServices services = null;
        services.getComponents().getUserManager().getUserManager().login(account,
                isToken ? null : pwd, isToken ? pwd : null, 86400, null, null, "userlogin",
                new ResultCallback<User>() {
                    @Override
                    public void onResultCallback(final int status, final User result) {
                        SpLogger.logDebug("UserLoginHelper", "status" + status + "times:" + times);
                        if (200 == status) {
                            onLoginSuccess(result, account, callback);
                            return;
                        }

                        // These statuses are reported to the caller at once with a null user and
                        // are never retried.
                        if (status == 403 || status == 404 || status == 505 || status == 506
                                || status == 507 || status == 508 || status == 202) {
                            if (callback != null) {
                                callback.onResultCallback(status, null);
                            }

                        } else if (times >= 2) {
                            if (callback != null) {
                                callback.onResultCallback(status, null);
                            }

                        } else {
                            // Any other status retries with times + 1. Starting from 0, this
                            // allows three attempts: failures at times 0 and 1 retry, and a
                            // failure at times 2 is reported to the caller.
                            if (times < 2) {
                                loginWithRetry(account, pwd, isToken, times + 1, callback);
                            }
                        }

                    }
                }
        );
    }

    /**
     * Like isFingerprintLoginEnabled, but it also needs enrolled fingerprints or the delete-hint
     * flag, which defaults to true.
     */
    public static boolean shouldPromptFingerprint() {
        return FingerprintAuthHelper.isHardwareDetected()
                && FingerprintAuthHelper.isFingerprintAuthEnabled()
                && !StringUtils.isEmpty(TokenUtils.getLoginPassword())
                && (FingerprintAuthHelper.hasEnrolledFingerprints() || FingerprintAuthHelper.isDeleteHintEnabled());
    }

    /**
     * openId receives the login account and is saved as the login name.
     */
    private static void onLoginSuccess(final User result, final String openId, final ResultCallback<User> callback) {
        PushTokenReporter.report();
        TokenUtils.setLoginName(openId);

        // Try update avatar
        if (AvatarUtils.needUpdateAvatar(result.avatar, result.user_id, result.md5File)) {
            // The download is asynchronous, so the caller gets status 200 below without waiting
            // for it. The MD5 from the login result is stored only when the listener fires.
            AvatarDownloader.downloadAvatar(result, new BitmapResultListener() {
                @Override
                public void onBitmapResult(final Bitmap avatar, final String md5File) {
                    AvatarUtils.setAvatarMD5(result.md5File);
                }
            });
        }

        if (callback != null) {
            callback.onResultCallback(200, result);
        }
    }

    public static void login(final String account, final String tokenAndPassword, final boolean isToken, final ResultCallback<User> callback) {
        loginWithRetry(account, tokenAndPassword, isToken, 0, callback);
    }

}
