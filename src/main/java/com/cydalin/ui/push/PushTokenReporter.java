package com.cydalin.ui.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalin.business.message.impl.DeviceTokenRepositoryImpl;
import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.spotmau.main.App;

/**
 * Keeps the push token that the phone maker's push service hands out, with the name of that
 * service, and registers it with the cloud so pushes reach this phone: when a new token arrives
 * and again after each sign-in.
 */
public class PushTokenReporter {

    private static final String PREFS = "push_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BRAND = "brand";

    private static SharedPreferences prefs() {
        return App.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A push service gave this phone a token.
     */
    public static void report(String token, String brand) {
        prefs().edit().putString(KEY_TOKEN, token).putString(KEY_BRAND, brand).apply();
        report();
    }

    /**
     * Registers the stored token with the cloud; nothing when no push service has given one.
     */
    public static void report() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            SpLogger.logDebug("PushTokenReporter", "no push token yet");
            return;
        }
        Context context = App.getInstance().getAppContext();
        DeviceTokenRequest request = new DeviceTokenRequest(token, prefs().getString(KEY_BRAND, null),
                "phone", App.getInstance().getConfig().getAppId(), AppInfoUtils.getVersionName(context));
        DeviceTokenRepositoryImpl.getInstance().registerToken(request, null);
    }

    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }
}
