/*
 * Contract for starting a share flow from a host activity with the given share parameters.
 */
package com.cydalin.spotmau.share;

import android.app.Activity;

import com.cydalin.spotmau.third.share.bean.ShareParams;

public interface ShareLauncher {
    void launchShare(Activity hostActivity, ShareParams params);
}
