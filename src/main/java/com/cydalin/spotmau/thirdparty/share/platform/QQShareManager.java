/*
 * Shares to QQ chats. Images and webpages go through a Tencent SDK instance, created once per
 * manager from the given app id, and results go to a shared listener. Text skips the SDK and is
 * sent as a plain-text send intent straight to the QQ app.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class QQShareManager extends AbstractShareManager {

  private Tencent tencent;

  public QQShareManager(Context context, String appId) {
    tencent = Tencent.createInstance(appId, context.getApplicationContext());
  }

  @Override
  protected void shareImage(Activity activity, ShareParams params) {
    Bundle bundle = new Bundle();
    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
    // The image is passed as a local file path, not a URL. The extra flag asks QQ to hide its
    // QZone option for this share.
    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, params.getImagePath());
    bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
    tencent.shareToQQ(activity, bundle, listener);
  }

  @Override
  protected void shareWebpage(Activity activity, ShareParams params) {
    Bundle bundle = new Bundle();
    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getSummary());
    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, params.getTargetUrl());
    // The webpage card takes a remote image URL for its picture, unlike shareImage, which takes a
    // local path.
    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getImageUrl());
    tencent.shareToQQ(activity, bundle, this.listener);
  }

  @Override
  protected void shareText(Activity activity, ShareParams params) {
    Intent mIntent = new Intent("android.intent.action.SEND");
    mIntent.setType("text/plain");
    mIntent.putExtra("android.intent.extra.SUBJECT", "");
    mIntent.putExtra("android.intent.extra.TEXT", params.getSummary());
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The intent names QQ's JumpActivity directly, so only QQ can receive it. If QQ is absent,
    // startActivity throws ActivityNotFoundException, and the SDK listener is never involved.
    mIntent.setComponent(new ComponentName("com.tencent.mobileqq",
        "com.tencent.mobileqq.activity.JumpActivity"));
    activity.startActivity(mIntent);
  }

  @Override
  protected void shareVideo(Activity activity, ShareParams params) {
  }

  /**
   * Assigned by the field initializer during construction, so it is set before any share method
   * can run even though it is declared last. Cancel and error callbacks are logged under the class
   * tag.
   */
  private IUiListener         listener   = new IUiListener() {

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onCancel() {
      SpLogger.logDebug("QQShareManager", "onCancel");
    }

    @Override
    public void onError(UiError error) {
      SpLogger.logError("QQShareManager", error.errorCode + ":" + error.errorMessage);
    }
  };
}
