/*
 * Tests FeedBackActivity with FakeService installed into FeedbackServiceProvider by reflection.
 * The tests cover sending text, picking an album image, scrolling a long reply list to its end,
 * and leaving null and deleted replies out. setUp initialises logging, resources, the app context,
 * the App instance and the database before any activity is built, then installs the fake. tearDown
 * sets the provider's field back to null so this fake does not reach later tests.
 */
package com.cydalin.ui.entrance.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListAdapter;

import com.cydalin.business.feedback.FeedbackService;
import com.cydalin.business.feedback.FeedbackServiceProvider;
import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.AppContext;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.entrance.activity.FeedBackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.service.flavor.FlavorConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPresenterTest {

    /** The feedback server: accepts every message under id 41 and has no earlier replies. */
    static class FakeService implements FeedbackService {
        /**
         * These record the last text sent, so tests can check what the activity passed to the
         * service.
         */
        String sentType;
        String sentContent;

        @Override
        public void sendFeedback(int messageId, String contentType, String content, ResultCallback<FeedbackImageInfo> callback) {
            sentType = contentType;
            sentContent = content;
            FeedbackImageInfo info = new FeedbackImageInfo();
            info.message_id = 41;
            // The callback runs synchronously inside sendFeedback, so the activity has handled the
            // reply by the time performClick returns.
            callback.onResultCallback(200, info);
        }

        @Override
        public void uploadFile(String filePath, ResultCallback<String> callback) {
            // Uploads always report 500 with no result.
            callback.onResultCallback(500, null);
        }

        @Override
        public String getLastMessageSummary() {
            return null;
        }

        @Override
        public void fetchFeedbackList(int messageId, int step, ResultCallback<List<FeedbackReplyInfo>> callback) {
            // An empty list with code 200 means each activity built here starts with no earlier
            // replies.
            callback.onResultCallback(200, new ArrayList<FeedbackReplyInfo>());
        }

        @Override
        public long getLatestTime() {
            return 0;
        }
    }

    private final FakeService service = new FakeService();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpLogger.init(app);
        ResourceUtils.init(app);
        AppContext.getInstance().init(app);
        App.getInstance().initialize(app, 1, new FlavorConfig());
        DaoManager.getInstance().init(app);
        setService(service);
    }

    @After
    public void tearDown() throws Exception {
        setService(null);
    }

    private static void setService(FeedbackService s) throws Exception {
        // The private static field named instance is replaced directly. If that field were
        // renamed, getDeclaredField would throw and setUp would fail.
        Field f = FeedbackServiceProvider.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, s);
    }

    @Test
    public void sentTextIsListedAndMarkedSent() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_text_input);
        input.setText("the lock beeps twice");

        activity.findViewById(R.id.btn_send).performClick();

        assertEquals("text", service.sentType);
        assertEquals("the lock beeps twice", service.sentContent);
        // The input box must be emptied after a send.
        assertEquals("", input.getText().toString());
        ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.msg_list))
                .getRefreshableView().getAdapter();
        FeedbackReplyInfo reply = null;
        // The scan keeps the last FeedbackReplyInfo in the adapter and skips items of other types.
        // With no earlier replies, that is the message just sent.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FeedbackReplyInfo) {
                reply = (FeedbackReplyInfo) item;
            }
        }
        assertNotNull(reply);
        assertEquals("the lock beeps twice", reply.content);
        // Status 1 and message id 41 both come from the fake's successful reply, so the item was
        // updated after the send answered.
        assertEquals(1, reply.status);
        assertEquals(41, reply.message_id);
    }

    @Test
    public void albumButtonPicksAnImageForRequestOne() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        activity.findViewById(R.id.btn_album).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
    }

    @Test
    public void aLongConversationScrollsToTheNewestReply() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        List<FeedbackReplyInfo> replies = new ArrayList<FeedbackReplyInfo>();
        // Two hundred text replies are enough to overflow the screen, so the list must scroll.
        for (int i = 0; i < 200; i++) {
            FeedbackReplyInfo reply = new FeedbackReplyInfo();
            reply.type = "feedback";
            reply.content_type = "text";
            reply.content = "reply " + i;
            reply.ctime = "2024-05-01 10:00:00";
            replies.add(reply);
        }

        activity.setReplies(replies);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.msg_list)).getRefreshableView();
        // The last visible position must equal the final index, e.g. 199 for 200 rows with no
        // header or footer.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    @Test
    public void nullAndDeletedRepliesAreLeftOutOfTheList() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        List<FeedbackReplyInfo> replies = new ArrayList<FeedbackReplyInfo>();
        for (int status : new int[] {1, FeedbackReplyInfo.STATUS_DEL, 1}) {
            FeedbackReplyInfo reply = new FeedbackReplyInfo();
            reply.type = "feedback";
            reply.content_type = "text";
            // Content is numbered by the list size before each add, giving reply 0 (status 1),
            // reply 1 (deleted) and reply 2 (status 1).
            reply.content = "reply " + replies.size();
            reply.ctime = "2024-05-01 10:00:00";
            reply.status = status;
            replies.add(reply);
        }
        // Inserting null at index 1 gives reply 0, null, reply 1, reply 2.
        replies.add(1, null);

        activity.setReplies(replies);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.msg_list)).getRefreshableView();
        // Header and footer rows are subtracted, so only data rows are counted: reply 0 and reply
        // 2 remain.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The data row after the first is reply 2, which shows that both the null and the deleted
        // reply were dropped.
        assertEquals("reply 2", ((FeedbackReplyInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).content);
    }
}
