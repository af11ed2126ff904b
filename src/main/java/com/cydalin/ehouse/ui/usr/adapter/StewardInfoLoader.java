package com.cydalin.ehouse.ui.usr.adapter;

import android.graphics.Bitmap;

import com.cydalin.common.util.LogUtils;
import com.cydalin.core.net.bean.StewardInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads the avatar of the steward a row shows, off the main thread, and sets it on the row unless
 * the row has been bound to another steward meanwhile.
 */
class StewardInfoLoader implements Runnable {
    private static final String TAG = "StewardInfoLoader";

    final StewardListItem item;
    final StewardInfo steward;

    StewardInfoLoader(StewardListItem item, StewardInfo steward) {
        this.item = item;
        this.steward = steward;
    }

    @Override
    public void run() {
        String url = steward.getAvatar();
        if (url == null || url.isEmpty()) {
            return;
        }
        final Bitmap bitmap;
        try {
            bitmap = ImageLoader.getInstance().loadImageSync(url);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "avatar of " + steward.getName() + " failed:" + e);
            return;
        }
        if (bitmap == null) {
            return;
        }
        item.handler.post(new Runnable() {
            @Override
            public void run() {
                if (item.isBoundTo(steward)) {
                    item.avatarView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
