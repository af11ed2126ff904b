/*
 * Shares to Weibo. The constructor installs the Weibo SDK with the configured app key, redirect
 * URL and scope, then creates and registers a share handler on the Activity. Webpage shares are
 * posted as one multi-message that combines text built from the summary and link with an image
 * decoded from a local file.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeiboShareManager extends AbstractShareManager {

  private WbShareHandler shareHandler;

  public WeiboShareManager(Activity activity, String appKey, String redirectUrl, String scope) {
    WbSdk.install(activity, new AuthInfo(activity, appKey, redirectUrl, scope));
    shareHandler = new WbShareHandler(activity);
    shareHandler.registerApp();
  }

  /**
   * 微博 文本 & 多媒体（图片）分享接口
   */
  @Override
  protected void shareWebpage(Activity activity, ShareParams params) {

    // 2. 初始化微博的分享消息
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    weiboMessage.textObject = buildTextObject(params);
    weiboMessage.imageObject = buildImageObject(params);

    // 3. 发送请求消息到微博，唤起微博分享界面
    shareHandler.shareMessage(weiboMessage, false);
  }

  @Override
  protected void shareImage(Activity activity, ShareParams params) {

  }

  @Override
  protected void shareText(Activity activity, ShareParams params) {

  }

  @Override
  protected void shareVideo(Activity activity, ShareParams params) {
  }

  private ImageObject buildImageObject(ShareParams params) {
    String imgFilePath = params.getImageUrl();
    ImageObject imageObject = new ImageObject();
    // The image URL is read as a local file path, and the bitmap, which is null if decoding fails,
    // is passed straight to the image object.
    Bitmap bitmap = BitmapFactory.decodeFile(imgFilePath);
    imageObject.setImageObject(bitmap);
    return imageObject;
  }

  private TextObject buildTextObject(ShareParams params) {
    TextObject textObject = new TextObject();
    String summary = params.getSummary();
    String targetUrl = params.getTargetUrl();
    // The link is appended to the summary with no separator: summary "abc" and link "xyz" give
    // "abcxyz". An empty or null link leaves just the summary.
    textObject.text = (TextUtils.isEmpty(targetUrl))
        ? summary
        : (summary + targetUrl);
    textObject.title = params.getTitle();
    return textObject;
  }
}
