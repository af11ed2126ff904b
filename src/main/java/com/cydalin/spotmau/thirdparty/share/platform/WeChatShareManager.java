/*
 * Shares to a WeChat chat session. The constructor creates and registers a WeChat API client. Each
 * of the four share methods wraps one media object (local image, webpage, text or file) in a
 * WXMediaMessage, tags it with a millisecond timestamp as the transaction id, and sends it with
 * the session scene.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeChatShareManager extends AbstractShareManager {

  private IWXAPI api;

  public WeChatShareManager(Activity activity, String appId) {
    api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
    api.registerApp(appId);
  }

  @Override
  protected void shareImage(Activity activity, ShareParams params) {
    // 初始化一个WXImageObject对象
    WXImageObject imgObj = new WXImageObject();
    // 设置文件路径
    String imgPath = params.getImagePath();
    // The image is referenced by its local file path rather than embedded as bytes in the message.
    imgObj.imagePath = imgPath;

    // 初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;

    msg.title = params.getTitle();
    msg.description = params.getSummary();
    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.message = msg;
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.scene = SendMessageToWX.Req.WXSceneSession; // 选择分享到会话
    // 调用api接口发送数据到微信
    api.sendReq(req);
  }

  @Override
  protected void shareWebpage(Activity activity, ShareParams params) {
    WXWebpageObject webPage = new WXWebpageObject();
    webPage.webpageUrl = params.getTargetUrl();
    WXMediaMessage msg = new WXMediaMessage(webPage);
    // Unlike in the Moments manager, title and summary go to separate title and description
    // fields.
    msg.title = params.getTitle();
    msg.description = params.getSummary();
    // 设置缩略图
    String imageUrl = params.getImageUrl();
    // Thumbnail handling matches the Moments manager: the image URL is decoded as a local file,
    // and a null bitmap leaves the message without thumbnail data.
    Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
    if (bmp != null) {
      msg.thumbData = ImageUtils.bitmapToPngBytes(activity.getApplicationContext(), bmp);
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.message = msg;
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.scene = SendMessageToWX.Req.WXSceneSession;
    // 调用api接口发送数据到微信
    api.sendReq(req);
  }

  @Override
  protected void shareText(Activity activity, ShareParams params) {
    // 初始化一个WXTextObject对象
    WXTextObject textObj = new WXTextObject();
    // The summary serves as both the text body and the message description; the title from
    // ShareParams is not used for text.
    textObj.text = params.getSummary();

    // 用WXTextObject对象初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = textObj;
    msg.description = params.getSummary();

    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession; // 选择分享到会话
    // 调用api接口发送数据到微信
    api.sendReq(req);
  }

  @Override
  protected void shareVideo(Activity activity, ShareParams params) {
    WXFileObject webPage = new WXFileObject();
    // The video is sent as a generic file attachment read from the local video path, not as a
    // WeChat video object.
    webPage.filePath = params.getVideoPath();
    WXMediaMessage msg = new WXMediaMessage(webPage);
    msg.title = params.getTitle();
    msg.description = params.getSummary();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.message = msg;
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.scene = SendMessageToWX.Req.WXSceneSession;
    // 调用api接口发送数据到微信
    api.sendReq(req);
  }
}
