/*
 * Shares webpages to QZone through a Tencent SDK instance built from the configured QQ app id. It
 * reuses the QQShare bundle keys, and results go to a listener that logs cancels and errors.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.third.share.bean.ShareParams;

import java.util.ArrayList;

public class QZoneShareManager extends AbstractShareManager {

  private Tencent             tencent;

  public QZoneShareManager(Context context, String appId) {
    tencent = Tencent.createInstance(appId, context.getApplicationContext());
  }

  @Override
  protected void shareImage(Activity activity, ShareParams params) {
  }

  @Override
  protected void shareWebpage(Activity activity, ShareParams params) {
    Bundle bundle = new Bundle();
    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getSummary());
    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, params.getTargetUrl());
    // shareToQzone is given its images as a string list, so the single image URL is wrapped in a
    // one-element list under the image key.
    ArrayList<String> list = new ArrayList<>();
    list.add(params.getImageUrl());
    bundle.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, list);
    tencent.shareToQzone(activity, bundle, this.listener);
  }

  @Override
  protected void shareText(Activity activity, ShareParams params) {
  }

  @Override
  protected void shareVideo(Activity activity, ShareParams params) {
  }

  /**
   * Set during construction, like the QQ manager's listener; its log tag here is
   * QQZoneShareManager.
   */
  private IUiListener         listener   = new IUiListener() {

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onCancel() {
      SpLogger.logDebug("QQZoneShareManager", "onCancel");
    }

    @Override
    public void onError(UiError error) {
      SpLogger.logError("QQZoneShareManager", error.errorCode + ":" + error.errorMessage);
    }
  };
}
