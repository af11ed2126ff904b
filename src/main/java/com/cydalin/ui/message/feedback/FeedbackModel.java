/*
 * Connects the feedback screen to local storage and to the remote feedback service. Batches of
 * replies are first stamped by prepareMessages with the current user's id and consecutive local
 * ids. They are then handed to FeedbackController.saveAll through uploadMessages, or to
 * FeedbackController.syncFeedbacks through removeMessages. Remote fetches, posts and file uploads
 * go straight to the FeedbackService obtained once in the constructor. The class also reads a
 * video's duration from its file metadata and marks customer messages read through the app-wide
 * message manager.
 */
package com.cydalin.ui.message.feedback;

import android.media.MediaMetadataRetriever;

import com.cydalin.business.feedback.FeedbackService;
import com.cydalin.business.feedback.FeedbackServiceProvider;
import com.cydalin.business.feedback.dao.FeedbackController;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.ListenerRegistry;

import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener registration, which the presenter uses in start and detachView, comes from
 * ListenerRegistry.
 */
public class FeedbackModel extends ListenerRegistry {

    /**
     * Set once in the constructor; every remote call in this class goes through it.
     */
    private FeedbackService dataService;

    public FeedbackModel() {
        dataService = FeedbackServiceProvider.getService();
    }

    public void uploadMessages(List<FeedbackReplyInfo> messages) {
        // The feedback id used for storage here is the current user id, not the timestamp returned
        // by currentFeedbackId.
        String feedback_id = MediaUtils.getCurrentUserId();
        List<FeedbackReplyInfo> list = prepareMessages(messages, feedback_id);
        FeedbackController.saveAll(list);
    }

    public void removeMessages(List<FeedbackReplyInfo> messages) {
        String feedback_id = MediaUtils.getCurrentUserId();
        List<FeedbackReplyInfo> list = prepareMessages(messages, feedback_id);
        FeedbackController.syncFeedbacks(list);
    }

    private List<FeedbackReplyInfo> prepareMessages(
            List<FeedbackReplyInfo> messages, String feedback_id) {
        // New local ids continue after the rows already stored for this id: with 5 stored rows and
        // 3 incoming messages, the ids become 6, 7 and 8.
        int count = FeedbackController.countByFeedbackId(feedback_id);
        List<FeedbackReplyInfo> list = new ArrayList<>();
        // A null input returns null, and an empty list returns an empty list, so callers of
        // saveAll and syncFeedbacks can receive either.
        if (messages != null && messages.size() >= 0) {
            for (int i = 0; i < messages.size(); i++) {
                FeedbackReplyInfo msg = messages.get(i);
                // The caller's objects are changed in place, so the presenter's in-memory entries
                // gain these ids too.
                msg.feedback_id = feedback_id;
                msg.localMessageid = count + i + 1;
                // Log attachments always get the same fixed local file path, whatever path they
                // had before.
                if ("log".equals(msg.content_type)) {
                    msg.localPath = "/mnt/sdcard/com.ez1719.app/log.zip";
                }
                list.add(msg);
            }
            return list;
        } else {
            return null;
        }
    }

    public String currentFeedbackId() {
        // The presenter stores this string as a new message's ctime, which is also the sort key of
        // its message list.
        return MediaUtils.currentTimestamp();
    }

    public List<FeedbackReplyInfo> loadLocalMessages(int count) {
        String feedback_id = MediaUtils.getCurrentUserId();
        return FeedbackController.findRecentByFeedbackId(feedback_id, count);
    }

    public void fetchMessages(int message_id, int count, ResultCallback<List<FeedbackReplyInfo>> callback) {
        dataService.fetchFeedbackList(message_id, count, callback);
    }

    public void postMessage(int message_id, String content_type, String content,
                            ResultCallback<FeedbackImageInfo> callback) {
        dataService.sendFeedback(message_id, content_type, content, callback);
    }

    public void saveMessage(FeedbackReplyInfo message) {
        FeedbackController.updateByLocalMessageId(message);
    }

    public void uploadFile(String filePath, ResultCallback<String> callback) {
        dataService.uploadFile(filePath, callback);
    }

    public long getVideoDuration(String path) {
        int duration = 0;
        MediaMetadataRetriever mediaMetaData = null;
        try {
            mediaMetaData = new MediaMetadataRetriever();
            mediaMetaData.setDataSource(path);
            // The duration is in milliseconds. If the key is missing, parseInt throws and the
            // catch returns 0.
            duration = Integer.parseInt(mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The finally block runs even after the early return in the catch, so the retriever is
            // released on every path.
            if (mediaMetaData != null) {
                try {
                    mediaMetaData.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    public void sendCustomerMessage() {
        MessageTarget target = new MessageTarget();
        // The target carries only this message type string, which is passed to markMessageRead
        // along with the family id and user id.
        target.setMsgType("costomer");

        AppServices.getMessageManager()
                .markMessageRead(FamilyStorage.getFamilyId(),
                        AppServices.getUserManager().getUserId(), target);
    }

}
