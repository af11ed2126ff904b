/*
 * Drives the family screens through the stubbed cloud as users would: creating a home, searching
 * and applying, auditing applications, listing members, renaming, changing the picture, handing
 * over the head role, switching homes and leaving. The helpers share one pattern: sign up through
 * CloudSession, store the user with UserDbManager, build the activity with Robolectric, then wait
 * with CloudSession.idleUntil until cloud replies reach the UI before tapping. Outcomes are
 * checked in the cloud, through AppServices' family manager or the raw family API, and also in
 * FamilyStorage and in the activities started. One test points the app at a local HttpServer to
 * control paging.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.service.flavor.FlavorConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.ui.settings.activity.FamilyInfoActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyMemInfoActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyShareActivity;
import com.cydalin.main.push.PushMessageListener;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.HomeApplyRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.Rows;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.activity.MdbFaceLibraryActivity;
import com.cydalin.ui.usr.activity.FamilyHeaderGrantActivity;
import com.cydalin.ui.usr.activity.FamilySearchActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The family screens against the cloud stand-in: a family is created, a family found by search
 * is applied to and the head audits the applications, the home page lists its members, the head
 * hands the home on, the home is renamed and its picture changed, another family is entered from the switch page, a
 * member leaves.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FamilyScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void signOut() {
        // Clears the locally stored users after each test, so no signed-in user carries into the
        // next one.
        UserDbManager.clearAll();
    }

    /**
     * Signs a phone up with the password pw and stores the user locally; the tests call createHome
     * right after it, so cloud calls then act for the user signed up last.
     */
    private User signIn(String phone) throws Exception {
        User user = CloudSession.signUp(cloud, phone, "pw");
        UserDbManager.saveUser(user);
        return user;
    }

    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        // idleUntil reports whether the condition came true while the main looper ran; a false
        // return fails the test here.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
    }

    /** The list once it holds count rows, drawn. */
    private static RecyclerView rows(RecyclerView list, int count) throws InterruptedException {
        // Waits for exactly count items; a list that overshoots fails the wait just as one that
        // stays short.
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter().getItemCount() == count));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays its rows out
        return list;
    }

    /** The signed-in user applies to join the home, as ApplyJoinFamilyActivity does. */
    private static void applyTo(int home) throws InterruptedException {
        // Applies as whichever user the session holds now, so callers sign the applicant in first;
        // the action applyjoinhome goes to cancelHomeApply as it stands, and any status but 200
        // fails here rather than in the audit.
        Reply<String> applied = new Reply<>();
        AppServices.getFamilyManager().cancelHomeApply("applyjoinhome", home, applied);
        assertEquals(200, applied.await().code);
    }

    /** The user signed in with the home as the current one, as after choosing it. */
    private static void openAs(User user, int home) throws InterruptedException {
        // Switches the cloud session and the local user first, so the home-info request below is
        // made as this user.
        CloudSession.use(user);
        UserDbManager.saveUser(user);
        Reply<FamilyInfo> family = new Reply<>();
        AppServices.getFamilyManager().getHomeInfo("test", home, family);
        assertEquals(200, family.await().code);
        // Storing the fetched info makes the home the current one for screens built afterwards.
        FamilyStorage.saveFamilyInfo(family.data);
    }

    /** The home's page (the me tab's family entry). */
    private static FamilyCurActivity openHomePage(User user, int home) throws InterruptedException {
        openAs(user, home);
        // Built with no extras: the page works from the current home that openAs has just stored.
        return Robolectric.buildActivity(FamilyCurActivity.class).setup().get();
    }

    /** The head picks the action (0 approve, 1 reject) from the applicant's row menu. */
    private static void audit(View row, User applicant, int action) {
        // Confirms the row belongs to the expected applicant before acting, so a change in list
        // order fails here instead of auditing the wrong person.
        assertEquals(applicant.name, ((TextView) row.findViewById(R.id.tv_familybase_name)).getText().toString());
        row.findViewById(R.id.tv_familybase_operate).performClick();
        // The operate button opens a bottom popup; its list is taken from the latest popup window,
        // and the action index is clicked as both position and id.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_bottom_popup);
        menu.performItemClick(null, action, action);
    }

    private static String status(View memberRow) {
        return ((TextView) memberRow.findViewById(R.id.tv_familybase_status)).getText().toString();
    }

    /** Each application to the home as "user status,", in the order made. */
    private static String statuses(int home) {
        // Reads the home's applications straight from the family API with the stored user token;
        // for applicants with ids 7 and 8, approve then reject reads "7 approve,8 reject,".
        StringBuilder out = new StringBuilder();
        try {
            for (FamilyApplicant a : CloudSession.family().getHomeApplys(new HomeApplyRequest(UserSettings.getUserToken(), home)).execute().body().result) {
                out.append(a.user_id).append(' ').append(a.status).append(',');
            }
        } catch (java.io.IOException e) {
            // Rethrown unchecked because this method runs inside an idleUntil lambda, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
        return out.toString();
    }

    @Test
    public void createdFamilyBecomesTheCurrentOneAndTheMainScreenOpens() throws Exception {
        signIn("13800000141");
        CreateFamilyActivity activity = Robolectric.buildActivity(CreateFamilyActivity.class).setup().get();

        ((CustomUserEditText) activity.findViewById(R.id.et_create_family_name)).setTextMsg("Lake house");
        activity.findViewById(R.id.btn_create_family).performClick();
        // Waits until the create screen finishes, which the checks below take as the end of the
        // create request.
        idleUntilFinishing(activity);

        Reply<List<FamilyInfo>> homes = new Reply<>();
        // Asks the cloud for the user's homes: there must be exactly one, with the typed name, and
        // FamilyStorage must hold its id as current with the head role.
        AppServices.getFamilyManager().getHomesByUser("test", homes);
        assertEquals(200, homes.await().code);
        assertEquals(1, homes.data.size());
        assertEquals("Lake house", homes.data.get(0).name);
        assertEquals(homes.data.get(0).id, FamilyStorage.getFamilyId());
        assertTrue(FamilyStorage.isFamilyHead());
        // After creating, the screen moves on to MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenForANewHomeWhileItsScreenWasRebuiltGoesOnToTheCropper() throws Exception {
        signIn("13800000591");
        // Camera and storage permissions are granted and storage is mounted up front, so the
        // picker goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<CreateFamilyActivity> page = Robolectric.buildActivity(CreateFamilyActivity.class).setup();
        page.get().findViewById(R.id.iv_create_family_icon).performClick();
        // The picker is a DialogFragment found by its tag; its camera entry must start an
        // image-capture request.
        DialogFragment picker = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("ShowSelectPhoneDialog");
        picker.getDialog().findViewById(R.id.photo_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page.get()).getNextStartedActivityForResult().intent.getAction());

        // The screen is rebuilt while the camera is in front (turned, or its process reclaimed).
        page.recreate();
        DialogFragment rebuilt = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("ShowSelectPhoneDialog");
        // The OK result is handed to the rebuilt picker found under the same tag; the cropper's
        // intent must follow, so the rebuilt dialog still goes on.
        rebuilt.onActivityResult(2113, Activity.RESULT_OK, new Intent());
        assertEquals("com.android.camera.action.CROP", shadowOf(page.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPhoneAccountCreatesAFamilyFromTheSelectScreenThatListsItsFamilies() throws Exception {
        signIn("13800000151");
        CloudSession.createHome("Old house");
        FamilySelectActivity activity = Robolectric.buildActivity(FamilySelectActivity.class).setup().get();
        // A title row and the family's row.
        assertEquals(2, rows(activity.findViewById(R.id.swipe_target), 2).getChildCount());

        // The create entry only has to start CreateFamilyActivity; the started page itself is not
        // run.
        activity.findViewById(R.id.create_family_ll).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateFamilyActivity.class.getName(), next.getComponent().getClassName());
        activity.finish();
    }

    @Test
    public void theSelectScreenStarsTheMiddleOfTheHeadsPhone() throws Exception {
        // An eleven-digit phone: the row shows it after the home name with its middle four digits
        // starred.
        signIn("13813813800");
        CloudSession.createHome("Old house");
        FamilySelectActivity activity = Robolectric.buildActivity(FamilySelectActivity.class).setup().get();

        View row = rows(activity.findViewById(R.id.swipe_target), 2).getChildAt(1);
        assertEquals("Old house ( 138****3800 )", ((TextView) row.findViewById(R.id.tv_family_select_name)).getText().toString());
        activity.finish();
    }

    @Test
    public void anInvitationAcceptedOnTheSelectScreenBringsItsHomeToThePulledList() throws Exception {
        User head = signIn("13800000144");
        int home = CloudSession.createHome("Lake house");
        User member = signIn("13800000145");
        CloudSession.createHome("Old house");
        // The head invites, then the session goes back to the member, who opens the select screen.
        CloudSession.use(head);
        CloudSession.invite(member, home);
        CloudSession.use(member);
        FamilySelectActivity activity = Robolectric.buildActivity(FamilySelectActivity.class).setup().get();
        // A title row and the member's own home, then a title row and the invitation.
        RecyclerView list = rows(activity.findViewById(R.id.swipe_target), 4);

        // Row 3 is the invitation; its popup's first entry accepts it, after which the invitation
        // section leaves the list and two rows remain.
        list.getChildAt(3).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_bottom_popup);
        menu.performItemClick(null, 0, 0);
        rows(list, 2);

        // Pulling down refreshes the list from the cloud; the accepted home then shows as a third
        // row.
        Rows.pullDown(activity, list);

        rows(list, 3);
        String names = "";
        // Rows 1 and 2 are the member's homes in whatever order the cloud gives, so both names are
        // joined and searched for the invited home.
        for (int row = 1; row < 3; row++) {
            names += ((TextView) list.getChildAt(row).findViewById(R.id.tv_family_select_name)).getText() + ";";
        }
        assertTrue(names, names.contains("Lake house"));
        activity.finish();
    }

    @Test
    public void anInvitationNoticedWhileTheSelectScreenIsOpenShowsOnIt() throws Exception {
        User head = signIn("13800000146");
        int home = CloudSession.createHome("Lake house");
        User member = signIn("13800000147");
        CloudSession.createHome("Old house");
        ActivityController<FamilySelectActivity> select = Robolectric.buildActivity(FamilySelectActivity.class).setup();
        // The screen is up showing only the member's own home before any invitation exists.
        RecyclerView list = rows(select.get().findViewById(R.id.swipe_target), 2);

        CloudSession.use(head);
        CloudSession.invite(member, home);
        CloudSession.use(member);
        // Delivers a notice push the way PushMessageListener receives one, with the invitation's
        // custom_go value and the current time as its id; the open screen has to refresh from it.
        new PushMessageListener().onDevice("{\"t\":\"ntc\",\"id\":" + System.currentTimeMillis()
                + ",\"ct\":\"2026-12-16 10:00:00\",\"ex\":{\"custom_go\":\"INVITE_USER_JOIN_HOME\"}}", null, null);

        // A title row and the member's own home, then a title row and the invitation.
        rows(list, 4);
        // Takes the screen through its full teardown before the next test.
        select.pause().stop().destroy();
    }

    @Test
    public void aFamilyFoundBySearchIsAppliedTo() throws Exception {
        signIn("13800000142");
        int home = CloudSession.createHome("Sea view");
        // The second sign-up becomes the applicant; the home's creator stays its head.
        signIn("13800000143");
        FamilySearchActivity search = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_family_search)).setText("Sea");
        search.findViewById(R.id.btn_family_search).performClick();
        ListView found = search.findViewById(R.id.family_search_list);
        // Waits for the search result, then gives the list a frame so its row exists as a child
        // view to click.
        assertTrue(CloudSession.idleUntil(() -> found.getAdapter().getCount() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays its row out

        // Clicking the found home starts ApplyJoinFamilyActivity; the intent it started is reused
        // to build that page.
        found.performItemClick(found.getChildAt(0), 0, 0);
        ApplyJoinFamilyActivity activity = Robolectric.buildActivity(ApplyJoinFamilyActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_family_info_invite).performClick();
        idleUntilFinishing(activity);
        search.finish();

        // The applicant's own applications in the cloud: exactly one, to the searched home.
        Reply<List<FamilyApply>> applies = new Reply<>();
        AppServices.getFamilyManager().getJoinApplies("test", applies);
        assertEquals(200, applies.await().code);
        assertEquals(1, applies.data.size());
        assertEquals(home, applies.data.get(0).home_id);
    }

    @Test
    public void backFromTheSearchAfterAnApplicationReportsTheJoin() throws Exception {
        signIn("13800000161");
        CloudSession.createHome("Bay house");
        signIn("13800000162");
        FamilySearchActivity search = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_family_search)).setText("Bay");
        search.findViewById(R.id.btn_family_search).performClick();
        ListView found = search.findViewById(R.id.family_search_list);
        assertTrue(CloudSession.idleUntil(() -> found.getAdapter().getCount() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays its row out

        found.performItemClick(found.getChildAt(0), 0, 0);
        ApplyJoinFamilyActivity activity = Robolectric.buildActivity(ApplyJoinFamilyActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_family_info_invite).performClick();
        idleUntilFinishing(activity);

        // Going back from the search after an application has to leave RESULT_OK for the screen
        // that opened it.
        search.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void membersScrolledToTheEndWhileTheNextPageLoadsComeAPageAtATime() throws Exception {
        // A server with 45 matches, answered 20 a page (the stand-in answers a search in one page).
        List<Integer> pages = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back below for the server address.
        HttpServer paged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paged.createContext("/", ex -> {
            // The page number is parsed from the request body's JSON, a body without it counts as
            // page 1, and every request is recorded in order.
            Matcher asked = Pattern.compile("\"page\":(\\d+)").matcher(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            int page = asked.find() ? Integer.parseInt(asked.group(1)) : 1;
            pages.add(page);
            StringBuilder users = new StringBuilder();
            // Page p returns users (p-1)*20+1 to min(p*20, 45): page 1 gives 1 to 20, page 2 gives
            // 21 to 40 and page 3 only 41 to 45.
            for (int i = (page - 1) * 20 + 1; i <= Math.min(page * 20, 45); i++) {
                users.append(users.length() == 0 ? "" : ",").append("{\"user_id\":").append(i).append(",\"name\":\"User ").append(i).append("\"}");
            }
            byte[] body = ("{\"status\":200,\"result\":{\"total\":45,\"data\":[" + users + "]}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        paged.start();
        // The server address is set as a system property only around initialize, which points the
        // app at the local server.
        System.setProperty("flavor.server", "127.0.0.1:" + paged.getAddress().getPort());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        System.clearProperty("flavor.server");

        SearchMemberActivity activity = Robolectric.buildActivity(SearchMemberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_searchmem)).setText("User");
        activity.findViewById(R.id.btn_searchmem_search).performClick();
        // The first search answers with page 1: twenty rows.
        RecyclerView list = rows(activity.findViewById(R.id.lv_searchmem), 20);
        // One fling to the end: the list goes on scrolling after its last row came into view and
        // page 2 was asked for.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 10);
        }
        rows(list, 40);
        // A further half second lets any duplicate request arrive before the recorded pages are
        // compared with exactly 1 then 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(1, 2), pages);

        // A second fling loads the last, short page: 45 rows and exactly three requests in all.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 10);
        }
        rows(list, 45);
        assertEquals(Arrays.asList(1, 2, 3), pages);
        // Stops the local server once the pages are checked.
        paged.stop(0);
        activity.finish();
    }

    @Test
    public void theHeadApprovesOneApplicationAndRejectsAnother() throws Exception {
        // Two applicants apply in turn, so the head's list holds them in that order: the first is
        // approved and the second rejected.
        User head = signIn("13800000152");
        int home = CloudSession.createHome("Hill house");
        User approved = signIn("13800000153");
        applyTo(home);
        User rejected = signIn("13800000154");
        applyTo(home);
        FamilyCurActivity activity = openHomePage(head, home);

        RecyclerView applies = rows(activity.findViewById(R.id.rv_familymag_apply_list), 2);
        audit(applies.getChildAt(0), approved, 0);
        audit(applies.getChildAt(1), rejected, 1);

        // Polls the cloud until both audits are recorded, each as the applicant's id and outcome.
        assertTrue(CloudSession.idleUntil(() -> statuses(home).equals(approved.user_id + " approve," + rejected.user_id + " reject,")));
        activity.finish();
    }

    @Test
    public void theHomePageLabelsItsMembersAndOpensAMembersPage() throws Exception {
        User member = signIn("13800000155");
        User head = signIn("13800000156");
        int home = CloudSession.createHome("Lodge");
        // The member joins through an invitation, so the home has a head and one member.
        CloudSession.joinByInvitation(member, home);
        FamilyCurActivity activity = openHomePage(head, home);

        RecyclerView members = rows(activity.findViewById(R.id.rv_familymag_member_list), 2);
        // Row 0 carries the head's label and row 1 the member's, by the strings the app shows.
        assertEquals(ResourceUtils.getString(R.string.familymag_header), status(members.getChildAt(0)));
        assertEquals(ResourceUtils.getString(R.string.familymag_member), status(members.getChildAt(1)));
        // Tapping the member row starts the member's page, built here from that intent; it must
        // show the member's name.
        members.getChildAt(1).performClick();

        FamilyMemInfoActivity page = Robolectric.buildActivity(FamilyMemInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(member.name, ((TextView) page.findViewById(com.cydalin.ehouse.R.id.family_member_info_name)).getText().toString());
        page.finish();
        activity.finish();
    }

    @Test
    public void aMembersHomePageOffersNoAdd() throws Exception {
        User member = signIn("13800000166");
        signIn("13800000167");
        int home = CloudSession.createHome("Shed");
        CloudSession.joinByInvitation(member, home);
        // The page is opened as the member, not the head.
        FamilyCurActivity activity = openHomePage(member, home);
        rows(activity.findViewById(R.id.rv_familymag_member_list), 2);

        // Only the head adds members: the heading shows no Add, neither button nor word.
        View header = activity.findViewById(R.id.layout_familymag_member_header);
        assertFalse(activity.findViewById(R.id.btn_familymag_member_add).isShown());
        // Rows.find searches the heading for the Add text; null means no view in it shows that
        // word.
        assertNull(Rows.find(header, activity.getString(R.string.familymag_member_add)));
        activity.finish();
    }

    @Test
    public void theHomePagesRowsOpenWhatTheySay() throws Exception {
        User head = signIn("13800000165");
        int home = CloudSession.createHome("Barn");
        FamilyCurActivity activity = openHomePage(head, home);
        // The name row gets its click listener only once the home's info has arrived, so the taps
        // wait for it.
        assertTrue(CloudSession.idleUntil(activity.findViewById(R.id.siv_familymag_name)::hasOnClickListeners));

        // Each pair maps a row's label to the activity its tap must start; rows are found by their
        // text.
        Object[][] rows = {{R.string.settings_switch_family, FamilySwitchActivity.class},
                {R.string.familymag_row_name, FamilyInfoActivity.class},
                {R.string.familymag_row_share, FamilyShareActivity.class},
                {R.string.family_cloud_title, FamilyCloudActivity.class},
                {R.string.familyblack_title, FamilyBlackActivity.class},
                {R.string.familymag_row_face, MdbFaceLibraryActivity.class}};
        for (Object[] row : rows) {
            Rows.tap(activity.getWindow().getDecorView(), activity.getString((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The description opens the same page as the name, for the description (from_type 1).
        Rows.tap(activity.getWindow().getDecorView(), activity.getString(R.string.familymag_row_desc));
        // A from_type of 1 marks the description case; the default of 0 would mean the extra was
        // missing.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("from_type", 0));
        activity.finish();
    }

    @Test
    public void theHomeIsRenamedFromTheHomePage() throws Exception {
        User head = signIn("13800000160");
        int home = CloudSession.createHome("Cabin");
        FamilyCurActivity activity = openHomePage(head, home);
        View nameItem = activity.findViewById(R.id.siv_familymag_name);
        assertTrue(CloudSession.idleUntil(nameItem::hasOnClickListeners)); // once the home's info came

        nameItem.performClick();
        // The name page is built from the intent the home page started and shows the current name
        // before it is edited.
        FamilyInfoActivity page = Robolectric.buildActivity(FamilyInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText name = page.findViewById(com.cydalin.ehouse.R.id.home_name_input);
        assertEquals("Cabin", name.getText().toString());
        name.setText("Log cabin");
        // The title bar's right text saves; the page finishes once the cloud has taken the new
        // name.
        page.findViewById(com.cydalin.ehouse.R.id.cusotm_titlebar_right_tv).performClick();
        idleUntilFinishing(page);
        activity.finish();

        // Reads the home back from the cloud to prove the new name was stored there.
        Reply<FamilyInfo> renamed = new Reply<>();
        AppServices.getFamilyManager().getHomeInfo("test", home, renamed);
        assertEquals("Log cabin", renamed.await().data.name);
    }

    @Test
    public void aHomesPictureChangedOnItsPageStillShowsOnThePageReopenedAndOnTheSwitchRows() throws Exception {
        // Granted at the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // atHomeWith signs the account in and brings up MainActivity; the page then opens for that
        // user's current home.
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000168");
        ActivityController<FamilyCurActivity> page = Robolectric.buildActivity(FamilyCurActivity.class).setup();
        FamilyCurActivity activity = page.get();
        assertTrue(CloudSession.idleUntil(activity.findViewById(R.id.siv_familymag_name)::hasOnClickListeners));
        // The picture's row, its picker's album entry, the album's picture and the cropper's square.
        activity.findViewById(R.id.ll_familymag_icon).performClick();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShowSelectPhoneDialog");
        picker.getDialog().findViewById(R.id.photo_select).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 64 by 64 JPEG written to the cache is returned as the album's pick, by its file URI.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Makes sure the app's configured cache directory exists before the cropper's output URI
        // is opened for writing.
        new File(App.getInstance().getConfig().getCacheDirPath()).mkdirs();
        // Writes a picture to the URI the crop intent named as its output, as a cropper would,
        // before returning OK.
        try (OutputStream out = activity.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String changed = activity.getString(R.string.familymag_modify_icon_succ);
        // The success toast is taken as the sign that the upload finished.
        assertTrue(CloudSession.idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast())));
        // The page is torn down so the checks below use freshly built screens.
        page.pause().stop().destroy();

        // The picture the cloud serves (the placeholder, a shape, is the error image too).
        ActivityController<FamilyCurActivity> again = Robolectric.buildActivity(FamilyCurActivity.class).setup();
        ImageView icon = again.get().findViewById(R.id.iv_familymag_icon);
        assertTrue(CloudSession.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable));
        // The switch page's second row is the home; its icon must load a bitmap too.
        ActivityController<FamilySwitchActivity> homes = Robolectric.buildActivity(FamilySwitchActivity.class).setup();
        RecyclerView list = rows(homes.get().findViewById(R.id.swipe_target), 2);
        ImageView row = list.getChildAt(1).findViewById(R.id.iv_family_select_icon);
        assertTrue(CloudSession.idleUntil(() -> row.getDrawable() instanceof BitmapDrawable));
        // Hands the open controllers to CloudSession.signOut to end the test.
        CloudSession.signOut(Arrays.asList(homes, again, main));
    }

    @Test
    public void theHeadHandsTheHomeToAMemberChosenFromTheList() throws Exception {
        User member = signIn("13800000157");
        User head = signIn("13800000158");
        int home = CloudSession.createHome("Barn");
        CloudSession.joinByInvitation(member, home);
        // The head becomes the current user with this home stored before the grant page opens.
        openAs(head, home);
        // As FamilyCurActivity.openHeaderGrant opens it.
        FamilyHeaderGrantActivity activity = Robolectric.buildActivity(FamilyHeaderGrantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyHeaderGrantActivity.class).putExtra("family_id", home)).setup().get();
        ListView list = activity.findViewById(R.id.family_auth_member_list);
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter().getCount() == 2)); // the member and the footer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays its rows out

        // Selects the member's row, then taps the footer row's first child and confirms with the
        // dialog's right button.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        idleUntilFinishing(activity);

        Reply<List<FamilyInfo>> homes = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", homes);
        assertEquals(200, homes.await().code);
        // The head's homes now show the role family_member, and FamilyStorage no longer marks the
        // user as head.
        assertEquals("family_member", homes.data.get(0).role);
        assertFalse(FamilyStorage.isFamilyHead());
    }

    @Test
    public void anotherFamilyIsEnteredFromTheSwitchPage() throws Exception {
        User head = signIn("13800000159");
        int first = CloudSession.createHome("Town flat");
        int second = CloudSession.createHome("Beach hut");
        // The head owns two homes and openAs makes the first one current, so the switch list shows
        // a title, that home and then the other.
        openAs(head, first);
        FamilySwitchActivity activity = Robolectric.buildActivity(FamilySwitchActivity.class).setup().get();
        RecyclerView list = rows(activity.findViewById(R.id.swipe_target), 3);
        // The title, the current family, then the other one.
        list.getChildAt(2).performClick();

        ApplyJoinFamilyActivity page = Robolectric.buildActivity(ApplyJoinFamilyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The home's name is shown read-only: no Clear beside it.
        assertFalse(page.findViewById(R.id.et_family_info_name).findViewById(R.id.iv_custom_clear).isShown());
        // The go button enters the home: its id becomes the current one and MainActivity starts.
        page.findViewById(R.id.btn_family_info_go).performClick();

        assertEquals(second, FamilyStorage.getFamilyId());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
    }

    @Test
    public void memberLeavesTheFamilyFromItsDetailPage() throws Exception {
        User guest = signIn("13800000149");
        signIn("13800000148");
        int home = CloudSession.createHome("Farm");
        CloudSession.joinByInvitation(guest, home);
        // Storing the guest locally makes the guest the local user again after the head's sign-in.
        UserDbManager.saveUser(guest);
        Reply<List<FamilyInfo>> bound = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", bound);
        assertEquals(1, bound.await().data.size());

        // As FamilySelectActivity opens a family the user is in (not its head).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyJoinFamilyActivity.class);
        // The extras match a bound member opening a family outside the guide: the family object,
        // is_family_binded true and from_guide false.
        intent.putExtra("family", bound.data.get(0));
        intent.putExtra("is_family_binded", true);
        intent.putExtra("from_guide", false);
        ApplyJoinFamilyActivity activity = Robolectric.buildActivity(ApplyJoinFamilyActivity.class, intent).setup().get();
        // Leaving takes the logout button and the dialog's confirm, then waits for the page to
        // finish.
        activity.findViewById(R.id.btn_family_info_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        idleUntilFinishing(activity);

        Reply<List<FamilyInfo>> after = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", after);
        assertEquals(200, after.await().code);
        // Afterwards the cloud lists no home for the user.
        assertTrue(after.data.isEmpty());
    }
}
