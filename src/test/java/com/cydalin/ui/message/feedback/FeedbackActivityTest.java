package com.cydalin.ui.message.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.feedback.FeedbackServiceProvider;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * Feedback typed on the feedback screen reaches the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FeedbackActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void signOut() {
        UserDbManager.clearAll();
    }

    @Test
    public void sentTextIsListedInTheUsersFeedback() throws Exception {
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000144", "pw"));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = activity.findViewById(R.id.et_feedback_text);
        input.setText("The curtain stops halfway");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals("", input.getText().toString());

        List<FeedbackReplyInfo> sent = null;
        long end = System.currentTimeMillis() + 15000;
        while ((sent == null || sent.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Reply<List<FeedbackReplyInfo>> list = new Reply<>();
            FeedbackServiceProvider.getService().fetchFeedbackList(0, 10, list);
            sent = list.await().data;
        }
        assertEquals(1, sent.size());
        assertEquals("The curtain stops halfway", sent.get(0).content);
        assertEquals("text", sent.get(0).content_type);
    }
}
