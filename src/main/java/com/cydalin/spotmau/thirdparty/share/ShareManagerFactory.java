/*
 * Builds a platform-specific ShareLauncher for QQ, QZone, Weibo, WeChat chat or WeChat Moments,
 * reading that platform's app id or key from the app config at call time. Each call creates a new
 * manager, and callers then pass a ShareParams to its launchShare.
 */
package com.cydalin.spotmau.thirdparty.share;

import android.app.Activity;
import android.content.Context;

import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.share.ShareLauncher;
import com.cydalin.spotmau.thirdparty.share.platform.QQShareManager;
import com.cydalin.spotmau.thirdparty.share.platform.QZoneShareManager;
import com.cydalin.spotmau.thirdparty.share.platform.WeChatMomentsShareManager;
import com.cydalin.spotmau.thirdparty.share.platform.WeChatShareManager;
import com.cydalin.spotmau.thirdparty.share.platform.WeiboShareManager;

public class ShareManagerFactory {

  public static ShareLauncher createQQShareManager(Context context) {
    return new QQShareManager(context, App.getInstance().getConfig().getQqAppId());
  }

  public static ShareLauncher createQZoneShareManager(Context context) {
    return new QZoneShareManager(context, App.getInstance().getConfig().getQqAppId());
  }

  /**
   * Weibo takes an Activity because its manager installs the SDK and builds its share handler on
   * it. The last argument is passed through as the scope.
   */
  public static ShareLauncher createWeiboShareManager(Activity activity) {
    return new WeiboShareManager(activity,
            App.getInstance().getConfig().getWeiboAppKey(),
            App.getInstance().getConfig().getWeiboRedirectUrl(),
            "");
  }

  public static ShareLauncher createWeChatShareManager(Activity activity) {
    return new WeChatShareManager(activity, App.getInstance().getConfig().getWeChatAppId());
  }

  public static ShareLauncher createWeChatMomentsShareManager(Activity activity) {
    return new WeChatMomentsShareManager(activity, App.getInstance().getConfig().getWeChatAppId());
  }
}
