package com.cydalin.ehouse.ui.entrance.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.feedback.util.FeedbackImageUtils;
import com.cydalin.common.view.photoview.PhotoViewAttacher;
import com.cydalin.ehouse.R;

public class FeedbackShowBigimgDialog extends BaseActivity {
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    public int getLayoutId() {
        return R.layout.layout_feedback_big_image;
    }

    @Override
    public void initData() {
        imageView = (ImageView) findViewById(R.id.feedback_big_image);
        String image = getIntent().getStringExtra("image");
        if (image != null) {
            Bitmap bmp = FeedbackImageUtils.getBitmap(this, image);
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
                photoViewAttacher = new PhotoViewAttacher(imageView);
            } else {
                // If the bitmap cannot be loaded, the screen closes instead of showing an empty
                // image.
                Toast.makeText(this, "文件被删除", 1000).show();
                finish();
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The attacher exists only if a bitmap was loaded.
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
        }
    }
}
