/*
 * First stage of a video send. It holds the thumbnail path, the VideoInfo being filled, the video
 * path and the pending message across two uploads. When the thumbnail upload succeeds, the local
 * thumbnail file is deleted, the returned string is stored as the thumbnail and the video upload
 * starts with a VideoInfoUploadCallback. Any failure reports its result code to the view. The
 * fields are package-private so the second stage can read them.
 */
package com.cydalin.ui.message.feedback;

import android.text.TextUtils;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.model.VideoInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.io.File;

class ThumbnailUploadCallback implements ResultCallback<String> {

    final FeedbackPresenterImpl presenter;
    final String thumbnailPath;
    final VideoInfo videoInfo;
    final String videoPath;
    final FeedbackReplyInfo message;

    ThumbnailUploadCallback(FeedbackPresenterImpl presenter,
            String thumbnailPath, VideoInfo videoInfo, String videoPath, FeedbackReplyInfo message) {
        this.presenter = presenter;
        this.thumbnailPath = thumbnailPath;
        this.videoInfo = videoInfo;
        this.videoPath = videoPath;
        this.message = message;
    }

    @Override
    public void onResultCallback(int resultCode, String data) {
        // A detached view ends the chain; neither an error nor the video upload follows.
        if (!presenter.isViewAttached())
            return;
        if (HttpStatusChecker.isSuccess(resultCode)
                && !TextUtils.isEmpty(data)) {
            File thumbnailFile = new File(thumbnailPath);
            thumbnailFile.delete();
            videoInfo.setThumbnail(data);
            presenter.model.uploadFile(videoPath, new VideoInfoUploadCallback(this));
        } else {
            // A success code with an empty body also lands here, so the view receives a success
            // code without a video being sent.
            presenter.getView().onVideoUploaded(resultCode);
        }
    }
}
