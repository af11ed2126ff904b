/*
 * Picture page with a status overlay and first-run guides, driven by ImageMediaPresenter2.
 * showLoading and showStatus show the overlay and reset hides it. loadThumbnail and loadImage load
 * into the picture view through an ImageLoadCallback, which turns the outcome into a result code
 * for the presenter and updates the file-size label. A tap on a status overlay asks the presenter
 * to load again, and each onStart checks whether a face guide should point at the username label
 * or the sign button.
 */
package com.cydalin.ui.albummedia;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.media.presenter.ImageMediaPresenter2;
import com.cydalin.ui.media.presenter.MediaBasePresenter;
import com.cydalin.ui.media.view.VideoMediaView;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * 全屏预览／播放界面
 */
public class PictureStatusFragment extends BaseMediaFragment implements VideoMediaView {
    //图片
    private ImageView pictureView;

    //状态布局
    private View statusLayout;

    //状态
    private ImageView statusIcon;

    //状态文字描述
    private TextView statusText;

    private int defaultImageRes = R.drawable.video_background_no;
    /**
     * One drawable serves as the placeholder, error and fallback image.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .fallback(defaultImageRes)
            .error(defaultImageRes)
            .placeholder(defaultImageRes)
            .build();

    /**
     * Starts false and changes only in onHiddenChanged, so guides appear only after that callback
     * has reported the fragment as not hidden.
     */
    private boolean visibleToUser;
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        this.visibleToUser = !isVisibleToUser;
    }

    private void showGuideIfNeeded() {
        // visibleToUser is the inverse of onHiddenChanged's argument. Each call starts at most one
        // guide: the face-member guide first, otherwise the face-mark guide, which is only for the
        // family head.
        if (visibleToUser && !isDetached()) {
            //Usage Guide
            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MEM) && usernameView.isShown()) {
                // Posted so the guide targets the label after layout; visibility and attachment
                // are checked again because they can change before the runnable runs.
                usernameView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visibleToUser && !isDetached()) {
                            showFaceMemGuide();
                        }
                    }
                });
            } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MARK) && FamilyStorage.isFamilyHead() && signButton.isShown()) {
                // The same deferred check applies before the sign-button guide is shown.
                signButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visibleToUser && !isDetached()) {
                            showFaceMarkGuide();

                        }
                    }
                });
            }
        }
    }

    private void showFaceMarkGuide() {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTarget(UserShowGuideUtils.GuideKey.MDB_FACE_MARK, signButton);
        // The guide key's name doubles as the dialog fragment tag.
        guideBuilder.show(getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_FACE_MARK.name());
    }

    @Override
    public void onStart() {
        super.onStart();
        showGuideIfNeeded();
    }

    private void showFaceMemGuide() {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTarget(UserShowGuideUtils.GuideKey.MDB_FACE_MEM, usernameView);

        // When the member guide closes, the mark guide follows under the same conditions that
        // showGuideIfNeeded uses.
        guideBuilder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
            @Override
            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_FACE_MARK) && FamilyStorage.isFamilyHead() && signButton.isShown()) {
                    showFaceMarkGuide();

                }
            }
        });
        guideBuilder.show(getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_FACE_MEM.name());
    }

    @Override
    protected void bindViews(View view, MediaData data) {
        pictureView = (ImageView) view.findViewById(R.id.imv_picture);
        statusLayout = view.findViewById(R.id.layout_status);
        statusIcon = (ImageView) view.findViewById(R.id.imv_status);
        statusText = (TextView) view.findViewById(R.id.tv_status);
    }

    @Override
    protected MediaBasePresenter createPresenter(MediaData data) {
        return new ImageMediaPresenter2(this, data);
    }

    @Override
    public void showLoading() {
        // Not clickable while loading, so the retry listener left by an earlier showStatus cannot
        // fire.
        statusLayout.setClickable(false);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.video_status_loading);
        statusText.setText(R.string.global_loading);
    }

    @Override
    public void reset() {
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void showStatus(int code) {
        statusLayout.setVisibility(View.VISIBLE);
        // Codes 1 and 2 also request a visitor popup, which appears at most once per fragment; any
        // code other than 1, 2 or 3 gets the generic failure text.
        if (code == 3) {
            statusIcon.setImageResource(R.drawable.video_status_expired);
            statusText.setText(R.string.visitor_out_od_date);
        }else if(code == 1) {
            statusIcon.setImageResource(R.drawable.video_status_upload);
            statusText.setText(R.string.album_pic_show_uploading);
            showUploadingTip();

        }else if(code == 2) {
            statusIcon.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail_network);
            showLoadFailTip();
        } else {
            statusIcon.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail);
        }
        statusLayout.setClickable(true);
        // Every status turns the overlay into a retry button; the cast holds because
        // createPresenter here returns ImageMediaPresenter2.
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageMediaPresenter2) getPresenter()).load();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_media;
    }

    @Override
    public void loadThumbnail(String url, ResultCallback<Bitmap> callback) {
        // The thumbnail and the full image use the same view and options, so a later full image
        // replaces the thumbnail in place.
        ImageLoader.loadImageWithCallback(this, url, pictureView, imageOptions, new ImageLoadCallback(this, callback));
    }

    @Override
    public void loadImage(String url, ResultCallback<Bitmap> callback) {

        ImageLoader.loadImageWithCallback(this, url, pictureView, imageOptions, new ImageLoadCallback(this, callback));
    }

    @Override
    protected String formatTimeLabel(long timeMillis) {
        // Wraps the formatted date in the album_pic_time string.
        return getString(R.string.album_pic_time, new Object[]{formatDateTime(timeMillis)});
    }

    /**
     * Static, with a weak fragment reference, so a pending load does not keep the fragment alive;
     * the presenter callback is held strongly and may be null.
     */
    private static class ImageLoadCallback implements ImageResultListener<Bitmap> {
        private WeakReference<PictureStatusFragment> fragmentRef;
        private ResultCallback<Bitmap> callback;
        public ImageLoadCallback(PictureStatusFragment fragment, ResultCallback<Bitmap> callback) {
            fragmentRef = new WeakReference<>(fragment);
            this.callback = callback;
        }

        @Override
        public void onFailure(Object sender, Throwable throwable, String imgUrl) {
            if(callback != null) {
                // A FileNotFoundException maps to 1009; any other throwable, or none, maps to -1.
                if(throwable != null && throwable instanceof FileNotFoundException) {
                    callback.onResultCallback(1009, null);
                }else {
                    callback.onResultCallback(-1, null);
                }
            }
        }

        @Override
        public void onSuccess(Object sender, Bitmap loadedImage) {
            if(callback !=null) {
                // The presenter gets 200 and the bitmap even if the fragment has been collected;
                // the size label updates only while the fragment is still reachable.
                callback.onResultCallback(200, loadedImage);
            }
            PictureStatusFragment fragment = fragmentRef.get();
            if(fragment != null) {
                // For example, a bitmap of 8,294,400 bytes gives 829,440, and a width of exactly
                // 1920 quarters that to 207,360.
                long size = loadedImage.getByteCount()/10;
                int widthBasic = 1920;
                if (loadedImage.getWidth() == widthBasic) {
                    size = size / 4;
                }

                fragment.showFileSize(size);
            }
        }
    }
}
