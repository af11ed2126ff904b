/*
 * Shares webpage links to the WeChat Moments timeline. The constructor creates and registers a
 * WeChat API client for the app id, and shareWebpage builds a webpage message with an optional
 * thumbnail and sends it with the timeline scene.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeChatMomentsShareManager extends AbstractShareManager {

  IWXAPI api;

  public WeChatMomentsShareManager(Activity activity, String appId) {
    api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
    // Registration happens once here, before any request is sent through api.
    api.registerApp(appId);
  }

  @Override
  protected void shareWebpage(Activity activity, ShareParams params) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = params.getTargetUrl();
    WXMediaMessage msg = new WXMediaMessage(webpage);
    // The summary, not the title, becomes the message title, and no description is set.
    msg.title = params.getSummary();
    // 设置缩略图
    String imageUrl = params.getImageUrl();
    // The image URL is decoded as a local file path. BitmapFactory returns null for a missing or
    // undecodable file, and the message then goes out without a thumbnail.
    Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
    if (bmp != null) {
      msg.thumbData = ImageUtils.bitmapToPngBytes(activity.getApplicationContext(), bmp);
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.message = msg;
    // The current time in milliseconds serves as the transaction id that tags this request.
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.scene = SendMessageToWX.Req.WXSceneTimeline;
    // 调用api接口发送数据到微信
    api.sendReq(req);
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
}
