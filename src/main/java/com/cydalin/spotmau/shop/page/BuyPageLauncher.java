/*
 * Reads the shop URL from the app config and opens it with any activity that handles ACTION_VIEW.
 */
package com.cydalin.spotmau.shop.page;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

/**
 * Opens the shop page where a camera can be bought.
 */
public class BuyPageLauncher {

    public static void launch(Context context) {
        String url = App.getInstance().getConfig().getShopUrl();
        // A null context or empty URL makes the call a silent no-op.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLogger.logError("BuyPageLauncher", "no browser for " + url);
        }
    }
}
