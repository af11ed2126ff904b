/*
 * Callback that receives a downloaded avatar bitmap and its source URL, which may be null.
 */
package com.cydalin.business.user.utils;

import android.graphics.Bitmap;

public interface OnAvatarDownloadListener {
	public void onDownload(Bitmap bm, String uri);
}
