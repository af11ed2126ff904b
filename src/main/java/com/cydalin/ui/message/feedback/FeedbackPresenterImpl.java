/*
 * Drives the feedback conversation screen. It keeps an in-memory list of replies ordered by ctime,
 * fills it from local storage and the remote service, and pushes every change to the attached
 * FeedbackView. Outgoing text, image and video replies enter the list with status 0 and end as 1
 * on success or 2 on failure. Paging requests start from the first or last reply whose status is
 * not 2. Incoming notices reach the presenter only between start, which registers it on the model,
 * and detachView, which unregisters it. Video sends continue in ThumbnailUploadCallback and
 * VideoInfoUploadCallback, which call back into sendMessage.
 */
package com.cydalin.ui.message.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.model.VideoInfo;
import com.cydalin.business.message.parser.ActionParser;
import com.cydalin.business.message.parser.model.RuleAction;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackPresenterImpl extends BasePresenter<FeedbackView> implements FeedbackPresenter, MessageEventListener {
    /**
     * Re-sorted by ctime after every merge; the network callbacks read and mutate this same list.
     */
    private List<FeedbackReplyInfo> messages = new ArrayList<>();
    /**
     * Package-private so the video upload callbacks can reach the model directly.
     */
    FeedbackModel model;

    public FeedbackPresenterImpl(FeedbackView view, FeedbackModel model) {
        super(view);
        this.model = model;
    }

    /**
     * Returns the message_id of the first entry that is not marked failed. For statuses [2, 1, 0]
     * it returns the second entry's id; an empty or all-failed list gives 0.
     */
    private int findFirstPendingMessageId() {
        for (FeedbackReplyInfo message : messages) {
            if (message.status != 2) {
                return message.message_id;
            }
        }
        return 0;
    }

    /**
     * Mirror of findFirstPendingMessageId, scanning from the end of the sorted list.
     */
    private int findLastPendingMessageId() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            FeedbackReplyInfo message = messages.get(i);
            if (message.status != 2) {
                return message.message_id;
            }
        }
        return 0;
    }

    private void loadFeedbackList() {
        messages.clear();
        // Shows up to 20 cached replies first; the remote list is fetched afterwards.
        List<FeedbackReplyInfo> local = model.loadLocalMessages(20);
        SpLogger.logDebug("FeedbackPresenter", "req feedback list first in from db:" + local);
        // With a non-empty cache and no attached view, neither the merge nor the remote fetch
        // happens.
        if (local != null && local.size() > 0) {
            if (isViewAttached()) {
                mergeMessages(local);
                getView().showMessages(messages, true);
                // The follow-up fetch asks for 10 replies starting from the newest entry that did
                // not fail.
                int id = findLastPendingMessageId();
                if (messages.isEmpty() && isViewAttached()) {
                    getView().hideLoading();
                }

                model.fetchMessages(id, 10, new ResultCallback<List<FeedbackReplyInfo>>() {
                    @Override
                    public void onResultCallback(int resultCode, List<FeedbackReplyInfo> data) {
                        if (!isViewAttached()) return;

                        if (HttpStatusChecker.isSuccess(resultCode) && data != null) {
                            // Fetched replies are synced to storage through removeMessages here,
                            // while the empty-cache path below stores them through uploadMessages.
                            model.removeMessages(data);
                            mergeMessages(data);
                            getView().showMessages(messages, true);
                        }
                        getView().hideLoading();
                    }
                });
            }
        } else {
            model.fetchMessages(0, 10, new ResultCallback<List<FeedbackReplyInfo>>() {
                @Override
                public void onResultCallback(int resultCode, List<FeedbackReplyInfo> data) {
                    SpLogger.logDebug("FeedbackPresenter", "req feedback list first in from cloud:" + resultCode + "::" + data);
                    if (!isViewAttached()) return;
                    // Only an exact 200 with at least one message is stored and shown.
                    // hideLoading runs in every case so the view can stop its loading state.
                    if (200 == resultCode && data != null && data.size() > 0) {
                        model.uploadMessages(data);
                        mergeMessages(data);
                        getView().showMessages(messages, true);
                    }
                    getView().hideLoading();
                }
            });
        }
    }

    private void sortMessages() {
        Collections.sort(messages, new Comparator<FeedbackReplyInfo>() {
            @Override
            public int compare(FeedbackReplyInfo lhs, FeedbackReplyInfo rhs) {
                // ctime values are compared as strings, character by character; a null ctime on
                // the left side throws.
                return lhs.ctime.compareTo(rhs.ctime);
            }
        });
    }

    @Override
    public void loadMessages(final boolean loadMore) {

        int messageid = 0;
        if (loadMore) {
            messageid = findLastPendingMessageId();
        } else {
            messageid = findFirstPendingMessageId();
        }

        // The two requests differ only in their start id and in the sign of the count.
        int loadCount = loadMore ? 10 : -10;

        model.fetchMessages(messageid, loadCount,
                new ResultCallback<List<FeedbackReplyInfo>>() {
                    @Override
                    public void onResultCallback(
                            int resultCode,
                            List<FeedbackReplyInfo> data) {
                        if (HttpStatusChecker.isSuccess(resultCode)
                                && data != null) {
                            // A successful fetch also marks customer messages read before syncing
                            // and merging.
                            model.sendCustomerMessage();
                            model.removeMessages(data);
                            mergeMessages(data);
                        }
                        // The list is merged even while detached; only the redraw needs the view.
                        if (isViewAttached()) {
                            getView().showMessages(messages, !loadMore);
                        }
                    }
                }
        );

    }

    private FeedbackReplyInfo createMessage(String type, String content) {
        FeedbackReplyInfo message = new FeedbackReplyInfo();
        message.content_type = type;
        message.content = content;
        message.status = 0;
        message.type = "feedback";
        // message_id is copied from localMessageid before prepareMessages has assigned one. A
        // successful post replaces it with the server's id.
        message.ctime = model.currentFeedbackId();
        message.message_id = message.localMessageid;
        return message;
    }

    @Override
    public void sendVideo(String path) {
        if (!isViewAttached())
            return;

        File videoFile = new File(path);
        if (videoFile.exists() == false) {
            getView().onVideoUploaded(1009);
            return;
        }
        // videos must be smaller than 50 MB
        if (videoFile.length() >= 1024 * 1024 * 50) {
            getView().onVideoUploaded(1001);
            return;
        }

        getView().showVideoUploading();
        final FeedbackReplyInfo message = createMessage("video", "");
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setSize(videoFile.length());
        // Becomes 0 when the duration cannot be read.
        videoInfo.setTime(model.getVideoDuration(path));
        Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);

        // The thumbnail sits beside the video with ".jpg" appended, so /a/b.mp4 gives
        // /a/b.mp4.jpg.
        String thumbnailPath = videoFile.getParent() + File.separator
                + videoFile.getName() + ".jpg";
        FileUtils.saveBitmap(thumbBitmap, thumbnailPath);
        final String videoPath = path;
        final String thumbpath = thumbnailPath;

        // The thumbnail is uploaded first. Its callback uploads the video, and the message is only
        // sent after both uploads succeed.
        model.uploadFile(thumbnailPath, new ThumbnailUploadCallback(this, thumbpath, videoInfo, videoPath, message));
    }

    @Override
    public void sendText(String content) {
        FeedbackReplyInfo message = createMessage("text", content);
        sendMessage(message, false);
    }

    @Override
    public void sendImage(String localPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        // The image travels as base64 content. localPath is kept so a resend can re-encode it
        // after a failed send has cleared content.
        String content = MediaUtils.bitmapToBase64(bitmap);
        FeedbackReplyInfo message = createMessage("image", content);
        message.localPath = localPath;
        sendMessage(message, false);
    }

    @Override
    public void start() {
        // The cached list is shown and the remote fetch started before the presenter registers for
        // notices and marks customer messages read.
        loadFeedbackList();
        model.addMessageEventListener(this);
        model.sendCustomerMessage();
    }

    private FeedbackReplyInfo findMessageById(int id) {
        for (FeedbackReplyInfo info : messages) {
            if (info.message_id == id) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void rateMessage(int messageId, final int rate) {
        if (!isViewAttached()) {
            return;
        }

        // An unknown id returns before the submitting indicator is shown.
        final FeedbackReplyInfo message = findMessageById(messageId);

        if (message == null) {
            return;
        }
        getView().showScoreSubmitting();
        model.postMessage(messageId,
                "score",
                rate + "",
                new ResultCallback<FeedbackImageInfo>() {
                    @Override
                    public void onResultCallback(int resultCode, FeedbackImageInfo data) {
                        if (isViewAttached()) {
                            if (HttpStatusChecker.isSuccess(resultCode)) {
                                // The score is written into content only on success, but the
                                // message is synced to storage in both cases.
                                message.content = rate + "";
                            }
                            model.removeMessages(Arrays.asList(message));
                            getView().onScoreSubmitted(HttpStatusChecker.isSuccess(resultCode));
                            getView().showMessages(messages, false);
                        }
                    }
                }
        );

    }

    @Override
    public void detachView() {
        // Unregisters first so that no notice arrives for a presenter whose view is being
        // detached.
        model.removeMessageEventListener(this);
        super.detachView();
    }

    private void mergeMessages(List<FeedbackReplyInfo> data) {
        if (data != null && data.size() > 0) {
            // removeAll drops entries equal to incoming ones by FeedbackReplyInfo.equals. Whether
            // a refetched reply replaces its old entry or is duplicated depends on that method.
            messages.removeAll(data);
            messages.addAll(data);
            sortMessages();
        }
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> msgs) {
        for (SMessage msg : msgs) {
            // Several custom messages in one batch still trigger a single reload.
            if (msg.isCustomMsg()) {
                loadMessages(true);
                break;
            }
        }
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> arrayList) {
    }

    @Override
    public void onCustomAction(int actionType, String action) {
        dispatchMessageAction(action);
    }

    private void dispatchMessageAction(String action) {
        ActionParser parser = new ActionParser();
        RuleAction ruleAction = parser.matchAction(action);

        if(ruleAction == null) return;

        String url=ruleAction.getUrl();
        // Action types 0 to 4 map to web, app, device, click and store handling; any other type is
        // ignored.
        switch (ruleAction.getActionType()) {
            case 0:
                getView().openWebPage(url);
                break;
            case 1:
                getView().openAppPage(url);
                break;
            case 2:
                getView().openDevicePage(url);
                break;
            case 3:
                getView().onMessageClick(url);
                break;
            case 4:
                getView().openStorePage(url);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    public void resendMessage(FeedbackReplyInfo message) {
        if (!isViewAttached() || message == null) {
            return;
        }
        // The message is shown as in-progress again before any encoding or request happens.
        message.status = 0;
        getView().showMessages(messages, false);
        if ("image".equals(message.content_type)) {
            // A failed image send empties content, so the image is re-encoded from localPath. If
            // that gives nothing, the message goes straight back to failed without a request.
            Bitmap bitmap = BitmapFactory.decodeFile(message.localPath);
            String content = MediaUtils.bitmapToBase64(bitmap);
            if (!TextUtils.isEmpty(content)) {
                message.content = content;
                sendMessage(message, true);
            }else{
                message.status=2;
                getView().showMessages(messages, false);
            }
        } else {
            sendMessage(message, true);
        }
    }

    void sendMessage(final FeedbackReplyInfo message, final boolean resend) {
        // A new message is merged and shown with true; a resent one is already in the list and is
        // only redrawn with false.
        if (!resend) {
            mergeMessages(Arrays.asList(message));
            if (isViewAttached()) {
                getView().showMessages(messages, true);
            }
        } else {
            if (isViewAttached()) {
                getView().showMessages(messages, false);
            }
        }

        model.postMessage(message.message_id, message.content_type,
                message.content,
                new ResultCallback<FeedbackImageInfo>() {
                    @Override
                    public void onResultCallback(int resultCode, FeedbackImageInfo data) {
                        // Success needs both a success code and a response body; anything else
                        // marks the message failed.
                        if (HttpStatusChecker.isSuccess(resultCode) && data != null) {
                            message.status = 1;
                            message.message_id = data.message_id;
                            if (!TextUtils.isEmpty(data.ctime)) {
                                message.ctime = data.ctime;
                            }
                            if ("image".equals(message.content_type)) {
                                message.content = data.image_url;
                            }
                        } else {
                            message.status = 2;
                            // Clearing the base64 body is why resendMessage must decode the image
                            // file again.
                            if ("image".equals(message.content_type)) {
                                message.content = "";
                            }
                        }

                        if (resend) {
                            // A resend updates the stored row matched by its local id, and
                            // re-sorts because the server may have replaced ctime.
                            model.saveMessage(message);
                            sortMessages();
                            if (isViewAttached()) {
                                getView().showMessages(messages, false);
                            }
                        } else {
                            List<FeedbackReplyInfo> list = new ArrayList<FeedbackReplyInfo>();
                            list.add(message);
                            // A new message is stored through uploadMessages, which assigns its
                            // feedback_id and localMessageid. This path redraws without
                            // re-sorting.
                            model.uploadMessages(list);
                            if (isViewAttached()) {
                                getView().showMessages(messages, true);
                            }
                        }
                    }
                }
        );
    }

}
