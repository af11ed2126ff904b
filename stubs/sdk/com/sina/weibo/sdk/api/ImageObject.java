/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api, not served by Maven Central): the picture
 * of a Weibo post.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
