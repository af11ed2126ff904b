package com.cydalin.ui.entrance.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.base.BasePresenter;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.utils.FeedbackUtils;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.entrance.activity.FeedBackActivity;
import com.cydalin.ui.message.feedback.FeedbackModel;
import com.cydalin.ui.message.feedback.FeedbackPresenterImpl;
import com.cydalin.ui.message.feedback.FeedbackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives FeedBackActivity through the feedback conversation logic of FeedbackPresenterImpl (local
 * cache, server paging, sending), acting as its view. Photos and album picks come back to the
 * activity under request code 1.
 */
public class FeedbackPresenter extends BasePresenter implements FeedbackView {
    private final FeedBackActivity activity;
    private final FeedbackPresenterImpl conversation;

    public FeedbackPresenter(FeedBackActivity activity) {
        this.activity = activity;
        this.conversation = new FeedbackPresenterImpl(this, new FeedbackModel());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showGettingFeedback();
        conversation.start();
    }

    @Override
    public void onDestroy() {
        conversation.detachView();
        super.onDestroy();
    }

    public void onCameraClick() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    public void onAlbumClick() {
        FeedbackUtils.selectImg(activity, 1);
    }

    public void sendText(String text) {
        conversation.sendText(text);
    }

    /** Pull-down asks for the replies before the first one shown. */
    public void onPullDownRefresh() {
        conversation.loadMessages(false);
    }

    /** Pull-up asks for the replies after the last one shown. */
    public void onPullUpRefresh() {
        conversation.loadMessages(true);
    }

    /**
     * A picked image comes as a content Uri; a camera shot without an output Uri comes as the
     * "data" bitmap, which is stored in the cache folder and sent from there.
     */
    public void handleActivityResult(Intent data) {
        String path = null;
        Uri uri = data.getData();
        if (uri != null) {
            path = MediaUtils.getPathFromUri(activity, uri);
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            path = activity.getCacheDir() + File.separator + "feedback_" + System.currentTimeMillis() + ".jpg";
            FileUtils.saveBitmap(bitmap, path);
        }
        if (!TextUtils.isEmpty(path)) {
            conversation.sendImage(path);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
        activity.finishRefresh();
    }

    @Override
    public void showGettingFeedback() {
        activity.showLoading(ResourceUtils.getString(R.string.feedback_getfeedback_ing));
    }

    @Override
    public void showMessages(List<FeedbackReplyInfo> msgList, boolean needScroll) {
        // The list's transcript mode, set by the pull that asked, decides where it scrolls.
        activity.finishRefresh();
        activity.setReplies(new ArrayList<>(msgList));
    }

    @Override
    public void addMessages(List<FeedbackReplyInfo> msgList) {
        // msgList holds the whole conversation, the newest last.
        activity.setReplies(new ArrayList<>(msgList));
    }

    @Override
    public void showScoreSubmitting() {
        activity.showLoading(ResourceUtils.getString(R.string.feedback_score_submit_ing));
    }

    @Override
    public void onScoreSubmitted(boolean bSuccess) {
        activity.dismissLoading();
        if (!bSuccess) {
            ToastUtil.showShort(activity, R.string.feedback_score_submit_fail);
        }
        activity.refreshAdapter();
    }

    @Override
    public void showVideoUploading() {
        activity.showLoading(ResourceUtils.getString(R.string.feedback_video_upload_ing));
    }

    @Override
    public void onVideoUploaded(int ret) {
        activity.dismissLoading();
        if (200 != ret) {
            ToastUtil.showShort(activity, 1001 == ret ? R.string.feedback_video_upload_fail_size
                    : R.string.feedback_video_upload_fail);
        }
        activity.refreshAdapter();
    }

    @Override
    public void openWebPage(String msg) {
        AppNavigator.openExternalUrl(activity, msg);
    }

    @Override
    public void openDevicePage(String msg) {
        AppNavigator.openDialer(activity, msg);
    }

    @Override
    public void openStorePage(String msg) {
        AppNavigator.openActivityByName(activity, msg);
    }

    @Override
    public void openAppPage(String msg) {
        AppNavigator.openLink(activity, msg);
    }

    @Override
    public void onMessageClick(String content) {
        conversation.sendText(content);
    }
}
