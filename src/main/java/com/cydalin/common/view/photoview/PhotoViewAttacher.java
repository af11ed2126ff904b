package com.cydalin.common.view.photoview;

import android.widget.ImageView;

/**
 * The zoom helper of a picture view; same as ImageZoomHelper.
 */
public class PhotoViewAttacher extends ImageZoomHelper {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
