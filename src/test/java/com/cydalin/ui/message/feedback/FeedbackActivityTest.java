package com.cydalin.ui.message.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.feedback.FeedbackServiceProvider;
import com.cydalin.business.feedback.dao.FeedbackController;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Feedback typed on the feedback screen reaches the cloud stand-in; the support staff's reply
 * shows under it.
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

    /** The user's feedback as the cloud lists it, once it holds count messages (15 s at most). */
    private static List<FeedbackReplyInfo> listed(int count) throws Exception {
        List<FeedbackReplyInfo> sent = null;
        long end = System.currentTimeMillis() + 15000;
        while ((sent == null || sent.size() < count) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Reply<List<FeedbackReplyInfo>> list = new Reply<>();
            FeedbackServiceProvider.getService().fetchFeedbackList(0, 10, list);
            sent = list.await().data;
        }
        return sent;
    }

    @Test
    public void sentTextIsListedInTheUsersFeedbackAndTheSeededReplyShowsUnderIt() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000144", "pw");
        UserDbManager.saveUser(user);
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = screen.get().findViewById(R.id.et_feedback_text);
        input.setText("The curtain stops halfway");
        screen.get().findViewById(R.id.btn_feedback_send).performClick();
        assertEquals("", input.getText().toString());
        List<FeedbackReplyInfo> sent = listed(1);
        assertEquals("The curtain stops halfway", sent.get(0).content);
        assertEquals("text", sent.get(0).content_type);
        input.setText("It is the bedroom one");
        screen.get().findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(2, listed(2).size());
        // The screen keeps what it sent once the cloud answered it.
        assertTrue(CloudSession.idleUntil(() ->
                FeedbackController.findRecentByFeedbackId(MediaUtils.getCurrentUserId(), 20).size() == 2));
        screen.pause().stop().destroy();

        // The support staff answers in the back office; the user opens the feedback screen again.
        cloud.seed("{\"feedback_replies\":[{\"feedback_id\":\"" + user.user_id + "\",\"content_type\":\"text\","
                + "\"content\":\"Please update the curtain firmware\",\"reply_user\":\"Support\"}]}");
        ActivityController<FeedbackActivity> again = Robolectric.buildActivity(FeedbackActivity.class).setup();
        RecyclerView rows = again.get().findViewById(R.id.swipe_target);
        assertTrue(CloudSession.idleUntil(() -> rows.getAdapter().getItemCount() == 4));
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(3);
        assertEquals(1, last.getItemViewType());
        assertEquals("Please update the curtain firmware", ((TextView) last.itemView.findViewById(R.id.tv_content)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void theTitleIconsLogUploadSendsTheAppsLogToTheCloud() throws Exception {
        // startApp runs once a JVM: the app's registration at its start (an app id for the
        // uploads) went into an earlier test's settings; it registers as its start does.
        ReflectionHelpers.callInstanceMethod(ApplicationHelper.getInstance(), "syncDeviceInfo");
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000146");
        // The app's start (once a JVM: here when this test is the first to start the app) queues
        // the log work, which runs at once on a thread of its own: it has run before the user
        // opens the screen.
        assertTrue(CloudSession.idleUntil(FeedbackActivityTest::logWorkRan));
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // The user reads the screen a while (the log work lets a run follow another after 3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        screen.get().findViewById(R.id.iv_titlebar_right).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.get().getString(R.string.feedback_image_log_submit_tips),
                ((TextView) ask.findViewById(R.id.control_customize_dialog_text)).getText().toString());
        ask.findViewById(R.id.dialog_right_button_text).performClick();

        String sent = screen.get().getString(R.string.settings_log_upload_success);
        assertTrue(CloudSession.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // The cloud holds the app's log files (a file the app began while the upload zipped the
        // others comes in a zip of its own), with what the app wrote at its start.
        String log = "";
        for (byte[] zipped : cloud.appLogs()) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    log += new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(log, log.contains("app created---"));
        CloudSession.signOut(Arrays.asList(screen, main));
    }

    /**
     * No log work queued (LogManagerImpl) is running or still to make its first run: a periodic
     * work's period starts once it ran. Read on the work's own background executor, after the
     * enqueues handed to it before (and off the main thread, as its database asks).
     */
    public static boolean logWorkRan() {
        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        WorkSpecDao specs = work.getWorkDatabase().workSpecDao();
        try {
            return CompletableFuture.supplyAsync(() -> {
                for (WorkSpec spec : specs.getWorkSpecs(specs.getUnfinishedWorkWithTag("LogWork"))) {
                    if (spec.state == WorkInfo.State.RUNNING || spec.periodStartTime == 0) {
                        return false;
                    }
                }
                return true;
            }, work.getWorkTaskExecutor().getBackgroundExecutor()).get();
        } catch (ExecutionException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
