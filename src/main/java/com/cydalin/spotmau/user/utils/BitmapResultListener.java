/*
 * Callback delivering a bitmap result along with its file path.
 */
package com.cydalin.spotmau.user.utils;

import android.graphics.Bitmap;

/**
 * 通用接口，获取图片结果
 */
public interface BitmapResultListener {
     void onBitmapResult(Bitmap bitmap,String path);
}
