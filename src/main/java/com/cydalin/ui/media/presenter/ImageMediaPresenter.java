/*
 * Presenter that acts only on media of type 6. onDownload saves the source file to the local path
 * given by getLocalPath and reports success or failure through showPlayState. Each resume reloads
 * the thumbnail through the VideoMediaView and shows the play icon.
 */
package com.cydalin.ui.media.presenter;

import android.graphics.Bitmap;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.media.view.PlayableSource;
import com.cydalin.ui.media.view.VideoMediaView;

import java.io.File;

public class ImageMediaPresenter extends MediaBasePresenter implements PlayableSource {

    public ImageMediaPresenter(VideoMediaView view, MediaData mediaData) {
        super(view, mediaData);
    }

    @Override
    public void onDownload() {
        // Media of any other type is ignored, so nothing is downloaded.
        if (mediaData.getType() == 6) {

            ImageLoader.download(view, mediaData.getSourceUrl(), getLocalPath(mediaData.getSourceUrl()), new ImageLoadCallback<File>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object o, File e) {
                    showPlayState(R.string.album_download_success);
                }

                @Override
                public void onFailure(Object o, Throwable throwable, String s) {
                    showPlayState(R.string.album_download_failed);
                }
            });

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshCover();
        // The play icon is shown at once, before the thumbnail callback shows it again.
        setPlayIconVisible(true);
    }

    public void refreshCover() {
        if (mediaData.getType() == 6) {
            ((VideoMediaView) this.view).loadThumbnail(mediaData.getSourceUrl(), new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int retcode, Bitmap o) {
                    // Ignores retcode, so the icon appears whether or not the thumbnail loaded.
                    setPlayIconVisible(true);
                }
            });
        }
    }
}
