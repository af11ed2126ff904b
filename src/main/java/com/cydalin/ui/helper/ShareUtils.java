/*
 * Builds share parameters from the app config and checks whether share clients are installed. The
 * web share path first calls ensureShareIcon, which derives the icon path from the configured icon
 * directory and writes the app's launcher icon there as a PNG when no file exists yet. Later calls
 * reuse that file.
 */
package com.cydalin.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.third.share.bean.ShareParams;

import java.io.File;

public class ShareUtils {

    /**
     * 确保分享图标存在
     */
    public static String ensureShareIcon(Context context) {

        // A null path, from an empty icon directory, skips the file work and returns null.
        String sharePath = getShareIconPath();
        if (sharePath == null) {
            return null;
        }

        File icon = new File(sharePath);
        // The icon is decoded and saved only when no file exists, so an existing file is never
        // overwritten.
        if (!icon.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
            ImageUtils.saveBitmapAsPng(bitmap, sharePath);
        }

        return sharePath;
    }

    /**
     * 创建web页面的分享参数
     */
    public static ShareParams createWebShareParams(Context context) {
        String url = App.getInstance().getConfig().getShareUrl();
        // The icon path may be null, and it is passed on unchanged together with the configured
        // title, summary and URL.
        String sharePath = ensureShareIcon(context);

        ShareParams shareData = ShareParams.createWebPagerShareParams(App.getInstance().getConfig().getShareTitle(),
                App.getInstance().getConfig().getShareSummary(), sharePath, url);

        return shareData;
    }

    /**
     * Always returns false, so the share dialog never takes its "not supported" branch.
     */
    public static boolean isShareNotSupported() {
        return false;
    }

    /**
     * QQ Client是否安装
     */
    public static boolean isQqInstalled(Context context) {
        // A null context counts as not installed rather than reaching the package lookup; the two
        // checks below work the same way.
        if (null == context) {
            return false;
        }
        return AppInfoUtils.isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * WeChat Client是否安装
     */
    public static boolean isWeChatInstalled(Context context) {
        if (null == context) {
            return false;
        }
        return AppInfoUtils.isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 微博客户端是否安装
     */
    public static boolean isWeiboInstalled(Context context) {
        if (null == context) {
            return false;
        }
        return AppInfoUtils.isAppInstalled(context, "com.sina.weibo");
    }

    /**
     * 创建文本分享参数
     */
    public static ShareParams createTextShareParams(Context context, String text) {
        ShareParams shareParams = ShareParams.createTextShareParams(App.getInstance().getConfig().getShareTitle(), text);
        return shareParams;
    }

    public static String getShareIconPath() {
        String shareDir = App.getInstance().getConfig().getIconDir();

        // For example, the icon dir "/sdcard/app" gives "/sdcard/app/share_icon_orange.png"; a
        // null or empty dir gives null.
        if (!TextUtils.isEmpty(shareDir)) {
            return shareDir + File.separator + "share_icon_orange.png";
        }
        return null;
    }
}
