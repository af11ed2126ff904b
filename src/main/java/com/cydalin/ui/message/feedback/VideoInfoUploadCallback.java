/*
 * Final stage of a video send: reports the video upload's result to the view, then on success
 * turns the filled VideoInfo into the message's content.
 */
package com.cydalin.ui.message.feedback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.exception.HttpStatusChecker;

class VideoInfoUploadCallback implements ResultCallback<String> {

    final ThumbnailUploadCallback thumbnailCallback;

    VideoInfoUploadCallback(ThumbnailUploadCallback thumbnailCallback) {
        this.thumbnailCallback = thumbnailCallback;
    }

    @Override
    public void onResultCallback(int resultCode, String data) {
        // The view is told the result before the success check, so it hears the code on both
        // success and failure.
        thumbnailCallback.presenter.getView().onVideoUploaded(resultCode);
        if (HttpStatusChecker.isSuccess(resultCode)
                && !TextUtils.isEmpty(data)) {
            thumbnailCallback.videoInfo.setUrl(data);
            Gson gson = new Gson();
            // The whole VideoInfo, including size, duration, thumbnail and video URL, is
            // serialized to JSON as the message body. sendMessage then adds the message to the
            // list and posts it as type "video".
            String content = gson.toJson(thumbnailCallback.videoInfo);
            thumbnailCallback.message.content = content;
            thumbnailCallback.presenter.sendMessage(thumbnailCallback.message, false);
        }
    }
}
