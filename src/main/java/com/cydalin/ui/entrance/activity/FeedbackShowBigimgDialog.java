/*
 * Shows one image, whose URL comes in the "image" intent extra, in its ImageView through Universal
 * Image Loader with the options below; the activity has no presenter.
 */
package com.cydalin.ui.entrance.activity;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.base.BasePresenter;
import com.cydalin.common.view.photoview.ImageZoomHelper;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

public class FeedbackShowBigimgDialog extends BaseSpotmauActivity {
    private ImageView imageView;
    private ImageZoomHelper photoViewAttacher;
    /**
     * A single placeholder covers loading, an empty URI and failure; images are cached in memory
     * and on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(2130837507)
            .showImageForEmptyUri(2130837507)
            .showImageOnFail(2130837507)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public int getLayoutId() {
        return 2130903344;
    }

    @Override
    public void initViews() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        String url = getIntent().getStringExtra("image");
        // Without the extra nothing is requested and the view keeps its layout content.
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoViewAttacher != null) photoViewAttacher.cleanup();
    }
}
