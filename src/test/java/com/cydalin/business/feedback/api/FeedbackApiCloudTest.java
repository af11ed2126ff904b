/*
 * Signs up a user on the CloudStubRule server, sends two text feedback messages through a signed
 * FeedbackApi and lists them in three ways. fetchFeedbackList takes a message id and a step. Id 0
 * lists from the start, a negative step lists messages older than the given id, and a positive
 * step lists newer ones. Every call runs synchronously through execute(), so the sends finish
 * before any listing.
 */
package com.cydalin.business.feedback.api;

import static org.junit.Assert.assertEquals;

import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackListRequest;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.model.FeedbackSendRequest;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;

/**
 * Feedback through FeedbackApi, built as FeedbackServiceImpl builds it, against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FeedbackApiCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void sentFeedbackIsListedOlderOrNewerThanTheMessageAskedByTheStepsSign() throws Exception {
        CloudSession.signUp(cloud, "13800000006", "pw");
        FeedbackApi api = ServiceFactory.createSignedService(FeedbackApi.class,
                new RequestConfig.Builder().https(true).ocsApi().build());

        FeedbackImageInfo first = api.sendFeedback(feedback("The light does not turn on")).execute().body().result;
        FeedbackImageInfo second = api.sendFeedback(feedback("Now it does")).execute().body().result;

        // Id 0 with step 10 lists from the start, oldest first: the first message sent is at index
        // 0 and the second at index 1.
        List<FeedbackReplyInfo> all = api.fetchFeedbackList(list(0, 10)).execute().body().result;
        assertEquals(2, all.size());
        assertEquals("The light does not turn on", all.get(0).content);
        assertEquals(second.message_id, all.get(1).message_id);

        // Step -10 from the second message's id returns only the message before it, the first one.
        List<FeedbackReplyInfo> older = api.fetchFeedbackList(list(second.message_id, -10)).execute().body().result;
        assertEquals(1, older.size());
        assertEquals(first.message_id, older.get(0).message_id);
        // Step 10 from the first message's id returns only the message after it; the given id
        // itself appears in neither direction's result.
        List<FeedbackReplyInfo> newer = api.fetchFeedbackList(list(first.message_id, 10)).execute().body().result;
        assertEquals(1, newer.size());
        assertEquals(second.message_id, newer.get(0).message_id);
    }

    /**
     * Builds a plain text feedback request: content type CT_TEXT with the given content.
     */
    private static FeedbackSendRequest feedback(String text) {
        FeedbackSendRequest request = new FeedbackSendRequest();
        request.content = text;
        request.content_type = FeedbackReplyInfo.CT_TEXT;
        return request;
    }

    private static FeedbackListRequest list(int messageId, int step) {
        FeedbackListRequest request = new FeedbackListRequest();
        request.message_id = messageId;
        request.step = step;
        return request;
    }
}
