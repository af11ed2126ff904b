/*
 * Display operations that ImageMediaPresenter-style presenters call: reset, image and thumbnail
 * loading with result callbacks, the status panel and a loading display.
 */
package com.cydalin.ui.media.view;

import android.graphics.Bitmap;

import com.cydalin.common.ResultCallback;

public interface VideoMediaView extends MediaView {

    void reset();

    void loadImage(String url, ResultCallback<Bitmap> callback);

    void loadThumbnail(String url, ResultCallback<Bitmap> callback);

    void showStatus(int status);

    void showLoading();

}
