/*
 * Robolectric tests of a smart door's privilege pages and of its detail page, run against a cloud
 * rule and a device rule built on that cloud. Each test starts with the family_head role, door-3
 * registered with a remote channel, and lock user 5 set in DoorLockManager. Pages get the door id
 * through open(). Cloud writes are checked by reading the lock-user list back through
 * DoorLockManager into a Reply. Pages that save and finish asynchronously are awaited by
 * idleUntilFinishing, with a time bound. Controllers opened in a test go into opened, so tearDown
 * signs them out before it removes both doors, the lock user, the local users and the role.
 */
package com.cydalin.ui.smartDoor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The privilege screens of a smart door, opened as DoorUserListFragment opens them: the chosen
 * lock user is kept in DoorLockManager (setAdapterInfo) and the page gets the door's id; and the
 * door's own page, unlocked from its slider against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SmartDoorPrivilegeScreensTest {

    /**
     * Not annotated as a rule itself: it is passed to DeviceStubRule, the class's one rule, and
     * the tests also use it directly to sign up, seed and read back.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    /**
     * Controllers a test opens for a signed-in session; tearDown signs them out only when this
     * list is not empty.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The lock user handed to DoorLockManager in setUp. The header test changes its fields after
     * that call, and the bind test reads its bind_id after the page has saved.
     */
    private DLockAdapterInfo user;

    @Before
    public void doorOfTheHead() {
        // The role is set before any page opens; tearDown resets it to null.
        FamilyStorage.setRole("family_head");
        // The device SmartDoorModule resolves for the door of the family's device list.
        DeviceBase door = new SmartDoorDevice("door-3", 5800, CategoryType.SmartDoor);
        door.addChannel(new RemoteAdapter(door));
        DeviceCenter.getInstance().addDevice(door);
        // The lock user 5 the list showed, with one password.
        user = new DLockAdapterInfo();
        // Lock id 5 is the user the cloud privilege and the read-back checks refer to, and the
        // single password entry is the one unlock method the header page lists.
        user.base.lock_id = 5;
        user.base.nickname = "Nanny";
        user.unlockMethod.pwdList = new ArrayList<>(Arrays.asList(1));
        DoorLockManager.getInstance().setAdapterInfo(user);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only tests that added controllers signed in through a home, so only then are the
        // sessions signed out and the family device service cleared.
        if (!opened.isEmpty()) {
            CloudSession.signOut(opened);
            AppServices.getFamilyDeviceService().clear();
        }
        // door-4 is registered only by the unlock test, but it is removed after every test,
        // together with the door-3 from setUp.
        DeviceCenter.getInstance().removeDevice("door-4");
        DoorLockManager.getInstance().setAdapterInfo(null);
        DeviceCenter.getInstance().removeDevice("door-3");
        UserDbManager.clearAll();
        FamilyStorage.setRole(null);
    }

    /**
     * Every page here is opened for door-3 through the deviceId extra; callers add their own
     * extras to the returned intent.
     */
    private static Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("deviceId", "door-3");
    }

    /**
     * Advances the main looper 50 ms of virtual time per pass and sleeps 10 ms of real time, so
     * replies from other threads can post their callbacks. It gives up after 15 s of wall-clock
     * time, and the final assert then fails if the page is still not finishing.
     */
    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nicknameTypedIsHandedBackToThePrivilegeEditor() {
        // SmDoorPrivilegeEditActivity.openNicknameEdit: no lock user id, the current nickname.
        SmartDoorSetNicknameActivity page = Robolectric.buildActivity(SmartDoorSetNicknameActivity.class,
                open(SmartDoorSetNicknameActivity.class).putExtra("doorlock_cur_user_id", -1)
                        .putExtra("dlock_cur_nickname", "Nanny")).setup().get();
        ((CustomUserEditText) page.findViewById(R.id.et_dev_name)).setTextMsg(" Grandma ");
        // The title bar's right button saves the name and finishes the page.
        page.findViewById(R.id.tv_titlebar_right).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The name was typed with a space on each side and comes back trimmed.
        assertEquals("Grandma", shadowOf(page).getResultIntent().getStringExtra("dlock_cur_nickname"));
    }

    @Test
    public void headerPageShowsTheBoundHeadAndTheLockUsersPasswords() {
        // The head flag and the bound member are set on the kept lock user before the page opens,
        // so the page reads them from DoorLockManager.
        user.base.isHead = true;
        user.bind.bind_id = 7;
        user.bind.bind_name = "Ann";
        user.bind.bind_phone = "13800000181";
        // The door's last reported status, as the device list load leaves it.
        DeviceCenter.getInstance().getDeviceRequest("door-3", "{\"freeze\":0}");

        SmartDoorHeaderActivity page = Robolectric.buildActivity(SmartDoorHeaderActivity.class,
                open(SmartDoorHeaderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", ((SettingItemView) page.findViewById(R.id.siv_headeredit_name))
                .getContentTextView().getText().toString());
        // The bind item shows the name followed by the phone number in parentheses.
        assertEquals("Ann(13800000181)", ((SettingItemView) page.findViewById(R.id.siv_headeredit_bind))
                .getContentTextView().getText().toString());
        RecyclerView methods = page.findViewById(R.id.rv_smlock_open_list);
        // One row, from the lock user's single password entry.
        assertEquals(1, methods.getAdapter().getItemCount());
        // Opening the page alone starts no other activity.
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void newNicknameOfTheLockUserIsSavedToTheCloud() throws Exception {
        // Signs up an account, which the save runs under.
        CloudSession.signUp(cloud, "13800000182", "pw");
        SmDoorPrivilegeEditActivity page = Robolectric.buildActivity(SmDoorPrivilegeEditActivity.class,
                open(SmDoorPrivilegeEditActivity.class)).setup().get();

        page.findViewById(R.id.siv_priviledit_name).performClick();
        Intent nickname = shadowOf(page).getNextStartedActivity();
        assertEquals(SmartDoorSetNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        // Answers the nickname page's start as if it had finished with RESULT_OK and the new name.
        shadowOf(page).receiveResult(nickname, Activity.RESULT_OK,
                new Intent().putExtra("dlock_cur_nickname", "Grandma"));
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page reports doorlock_from_type 2 to its caller.
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("doorlock_from_type", -1));
        Reply<ArrayList<DLockAdapterInfo>> users = new Reply<>();
        // Reads the list back from the cloud; its first entry must be lock user 5 with the new
        // nickname.
        DoorLockManager.getInstance().fetchDoorLockList("test", "door-3", users);
        assertEquals(200, users.await().code);
        assertEquals(5, users.data.get(0).base.lock_id);
        assertEquals("Grandma", users.data.get(0).base.nickname);
    }

    @Test
    public void familyMemberChosenIsBoundToTheLockUserInTheCloud() throws Exception {
        User member = CloudSession.signUp(cloud, "13800000185", "pw");
        User head = CloudSession.signUp(cloud, "13800000186", "pw");
        int home = CloudSession.createHome("Home");
        CloudSession.joinByInvitation(member, home);
        // The head becomes the session user, and the new home becomes the current family, before
        // the bind page lists members.
        CloudSession.use(head);
        FamilyStorage.setFamilyId(home);
        // Lock user 5 of the door as the cloud holds it, bound to nobody yet.
        LockUserTempReq req = new LockUserTempReq();
        req.device_id = "door-3";
        LockUserTemp privilege = new LockUserTemp();
        privilege.lock_privil_id = 5;
        req.privileges = new ArrayList<>(Arrays.asList(privilege));
        Reply<String> saved = new Reply<>();
        // Saves lock privilege 5 of door-3 in the cloud; a 200 code is required before the page is
        // opened.
        DoorLockManager.getInstance().fetchLockAvatar("test", req, saved);
        assertEquals(200, saved.await().code);

        // SmDoorPrivilegeEditActivity.openBindEdit.
        ActivityController<SmDoorPrivilegeBindActivity> controller = Robolectric.buildActivity(
                SmDoorPrivilegeBindActivity.class, open(SmDoorPrivilegeBindActivity.class)
                        .putExtra("doorlock_cur_user_id", 0).putExtra("dlock_cur_privil_id", 5)).setup();
        controller.windowFocusChanged(true);
        SmDoorPrivilegeBindActivity page = controller.get();
        ListView members = page.findViewById(R.id.swipe_target);
        long end = System.currentTimeMillis() + 15000;
        // Waits for the member list to fill, with the same 50 ms looper, 10 ms sleep and 15 s
        // bound as idleUntilFinishing.
        while (members.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Exactly one member must be offered; position 0 is then chosen with no row view.
        assertEquals(1, members.getAdapter().getCount());
        members.performItemClick(null, 0, 0);
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The chosen member's id ends up both in the kept lock user's bind_id and in the temp_id
        // the cloud returns for the lock user.
        assertEquals(member.user_id, user.bind.bind_id);
        Reply<ArrayList<DLockAdapterInfo>> users = new Reply<>();
        DoorLockManager.getInstance().fetchDoorLockList("test", "door-3", users);
        assertEquals(200, users.await().code);
        assertEquals(member.user_id, users.data.get(0).temp.temp_id);
    }

    @Test
    public void privilegeListTheCloudRefusesGivesTheCallerItsCode() throws Exception {
        // No one is signed in: the cloud refuses the list (401, no body), as the bind page loads it.
        Reply<ArrayList<DLockAdapterInfo>> users = new Reply<>();
        DoorLockManager.getInstance().fetchDoorLockList("test", "door-3", users);

        // The Reply still completes, carrying the 401 code and no data.
        assertEquals(401, users.await().code);
        assertNull(users.data);
    }

    @Test
    public void unlockSliderDraggedAlongAsksThePasswordAndUnlocksTheDoor() throws Exception {
        // The cloud holds door-4 before the session starts, so the home's device list includes it.
        cloud.seed("{\"devices\":[{\"id\":\"door-4\",\"product_id\":5800,\"category_id\":580,\"coap_ver\":4,"
                + "\"name\":\"Front door\",\"state\":{\"ls\":0,\"fs\":0,\"sgn\":3}}]}");
        // Signs in for door-4 and keeps the controller, so tearDown signs it out and clears the
        // family device service.
        opened.add(CloudSession.atHomeWith(cloud, "13800000187", "door-4"));
        // The head lets the account unlock the door from afar, as the member privilege page saves it.
        PrivilegeUpdateReq remoteUnlock = new PrivilegeUpdateReq();
        remoteUnlock.device_id = "door-4";
        remoteUnlock.privilege_id = "remote_unlock";
        remoteUnlock.value = 1;
        Reply<Boolean> granted = new Reply<>();
        // Grants remote_unlock with value 1 to the signed-in user in the current family; a 200
        // code is required before the slider is used.
        AppServices.getDeviceService().setMemberPrivileges(FamilyStorage.getFamilyId(),
                AppServices.getUserManager().getUserId(), new ArrayList<>(Arrays.asList(remoteUnlock)), granted);
        assertEquals(200, granted.await().code);

        // The door's page as the device tab opens it.
        int room = AppServices.getFamilyDeviceService().getZoneByName("door-4").groupId;
        ActivityController<DeviceDetailActivity> controller = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), "door-4", room)).setup();
        opened.add(controller);
        DeviceDetailActivity page = controller.get();
        View knob = page.findViewById(R.id.iv_unlocking_slide_controller);
        // The slider knob appears only after the page has loaded the door, so the test waits until
        // it is shown.
        assertTrue(CloudSession.idleUntil(knob::isShown));
        LockFixture.slideToUnlock(page, knob);

        // The password is typed on the dialog's keyboard.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("SmartDoorInputPwdDialog");
        LockFixture.type123456(dialog);

        // The door opens: the page tells so, with the unlocked state and the open door.
        assertTrue(CloudSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ((CustomDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString()
                        .equals(RuntimeEnvironment.getApplication().getString(R.string.sm_door_open_hint))));
        // The device rule records the commands door-4 received; one of them must start with the
        // unlock path and its trailing space.
        assertTrue(devices.received("door-4").stream().anyMatch(c -> c.startsWith("v4/dev/ops/ulk ")));
        TextView state = page.findViewById(R.id.tv_smartdoor_detail_state);
        assertTrue(state.isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sm_slide_end), state.getText().toString());
        // The icon turns from the locked to the open door (the door's own report of its new
        // state, when it follows, draws the open door at once).
        int icon = shadowOf(((ImageView) page.findViewById(R.id.iv_smartdoor_detail_icon)).getDrawable()).getCreatedFromResId();
        // Either drawable counts, because the open door may be drawn through the transition or
        // straight from the door's own report.
        assertTrue(icon == R.drawable.transition_smartdoor_on || icon == R.drawable.device_control_door_on);
    }
}
