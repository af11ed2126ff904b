package com.cydalin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for a picture given as a bitmap.
 */
public class MaskImage extends ImageView {

    public MaskImage(Context context) {
        super(context);
    }

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
