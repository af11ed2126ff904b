/*
 * Simplest picture page: it plugs an ImageMediaPresenter into the shared base page. When asked for
 * a thumbnail, it loads the URL straight into the picture view; the result callback is not handed
 * to the loader.
 */
package com.cydalin.ui.albummedia;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.media.presenter.ImageMediaPresenter;
import com.cydalin.ui.media.presenter.MediaBasePresenter;
import com.cydalin.ui.media.view.VideoMediaView;

/**
 * 全屏预览／播放界面
 */
public class PictureMediaFragment extends BaseMediaFragment implements VideoMediaView{
    //图片
    private ImageView pictureView;
    private int defaultImageRes = R.drawable.video_background_no;
    /**
     * One drawable serves as the placeholder, error and fallback image.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .fallback(defaultImageRes)
            .error(defaultImageRes)
            .placeholder(defaultImageRes)
            .build();

    @Override
    protected void bindViews(View view, MediaData data) {
        // Found in the subclass layout that the base class inflated into its content holder.
        pictureView = (ImageView) view.findViewById(R.id.imv_picture);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void reset() {
    }

    @Override
    protected MediaBasePresenter createPresenter(MediaData data) {
        // The fragment passes itself as the presenter's view, so presenter calls land in the
        // methods below.
        return new ImageMediaPresenter(this, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_media;
    }

    @Override
    public void loadThumbnail(String url, ResultCallback<Bitmap> callback) {
        ImageLoader.loadImage(this, url, pictureView, imageOptions);
    }

    @Override
    public void loadImage(String url, ResultCallback<Bitmap> callback) {

    }

    @Override
    public void showStatus(int code) {

    }

    @Override
    protected String formatTimeLabel(long timeMillis) {
        return null;
    }

}
