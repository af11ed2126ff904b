/*
 * Base class for the platform share managers: launchShare reads the numeric type from ShareParams
 * and routes it to one of four content-specific hooks, which each subclass implements for its
 * platform.
 */
package com.cydalin.spotmau.thirdparty.share.platform;

import android.app.Activity;

import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.share.ShareLauncher;

public abstract class AbstractShareManager implements ShareLauncher {

  @Override
  public void launchShare(Activity activity, ShareParams params) {
    if (null != params) {
      int shareType = params.getType();
      // Type codes are 0 webpage, 1 image, 2 video and 3 text. A null params or any other code
      // returns without doing anything or reporting an error.
      switch (shareType) {
        case 0:
          shareWebpage(activity, params);
          break;
        case 1:
          shareImage(activity, params);
          break;
        case 2:
          shareVideo(activity, params);
          break;
        case 3:
          shareText(activity, params);
          break;
        default:
          break;
      }
    }
  }

  protected abstract void shareImage(Activity activity, ShareParams params);

  protected abstract void shareWebpage(Activity activity, ShareParams params);

  protected abstract void shareText(Activity activity, ShareParams params);

  protected abstract void shareVideo(Activity activity, ShareParams params);
}
