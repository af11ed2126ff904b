/*
 * Drives the sign-in screen end to end against CloudStubRule and DeviceStubRule. Accounts and
 * homes come from CloudSession, the curtain is bound through DeviceHttpService, and notices are
 * seeded for the push link. signIn starts the app, types into the two fields and taps the button.
 * follow waits for the next started activity, checks its class and builds it, recording the
 * controller so tearDown destroys it. signedInAtHome chains these and waits until the main screen
 * has the curtain connected and placed in a zone. tearDown destroys every screen, clears the
 * device, family and user stores and restarts the GPB client, so each test begins signed out.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import app.component.AppServices;
import app.net.http.model.ApiResponse;
import app.service.ServiceLocator;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.device.manage.RestrainHelper;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.dialog.AdvertDialog;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.message.list.MessageListAdapter;
import com.cydalin.ui.message.msgsetting.SubMsgSettingActivity;
import com.cydalin.ui.view.CustomDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Signing in from the sign-in screen's own fields and button, over the push link's stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class SignInTest {

    public CloudStubRule cloud = new CloudStubRule();
    /** The curtain answers as a device does (its status query with its status). */
    @Rule
    public DeviceStubRule devices = new DeviceStubRule(cloud);

    /**
     * Holds the controller from the latest signIn; tearDown destroys it unconditionally, so each
     * test must sign in at least once.
     */
    private ActivityController<UserLoginActivity> screen;
    /**
     * Controllers opened by follow or directly by tests; tearDown destroys each of them after the
     * sign-in screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        screen.destroy();
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        // Setting -1 leaves no home chosen, so a later test does not start inside this test's
        // home.
        FamilyStorage.setFamilyId(-1);
        // Signs out as the app does (UserManager.logoutSession), so no session outlives the test.
        ServiceLocator.getGpbClient().start();
        UserDbManager.clearAll();
    }

    /** Starts the app as SplashPresenter does, types the account and password and taps sign-in. */
    private Activity signIn(String account, String password) {
        // startApp runs before the screen is built, as at app start, so the services the sign-in
        // uses exist when the button is tapped.
        ApplicationHelper.getInstance().startApp(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(UserLoginActivity.class).setup();
        Activity a = screen.get();
        ((EditText) a.findViewById(R.id.et_userlogin_mobile)).setText(account);
        ((EditText) a.findViewById(R.id.et_userlogin_pwd)).setText(password);
        // The click only starts the sign-in; its answer arrives later, so callers wait with
        // CloudSession.idleUntil instead of checking at once.
        a.findViewById(R.id.btn_userlogin_bind).performClick();
        return a;
    }

    /** Opens the screen the last one started, as the app would. */
    private <T extends Activity> T follow(Activity from, Class<T> page) throws Exception {
        // idleUntil returns whether the condition came true before giving up.
        // peekNextStartedActivity leaves the intent queued, so the next line takes that same
        // intent.
        assertTrue(CloudSession.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        // Building from the recorded intent hands the new screen the extras the app put into it.
        ActivityController<T> c = Robolectric.buildActivity(page, next).setup();
        opened.add(c);
        return c.get();
    }

    /** A user with one home holding the curtain curtain-1, bound as the device-add flow binds it. */
    private void signUpWithCurtain(String account) throws Exception {
        CloudSession.signUp(cloud, account, "secret123");
        int home = CloudSession.createHome("Home");
        // The device record must exist in the cloud before bindDevice can bind curtain-1. Its
        // product_id 5 is also the product that the firmware test later publishes a version for.
        cloud.seed("{\"devices\":[{\"id\":\"curtain-1\",\"product_id\":5,\"category_id\":550,\"name\":\"Curtain\"}]}");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("curtain-1", home, bound);
        // await blocks until the bind answer arrives; any code but 200 stops the test before a
        // sign-in is attempted.
        assertEquals(200, bound.await().code);
    }

    @Test
    public void theRightPasswordOpensTheHomeChoice() throws Exception {
        CloudSession.signUp(cloud, "13800000221", "secret123");
        follow(signIn("13800000221", "secret123"), FamilySelectActivity.class);
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnUnknownAccountIsOfferedRegistration() throws Exception {
        CloudSession.signUp(cloud, "13800000222", "secret123");
        String refused = ResourceUtils.getString(R.string.userlogin_account_orpwd_error);
        Activity a = signIn("13800000222", "wrong123");
        // A refused password is reported only through this toast, so the wait compares the latest
        // toast text with the expected string.
        assertTrue(CloudSession.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        // The password field is emptied after the refusal, which is why the second attempt sets
        // both fields again.
        assertEquals("", ((EditText) a.findViewById(R.id.et_userlogin_pwd)).getText().toString());

        ((EditText) a.findViewById(R.id.et_userlogin_mobile)).setText("13800000223");
        ((EditText) a.findViewById(R.id.et_userlogin_pwd)).setText("secret123");
        // This account was never signed up, so the cloud has no such user and the screen offers
        // registration instead of refusing the password.
        a.findViewById(R.id.btn_userlogin_bind).performClick();
        String register = ResourceUtils.getString(R.string.userlogin_register_hint);
        assertTrue(CloudSession.idleUntil(() -> {
            // The text view is read only when the latest dialog is a CustomDialog; any other
            // dialog shown last just keeps the wait going.
            TextView hint = ShadowDialog.getLatestDialog() instanceof CustomDialog
                    ? ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_text) : null;
            return hint != null && register.contentEquals(hint.getText());
        }));
    }

    /**
     * Signed in from the screen with the curtain's home loaded on the main screen; the notices
     * given are pushed before the sign-in.
     */
    private MainActivity signedInAtHome(String account, String... pushedBefore) throws Exception {
        signUpWithCurtain(account);
        for (String message : pushedBefore) {
            push(message);
        }
        // The notices are pushed before signIn, so they are held on the push link until the user
        // signs in.
        return atHome(signIn(account, "secret123"));
    }

    /** The main screen that the sign-in opens, once the curtain's home is loaded on it. */
    private MainActivity atHome(Activity login) throws Exception {
        MainActivity main = follow(login, MainActivity.class);
        // All three conditions must hold: the device is known, it is remotely connected, and the
        // family device service has placed it in a zone. Tests rely on that zone lookup
        // afterwards.
        assertTrue(CloudSession.idleUntil(() -> DeviceCenter.getInstance().getDevice("curtain-1") != null
                && DeviceCenter.getInstance().getDevice("curtain-1").isRemoteConnected()
                && AppServices.getFamilyDeviceService().getZoneByName("curtain-1") != null));
        return main;
    }

    /** A notice as the back office seeds it for the push link: its device's home gets it. */
    private void push(String message) throws Exception {
        // The message is spliced in unquoted, so callers pass the text of a JSON object, not a
        // plain string.
        cloud.seed("{\"push_messages\":[{\"device_id\":\"curtain-1\",\"message\":" + message + "}]}");
    }

    @Test
    public void aBoundDeviceShowsOnlineOnItsDetailPage() throws Exception {
        signedInAtHome("13800000224");

        // The zone the curtain was placed in supplies the room id that the detail page's intent
        // needs.
        int room = AppServices.getFamilyDeviceService().getZoneByName("curtain-1").groupId;
        ActivityController<DeviceDetailActivity> detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), "curtain-1", room)).setup();
        opened.add(detail);
        // Idling lets the page apply the device's status before the control's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the page hides the curtain's position control behind the offline text.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.view_curtain_detail_progress).getVisibility());
    }

    @Test
    public void aSeededNoticeAppearsInTheMessageListAndOpensInItsConversation() throws Exception {
        signedInAtHome("13800000225");
        // The current time gives the notice an id that differs from notices seeded in other tests.
        long id = System.currentTimeMillis();
        push("{\"t\":\"ntc\",\"id\":" + id + ",\"ct\":\"2026-12-16 10:00:00\",\"bd\":{\"basic_info\":"
                + "{\"dev_id\":\"curtain-1\"},\"title\":\"Curtain blocked\"},\"ex\":{\"msg_type\":\"device\"}}");
        MessageTarget curtain = new MessageTarget();
        curtain.setMsgType("device");
        curtain.setTargetDeviceId("curtain-1");
        // The wait ends only once the message manager counts at least one unread notice for the
        // chosen home and the curtain's device target.
        assertTrue(CloudSession.idleUntil(() -> AppServices.getMessageManager()
                .countUnread(FamilyStorage.getFamilyId(), 1001, curtain) > 0));

        ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class).setup();
        opened.add(list);
        // 200 ms of looper time lets the list load its conversations before the adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MessageListAdapter contacts = (MessageListAdapter) ((RecyclerView) list.get().findViewById(R.id.recycler_view)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < contacts.getItemCount(); i++) {
            // The |= keeps the flag true once any row names the curtain.
            listed |= "curtain-1".equals(contacts.getItem(i).deviceId);
        }
        assertTrue(listed);

        RecyclerView contactRows = list.get().findViewById(R.id.recycler_view);
        // Measuring and laying out at 480 by 800 creates the row views; without this step
        // getChildCount is 0 and nothing could be clicked. The loop treats child i as item i,
        // which holds while the list sits at its top.
        contactRows.measure(0, 0);
        contactRows.layout(0, 0, 480, 800);
        for (int i = 0; i < contactRows.getChildCount(); i++) {
            if ("curtain-1".equals(contacts.getItem(i).deviceId)) {
                contactRows.getChildAt(i).performClick();
            }
        }
        MessageDetailActivity conversation = follow(list.get(), MessageDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = conversation.findViewById(R.id.swipe_target);
        rows.measure(0, 0);
        // The conversation list needs the same layout step before row 0, the seeded notice, can be
        // read.
        rows.layout(0, 0, 480, 800);
        assertEquals("Curtain blocked", ((TextView) rows.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        // Its tip's links (at the characters the screen links) are whole words, the first opening
        // the notification settings.
        TextView tip = conversation.findViewById(R.id.text_setting);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            int start = text.getSpanStart(link), end = text.getSpanEnd(link);
            // The characters just outside each link must not be letters, so no link cuts into a
            // word. charAt(start - 1) assumes no link begins at the first character.
            assertTrue(!Character.isLetter(text.charAt(start - 1)) && !Character.isLetter(text.charAt(end)));
        }
        // links[0] is the first span that getSpans returns, the one expected to open
        // SubMsgSettingActivity.
        links[0].onClick(tip);
        assertEquals(SubMsgSettingActivity.class.getName(), shadowOf(conversation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticesPushedBeforeTheFirstSignInAreListedInTheHomeEntered() throws Exception {
        // Kept by the push link for the user until the sign-in, before a home is entered.
        String notice = "{\"t\":\"ntc\",\"id\":%d,\"ct\":\"2026-12-16 10:00:0%d\",\"bd\":{\"basic_info\":"
                + "{\"dev_id\":\"curtain-1\"},\"title\":\"Curtain blocked\"},\"ex\":{\"msg_type\":\"device\"}}";
        long id = System.currentTimeMillis();
        // The format fills in the id and the last digit of ct, giving two distinct notices: id
        // with digit 1 and id + 1 with digit 2.
        signedInAtHome("13800000227", String.format(notice, id, 1), String.format(notice, id + 1, 2));
        // Counted with family -1 and no target, the unread total must reach exactly 2, one for
        // each notice pushed before the sign-in.
        assertTrue(CloudSession.idleUntil(() -> AppServices.getMessageManager().countUnread(-1, 1001, null) == 2));

        ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class).setup();
        opened.add(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MessageListAdapter contacts = (MessageListAdapter) ((RecyclerView) list.get().findViewById(R.id.recycler_view)).getAdapter();
        // Both notices name curtain-1, so they are expected in a single conversation that carries
        // both as unread.
        assertEquals(1, contacts.getItemCount());
        assertEquals("curtain-1", contacts.getItem(0).deviceId);
        assertEquals(2, contacts.getItem(0).unreadCount);
    }

    /** The firmware notices (DeviceRestrainUpgradeDialog) shown so far. */
    private static List<Dialog> firmwareNotices() {
        List<Dialog> notices = new ArrayList<>();
        String upgrade = ResourceUtils.getString(R.string.dev_restrain_upgrade_ok);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView ok = d.findViewById(R.id.btn_ok);
            if (ok != null && upgrade.contentEquals(ok.getText())) {
                notices.add(d);
            }
        }
        return notices;
    }

    @Test
    public void aFirmwareNoticeFollowsASignInOnlyWhenADeviceHasNewFirmwareAndListsIt() throws Exception {
        // Signed in while no firmware newer than the curtain's is out: no notice. The maker then
        // publishes one, and the next sign-in's notice, the only one shown, lists the curtain.
        // The first sign-in's own check is answered before the maker publishes: its answer clears
        // the helper's list, which holds a marker until then.
        RestrainHelper.getInstance().getRestrainList().add(new DevVersionInfo());
        MainActivity first = signedInAtHome("13800000228");
        assertTrue(CloudSession.idleUntil(() -> RestrainHelper.getInstance().getRestrainList().isEmpty()));
        // Version 2.0.0 is published for product 5, the curtain's product, only after the first
        // check has answered.
        cloud.seed("{\"versions\":[{\"product_id\":5,\"version\":\"2.0.0\",\"path\":\"/fw/curtain.bin\"}]}");
        first.finish();
        // screen is overwritten by the next signIn, so the first sign-in controller is moved to
        // opened, where tearDown still destroys it.
        opened.add(screen);
        // Restarting the GPB client signs out, as tearDown does, before the second sign-in.
        ServiceLocator.getGpbClient().start();
        MainActivity second = atHome(signIn("13800000228", "secret123"));

        // Only a notice owned by the second main screen ends the wait, so a notice from the first
        // sign-in would not count.
        assertTrue(CloudSession.idleUntil(() -> firmwareNotices().stream().anyMatch(d -> d.getOwnerActivity() == second)));
        // Exactly one such dialog among all dialogs shown in the test, so the first sign-in showed
        // none.
        assertEquals(1, firmwareNotices().size());
        RecyclerView rows = firmwareNotices().get(0).findViewById(R.id.recycler_view);
        // Creating and binding row 0 by hand reads the row without laying out the dialog's list.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Curtain", ((TextView) row.itemView.findViewById(R.id.tv_upgrade_device_name)).getText().toString());
    }

    @Test
    public void aSeededDoorBellRingOpensTheCallScreen() throws Exception {
        MainActivity main = signedInAtHome("13800000226");
        push("{\"t\":\"ntc\",\"id\":" + System.currentTimeMillis() + ",\"ct\":\"2026-12-16 10:00:00\","
                + "\"bd\":{\"basic_info\":{\"dev_id\":\"bell-1\"},\"title\":\"Someone at the door\"},"
                + "\"ex\":{\"msg_type\":\"device\",\"custom_go\":\"EVENT_RINGING_BELL\",\"payload\":{\"infos\":{\"ring_call\":1}}}}");

        assertTrue(CloudSession.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent call = shadowOf(main).getNextStartedActivity();
        // The call screen names bell-1 from the notice's body, not curtain-1, which the push was
        // addressed to.
        assertEquals(MdbCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bell-1", call.getStringExtra("deviceId"));
    }

    @Test
    public void aPopupAdvertPushedToTheHomeShowsWithCloseOnTheScreenAndCloseDismissesIt() throws Exception {
        MainActivity main = signedInAtHome("13800000229");
        push("{\"t\":\"ctm\",\"id\":77,\"ct\":\"2026-12-16 10:00:00\",\"et\":\"2099-12-31 00:00:00\","
                + "\"act\":\"POPUP_AD\",\"ex\":{\"images\":[\"/upload/ad.png\"],\"click\":\"url\"}}");

        assertTrue(CloudSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AdvertDialog));
        Dialog advert = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out so that the close button has a size and a position.
        shadowOf(Looper.getMainLooper()).idle();
        View close = advert.findViewById(R.id.iv_popup_advertise_close);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The close button must be at least 40 dp tall; at a density of 2 that means 80 pixels or
        // more.
        assertTrue(close.getHeight() >= 40 * main.getResources().getDisplayMetrics().density);
        // The bottom edge of the close button must lie within the dialog window's height, so the
        // button is fully on screen.
        assertTrue(at[1] + close.getHeight() <= advert.getWindow().getDecorView().getHeight());
        close.performClick();
        assertFalse(advert.isShowing());
    }
}
