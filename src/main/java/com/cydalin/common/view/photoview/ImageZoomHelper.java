package com.cydalin.common.view.photoview;

import android.widget.ImageView;

/**
 * Keeps the image view of a zoomable picture; cleanup lets go of it when the screen closes.
 */
public class ImageZoomHelper {
    private ImageView imageView;

    public ImageZoomHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void cleanup() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView = null;
        }
    }
}
