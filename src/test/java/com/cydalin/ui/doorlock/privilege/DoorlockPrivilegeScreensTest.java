/*
 * Robolectric tests of the door lock user and privilege screens. Cloud calls are served by
 * CloudStubRule and device messages by DeviceStubRule inside this test process. Each test prepares
 * the lock, family role and cloud records, and stores the chosen lock user in DoorlockManager
 * through chosenUser. It then opens the page with LockFixture.open and works its views. Next it
 * polls the main looper until the page finishes or the expected toast, dialog or list appears.
 * Finally it reads the cloud back through DoorlockManager calls whose answers arrive in Reply
 * objects.
 */
package com.cydalin.ui.doorlock.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.Rows;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.privilege.add.DoorlockAddActivity;
import com.cydalin.ui.doorlock.privilege.bind.v1.DoorlockUserBindActivity;
import com.cydalin.ui.doorlock.privilege.bind.v4.DoorlockPrivilegeBindActivity;
import com.cydalin.ui.doorlock.privilege.edit.v1.DoorlockUserEditActivity;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;
import com.cydalin.ui.doorlock.privilege.header.DoorlockHeaderActivity;
import com.cydalin.ui.doorlock.privilege.method.card.DoorlockSetMcCardActivity;
import com.cydalin.ui.doorlock.privilege.name.DoorlockSetNicknameActivity;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The privilege screens of a door lock, opened as the lock's user list and privilege editors open
 * them: the chosen lock user is kept in DoorlockManager (setInfo) and the page gets the lock's id;
 * and that user list, opened from the lock's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DoorlockPrivilegeScreensTest {

    /**
     * The same cloud instance is handed to the device rule and to the CloudSession and LockFixture
     * helpers, so every part of a test works against it.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        // Clears every piece of static state the tests set: the chosen lock user, LockFixture's
        // setup and the family role. Without this, one test's user or role would carry into the
        // next.
        DoorlockManager.getInstance().setInfo(null);
        LockFixture.tearDown();
        FamilyStorage.setRole(null);
    }

    /**
     * Builds the lock user the screens will read and stores it in DoorlockManager. The same object
     * is returned, so a test can add fields before opening a page or check afterwards that the
     * page changed it in place.
     */
    private static DLockAdapterInfo chosenUser(int lockId, String nickname) {
        DLockAdapterInfo user = new DLockAdapterInfo();
        user.base.lock_id = lockId;
        user.base.nickname = nickname;
        DoorlockManager.getInstance().setInfo(user);
        return user;
    }

    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        // Gives the page up to 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 50 ms of simulated time, then sleeps 10 ms of
            // real time. This lets the rule threads that answer cloud and device calls deliver
            // their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Fails the test if the page never finished within the time limit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerPageShowsTheBoundHeadAndOpensThePasswordPage() {
        // Puts a lock online whose status JSON is given. The user is marked as head and given a
        // bound account, so the page has a binding to show.
        LockFixture.lockOnline("{\"mode\":1,\"freeze\":0}");
        FamilyStorage.setRole("family_head");
        DLockAdapterInfo head = chosenUser(1, null);
        head.base.isHead = true;
        head.bind.bind_id = 7;
        head.bind.bind_name = "Ann";
        head.bind.bind_phone = "13800000187";

        // UserListPresenterImpl.startHeaderActivity.
        DoorlockHeaderActivity page = Robolectric.buildActivity(DoorlockHeaderActivity.class,
                LockFixture.open(DoorlockHeaderActivity.class)).setup().get();
        // Lets the page finish loading before its rows are read.
        LockFixture.idle();
        // The bound row shows the bound name followed by the phone in parentheses.
        assertEquals("Ann(13800000187)", ((SettingItemView) page.findViewById(R.id.siv_headeredit_bind))
                .getContentTextView().getText().toString());
        page.findViewById(R.id.siv_openmethod_pwd).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        // Compares only the part after the last dot of the short class name, so the check does not
        // depend on the password page's package.
        assertEquals("DoorlockSetPwdActivity", next.getComponent().getShortClassName()
                .substring(next.getComponent().getShortClassName().lastIndexOf('.') + 1));
        assertEquals(LockFixture.LOCK_ID, next.getStringExtra("deviceId"));
    }

    @Test
    public void nicknameOfTheLockUserIsSavedInTheCloud() throws Exception {
        // Signs the head up in the cloud and stores them as the local user, so the page's cloud
        // calls run in that account.
        User head = CloudSession.signUp(cloud, "13800000188", "pw");
        UserDbManager.saveUser(head);
        LockFixture.lockOnline(null);
        // Lock user 3 of the lock, bound to the head.
        Reply<String> bound = new Reply<>();
        DoorlockManager.getInstance().updateUserAuthTimes("test", LockFixture.LOCK_ID, 3, head.user_id, bound);
        // await blocks until the cloud answers. The lock user must exist before the page saves, or
        // the rename would hit the refused case tested below.
        assertEquals(200, bound.await().code);
        DLockAdapterInfo user = chosenUser(3, "Nanny");

        // DoorLockPrivilegeEditPresenter (v1) opens it through AppNavigator.openDoorlockSetNickname.
        DoorlockSetNicknameActivity page = Robolectric.buildActivity(DoorlockSetNicknameActivity.class,
                LockFixture.open(DoorlockSetNicknameActivity.class).putExtra("doorlock_cur_user_id", 3)
                        .putExtra("dlock_cur_nickname", "Nanny")).setup().get();
        ((CustomUserEditText) page.findViewById(R.id.et_dev_name)).setTextMsg("Grandma");
        // The title bar's right button saves. The page finishes only once the cloud has answered.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        // The new name goes back to the caller in the result intent.
        assertEquals("Grandma", shadowOf(page).getResultIntent().getStringExtra("dlock_cur_nickname"));
        // The page also writes the name into the DoorlockManager user object in place.
        assertEquals("Grandma", user.base.nickname);
        Reply<ArrayList<DlockUserInfo>> users = new Reply<>();
        DoorlockManager.getInstance().getLockUserList("test", LockFixture.LOCK_ID, users);
        // The cloud's list now carries the new nickname in its first entry.
        assertEquals("Grandma", users.await().data.get(0).nickname);
    }

    @Test
    public void nicknameOfALockUserTheCloudNoLongerHasIsRefusedAndThePageStays() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000195", "pw");
        UserDbManager.saveUser(head);
        LockFixture.lockOnline(null);
        // Lock user 3 was taken off the lock: the cloud has no such lock user.
        DLockAdapterInfo user = chosenUser(3, "Nanny");

        DoorlockSetNicknameActivity page = Robolectric.buildActivity(DoorlockSetNicknameActivity.class,
                LockFixture.open(DoorlockSetNicknameActivity.class).putExtra("doorlock_cur_user_id", 3)
                        .putExtra("dlock_cur_nickname", "Nanny")).setup().get();
        ((CustomUserEditText) page.findViewById(R.id.et_dev_name)).setTextMsg("Grandma");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        String gone = page.getString(R.string.doorlock_set_nickname_fail_404);
        // Same polling as idleUntilFinishing, but it waits for the refusal toast, since the page
        // stays open.
        long end = System.currentTimeMillis() + 15000;
        while (!gone.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }

        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        // A refused save leaves the page open and the chosen user's nickname unchanged.
        assertFalse(page.isFinishing());
        assertEquals("Nanny", user.base.nickname);
    }

    /** A member who joined the signed-in head's family on its invitation; the head stays signed in. */
    private User memberOfTheHeadsFamily(String memberPhone, String headPhone) throws Exception {
        // Both accounts are signed up first. The member then joins the created home.
        User member = CloudSession.signUp(cloud, memberPhone, "pw");
        User head = CloudSession.signUp(cloud, headPhone, "pw");
        int home = CloudSession.createHome("Home");
        CloudSession.joinByInvitation(member, home);
        // Makes the head the session user again for the rest of the test. The head is saved as the
        // local user with the family id and head role, so the bind pages list that family's
        // members.
        CloudSession.use(head);
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        return member;
    }

    @Test
    public void familyMemberChosenIsBoundToTheLockUserInTheCloud() throws Exception {
        User member = memberOfTheHeadsFamily("13800000194", "13800000195");
        LockFixture.lockOnline(null);
        // The lock's admin (user 1) is bound to the head; user 3 is bound to nobody yet.
        Reply<String> admin = new Reply<>();
        // The admin is bound to the signed-in head, so the cloud holds two lock users once user 3
        // is bound.
        DoorlockManager.getInstance().updateUserAuthTimes("test", LockFixture.LOCK_ID, 1,
                UserDbManager.getCurrentUser().user_id, admin);
        assertEquals(200, admin.await().code);
        chosenUser(3, null);

        // DoorLockPrivilegeEditPresenter (v1) opens it through AppNavigator.openDoorlockUserBind.
        DoorlockUserBindActivity page = Robolectric.buildActivity(DoorlockUserBindActivity.class,
                LockFixture.open(DoorlockUserBindActivity.class)).setup().get();
        // The member list fills asynchronously, so the test polls until it has at least one row.
        ListView members = page.findViewById(R.id.swipe_target);
        long end = System.currentTimeMillis() + 15000;
        while (members.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Row 0 is the family member. On this page the tap alone binds and closes.
        members.performItemClick(null, 0, 0);
        idleUntilFinishing(page);

        // The page writes the chosen member's id into the shared lock user's binding.
        assertEquals(member.user_id, DoorlockManager.getInstance().getInfo().bind.bind_id);
        Reply<ArrayList<DlockUserInfo>> users = new Reply<>();
        DoorlockManager.getInstance().getLockUserList("test", LockFixture.LOCK_ID, users);
        // Entry 0 is the admin, so user 3 is entry 1.
        assertEquals(3, users.await().data.get(1).user_id);
        assertEquals(member.user_id, users.data.get(1).bind_user_id);
    }

    @Test
    public void familyMemberChosenIsBoundToTheLockPrivilegeInTheCloud() throws Exception {
        User member = memberOfTheHeadsFamily("13800000189", "13800000190");
        LockFixture.lockOnline(null);
        // Privilege 5 of the lock as the cloud holds it, bound to nobody yet.
        LockPrivilegeRequest req = new LockPrivilegeRequest();
        req.device_id = LockFixture.LOCK_ID;
        LockPrivilegeItem privilege = new LockPrivilegeItem();
        privilege.lock_privil_id = 5;
        req.privileges = new ArrayList<>(Arrays.asList(privilege));
        Reply<String> saved = new Reply<>();
        DoorlockManager.getInstance().getPrivilegeAvatar("test", req, saved);
        assertEquals(200, saved.await().code);
        DLockAdapterInfo user = chosenUser(5, null);

        // DLockPrivilegeEditPresenter (v4) opens it through AppNavigator.openDoorlockPrivilegeBind.
        DoorlockPrivilegeBindActivity page = Robolectric.buildActivity(DoorlockPrivilegeBindActivity.class,
                LockFixture.open(DoorlockPrivilegeBindActivity.class).putExtra("doorlock_cur_user_id", 0)
                        .putExtra("dlock_cur_privil_id", 5)).setup().get();
        ListView members = page.findViewById(R.id.swipe_target);
        long end = System.currentTimeMillis() + 15000;
        while (members.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Exactly one candidate row is listed, and the test relies on it being the member.
        assertEquals(1, members.getAdapter().getCount());
        members.performItemClick(null, 0, 0);
        // Unlike the user bind page, this page binds only when the choice is confirmed with the
        // title bar's right button.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(member.user_id, user.bind.bind_id);
        Reply<ArrayList<BluetoothDlockPriInfo>> privileges = new Reply<>();
        DoorlockManager.getInstance().getPrivilegeUsers("test", LockFixture.LOCK_ID, privileges);
        // binding_user_info.id is a Long, so the member's id is boxed for the equality check.
        assertEquals(Long.valueOf(member.user_id), privileges.await().data.get(0).binding_user_info.id);
    }

    @Test
    public void phoneOfACancelledInviteIsInvitedAgainAndItsPrivilegeOpens() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000191", "pw");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(CloudSession.createHome("Home"));
        FamilyStorage.setRole("family_head");
        // The lock is put online with a password set before the add page opens.
        LockFixture.lockOnline(null).setPassword("123456");
        // DoorUserListFragment.openAddPage: the lock's privilege 5 held an invite to this phone, cancelled since.
        HashMap<String, String> temps = new HashMap<>();
        // temp_map gives each phone's invite state. Here the phone's invite was cancelled.
        temps.put("13800000192", "cancel");
        HashMap<String, Integer> lockIds = new HashMap<>();
        // lock_id_map gives the privilege that held that phone's invite.
        lockIds.put("13800000192", 5);
        DoorlockAddActivity page = Robolectric.buildActivity(DoorlockAddActivity.class,
                LockFixture.open(DoorlockAddActivity.class).putExtra("temp_map", temps)
                        .putExtra("lock_id_map", lockIds)).setup().get();
        ((CustomUserEditText) page.findViewById(R.id.et_dlock_add_nname)).setTextMsg("Guest");
        ((CustomUserEditText) page.findViewById(R.id.et_dlock_add_phone)).setTextMsg("13800000192");
        // Submitting a phone found in the cancelled invites brings up a hint dialog instead of
        // adding directly.
        page.findViewById(R.id.btn_ok).performClick();
        long end = System.currentTimeMillis() + 15000;
        CustomDialog hint = null;
        // Polls until a CustomDialog is showing. If several are showing, the last one in the shown
        // list is kept.
        while (hint == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                hint = dialog instanceof CustomDialog && dialog.isShowing() ? (CustomDialog) dialog : hint;
            }
        }
        // "Invite again" of the repeat-cancel hint.
        hint.findViewById(R.id.dialog_right_button_text).performClick();
        // After inviting again, the page starts the privilege editor once the cloud has answered.
        // The test polls, in 100 ms steps, for that started activity.
        Intent edit = null;
        end = System.currentTimeMillis() + 15000;
        while (edit == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            edit = shadowOf(page).getNextStartedActivity();
        }

        assertEquals(DoorlockPrivilegeEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's user is the privilege from lock_id_map, carrying the invited phone as its
        // temporary phone.
        DLockAdapterInfo info = DoorlockManager.getInstance().getInfo();
        assertEquals(5, info.base.lock_id);
        assertEquals("13800000192", info.temp.temp_phone);
        Reply<ArrayList<BluetoothDlockPriInfo>> privileges = new Reply<>();
        DoorlockManager.getInstance().getPrivilegeUsers("test", LockFixture.LOCK_ID, privileges);
        // The cloud's privilege takes the nickname entered on the add page.
        assertEquals("Guest", privileges.await().data.get(0).lock_privil_info.nick_name);
    }

    @Test
    public void renamedPrivilegeIsSavedToTheCloud() throws Exception {
        // Signs a head in at home with the lock online, with the given status JSON.
        LockFixture.atHomeWithLock(cloud, "13800000193", "{\"mode\":1,\"freeze\":0}");
        DLockAdapterInfo user = chosenUser(5, "Nanny");
        // Gives the privilege one password so the editor has an unlock method to send.
        user.unlockMethod.pwdList = new ArrayList<>(Arrays.asList(2));

        // UserListPresenterImpl.startEditActivity.
        DoorlockPrivilegeEditActivity page = Robolectric.buildActivity(DoorlockPrivilegeEditActivity.class,
                LockFixture.open(DoorlockPrivilegeEditActivity.class)).setup().get();
        LockFixture.idle();
        // The name row opens the nickname page for a result.
        page.findViewById(R.id.siv_priviledit_name).performClick();
        Intent nickname = shadowOf(page).getNextStartedActivity();
        assertEquals(DoorlockSetNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        // Hands the page the nickname page's answer, as the system would when that page closes.
        shadowOf(page).receiveResult(nickname, Activity.RESULT_OK,
                new Intent().putExtra("dlock_cur_nickname", "Grandma"));
        // Saves with the title bar's right button.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        // The name goes to the cloud, then the privilege to the lock, whose answer closes the page.
        idleUntilFinishing(page);

        Reply<ArrayList<BluetoothDlockPriInfo>> privileges = new Reply<>();
        DoorlockManager.getInstance().getPrivilegeUsers("test", LockFixture.LOCK_ID, privileges);
        // The first privilege the cloud returns is privilege 5, now carrying the new name.
        assertEquals(5, privileges.await().data.get(0).lock_privil_info.privil_id);
        assertEquals("Grandma", privileges.data.get(0).lock_privil_info.nick_name);
    }

    @Test
    public void usersCellOfTheLockSettingsListsTheLocksUsers() throws Exception {
        // The lock starts with its admin (user 1), bound to the head as DoorlockUserBindActivity does.
        LockFixture.atHomeWithLock(cloud, "13800000197", "{\"mode\":1,\"freeze\":0,\"users\":[{\"user_id\":1,\"pwd_count\":1}]}");
        // Binds the admin to the signed-in account. The users list shows this binding on the
        // admin's row.
        Reply<String> bound = new Reply<>();
        DoorlockManager.getInstance().updateUserAuthTimes("test", LockFixture.LOCK_ID, 1,
                AppServices.getUserManager().getUserId(), bound);
        assertEquals(200, bound.await().code);
        // A card user added from the app, whom the lock gives user 2.
        DoorlockManager.getInstance().setInfo(new DLockAdapterInfo());
        ActivityController<DoorlockSetMcCardActivity> card = Robolectric.buildActivity(DoorlockSetMcCardActivity.class,
                LockFixture.open(DoorlockSetMcCardActivity.class)).setup();
        // Waits until the lock's reply gives the new user an id, written into the shared user
        // object.
        assertTrue(CloudSession.idleUntil(() -> DoorlockManager.getInstance().getInfo().base.lock_id == 2));
        // Runs the card page through its whole lifecycle so it is closed before the lock's pages
        // open.
        card.pause().stop().destroy();

        // From the lock's page: its settings, whose first cell is the users'.
        ActivityController<DeviceDetailActivity> page = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), LockFixture.LOCK_ID,
                        AppServices.getFamilyDeviceService().getZoneByName(LockFixture.LOCK_ID).groupId)).setup();
        // The title bar's right icon on the lock's page opens its settings grid.
        page.get().findViewById(R.id.iv_titlebar_right).performClick();
        ActivityController<DoorlockSettingGridActivity> grid = Robolectric.buildActivity(DoorlockSettingGridActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup();
        LockFixture.idle();
        ((RecyclerView) grid.get().findViewById(R.id.setting_itemt_list)).findViewHolderForAdapterPosition(0).itemView.performClick();

        // The users cell starts the info page. It is built from that started intent, as the system
        // would build it.
        ActivityController<DoorlockInfoActivity> users = Robolectric.buildActivity(DoorlockInfoActivity.class,
                shadowOf(grid.get()).getNextStartedActivity()).setup();
        TextView count = users.get().findViewById(R.id.tv_userlist_number);
        // Polls until the count text shows both users.
        assertTrue(CloudSession.idleUntil(() -> "2/100".contentEquals(count.getText())));
        // Its rows as the list makes them: the admin (001, the head bound to it), then the card user.
        ListView list = users.get().findViewById(R.id.swipe_target);
        // getView with no recycled view builds each row directly from the adapter, without laying
        // the list out.
        View admin = list.getAdapter().getView(0, null, list);
        View added = list.getAdapter().getView(1, null, list);
        assertTrue(Rows.find(admin, "001") != null && Rows.find(admin, "13800000197") != null);
        // The added user's row shows its number with its term and the card as its unlock method.
        assertTrue(Rows.find(added, "002(Permanent)") != null && Rows.find(added, "Card") != null);
        // Closes the three screens in the reverse order of opening.
        users.destroy();
        grid.destroy();
        page.destroy();
    }

    @Test
    public void fingerprintAndCardAddedOnAUsersPageAreListedWhenTheListIsPulled() throws Exception {
        // The lock starts with two users, each holding one password.
        LockFixture.atHomeWithLock(cloud, "13800000196", "{\"mode\":1,\"freeze\":0,\"users\":[{\"user_id\":1,\"pwd_count\":1},{\"user_id\":2,\"pwd_count\":1}]}");
        // The lock's user list, as its settings' users cell opens it; user 002's page.
        ActivityController<DoorlockInfoActivity> users = Robolectric.buildActivity(DoorlockInfoActivity.class,
                LockFixture.open(DoorlockInfoActivity.class).putExtra("type", 0)).setup();
        // The list is the info page's own list of lock users.
        ListView list = users.get().findViewById(R.id.swipe_target);
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter().getCount() > 2)); // its two users and the hint
        // Row 1 is user 002. Tapping it starts that user's editor.
        list.getAdapter().getView(1, null, list).performClick();
        DoorlockUserEditActivity page = Robolectric.buildActivity(DoorlockUserEditActivity.class,
                shadowOf(users.get()).getNextStartedActivity()).setup().get();

        // Fingerprint 1's row, then the card's: each opens its page, which tells when the lock took it.
        for (int row : new int[] {R.id.siv_openmethod_fp1, R.id.siv_openmethod_card}) {
            page.findViewById(row).performClick();
            Intent method = shadowOf(page).getNextStartedActivity();
            // The method page's class is taken from the started intent and built under that name,
            // so the same loop serves the fingerprint page and the card page.
            Activity adding = Robolectric.buildActivity(Class.forName(method.getComponent().getClassName())
                    .asSubclass(Activity.class), method).setup().get();
            // Both method pages show their status in this view.
            TextView hint = adding.findViewById(R.id.tv_setcard_hint);
            String done = adding.getString(row == R.id.siv_openmethod_fp1 ? R.string.dlock_fp_status_succeed : R.string.dlock_card_status_succeed);
            // Waits for the lock's answer to turn the hint into the success text of that method.
            assertTrue(CloudSession.idleUntil(() -> done.contentEquals(hint.getText())));
            // Leaving the page sets its result, which is then handed to the user's page as the
            // system would.
            adding.onBackPressed();
            shadowOf(page).receiveResult(method, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        }

        // The user pulls the list until it is read anew (it keeps what it has for 3 s): 002 opens with all three.
        Object shown = list.getAdapter().getItem(1);
        // A new item object at row 1 means the list was read again rather than kept. The pull is
        // repeated on each poll until that happens.
        assertTrue(CloudSession.idleUntil(() -> {
            Rows.pullDown(users.get(), list);
            return list.getAdapter().getItem(1) != shown;
        }));
        // User 002's row now lists all three of its unlock methods.
        assertTrue(Rows.find(list.getAdapter().getView(1, null, list), "Password/Fingerprint/Card") != null);
        users.destroy();
    }

    @Test
    public void userEditorOfALockWhoseFirmwareBuildPassedNinetyNineOffersBackLocking() {
        // lockOnline returns the lock, so the test can set its firmware string directly.
        DoorLock lock = LockFixture.lockOnline("{\"mode\":1,\"freeze\":0}");
        FamilyStorage.setRole("family_head");
        // The lock's firmware, as the cloud's device list gives it: build 100, past the 76 back
        // locking needs on product 2004.
        lock.firmwareVerion = "1.00.100.0105.3.01.60.0611";
        // A lock user must be chosen before the editor opens, because the editor reads it from
        // DoorlockManager.
        chosenUser(3, "Nanny");

        // from_type false is passed as the lock users list passes it when it opens the editor.
        DoorlockUserEditActivity page = Robolectric.buildActivity(DoorlockUserEditActivity.class,
                LockFixture.open(DoorlockUserEditActivity.class).putExtra("from_type", false)).setup().get();
        LockFixture.idle();

        // The back locking row is shown for this firmware.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_useredit_backlocking).getVisibility());
    }

    @Test
    public void lockUserSavedFromTheUserEditorIsSentToTheLock() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000194", "{\"mode\":1,\"freeze\":0}");
        DLockAdapterInfo user = chosenUser(3, "Nanny");
        // Gives user 3 a password, so saving has an unlock method to send to the lock.
        user.unlockMethod.pwdList = new ArrayList<>(Arrays.asList(3));

        // DoorLockUserListPresenterImpl opens the user through AppNavigator.openDoorlockUserEdit.
        DoorlockUserEditActivity page = Robolectric.buildActivity(DoorlockUserEditActivity.class,
                LockFixture.open(DoorlockUserEditActivity.class).putExtra("from_type", false)).setup().get();
        LockFixture.idle();
        // The title bar's right button saves the user.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        // The lock's answer closes the page.
        idleUntilFinishing(page);

        // Among the messages the device rule received for the lock, one must carry user 3,
        // password 123456 and a count of 0, all in the same message.
        assertTrue(devices.received(LockFixture.LOCK_ID).stream().anyMatch(sent ->
                sent.contains("\"user_id\":3") && sent.contains("\"pwd\":\"123456\"") && sent.contains("\"count\":0")));
    }
}
