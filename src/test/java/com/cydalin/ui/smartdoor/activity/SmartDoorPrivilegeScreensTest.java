package com.cydalin.ui.smartDoor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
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
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The privilege screens of a smart door, opened as DoorUserListFragment opens them: the chosen
 * lock user is kept in DoorLockManager (setAdapterInfo) and the page gets the door's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SmartDoorPrivilegeScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private DLockAdapterInfo user;

    @Before
    public void doorOfTheHead() {
        FamilyStorage.setRole("family_head");
        // The device SmartDoorModule resolves for the door of the family's device list.
        DeviceBase door = new SmartDoorDevice("door-3", 5800, CategoryType.SmartDoor);
        door.addChannel(new RemoteAdapter(door));
        DeviceCenter.getInstance().addDevice(door);
        // The lock user 5 the list showed, with one password.
        user = new DLockAdapterInfo();
        user.base.lock_id = 5;
        user.base.nickname = "Nanny";
        user.unlockMethod.pwdList = new ArrayList<>(Arrays.asList(1));
        DoorLockManager.getInstance().setAdapterInfo(user);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        DoorLockManager.getInstance().setAdapterInfo(null);
        DeviceCenter.getInstance().removeDevice("door-3");
        UserDbManager.clearAll();
        FamilyStorage.setRole(null);
    }

    private static Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("deviceId", "door-3");
    }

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
        page.findViewById(R.id.tv_titlebar_right).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Grandma", shadowOf(page).getResultIntent().getStringExtra("dlock_cur_nickname"));
    }

    @Test
    public void headerPageShowsTheBoundHeadAndTheLockUsersPasswords() {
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
        assertEquals("Ann(13800000181)", ((SettingItemView) page.findViewById(R.id.siv_headeredit_bind))
                .getContentTextView().getText().toString());
        RecyclerView methods = page.findViewById(R.id.rv_smlock_open_list);
        assertEquals(1, methods.getAdapter().getItemCount());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void newNicknameOfTheLockUserIsSavedToTheCloud() throws Exception {
        CloudSession.signUp(cloud, "13800000182", "pw");
        SmDoorPrivilegeEditActivity page = Robolectric.buildActivity(SmDoorPrivilegeEditActivity.class,
                open(SmDoorPrivilegeEditActivity.class)).setup().get();

        page.findViewById(R.id.siv_priviledit_name).performClick();
        Intent nickname = shadowOf(page).getNextStartedActivity();
        assertEquals(SmartDoorSetNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        shadowOf(page).receiveResult(nickname, Activity.RESULT_OK,
                new Intent().putExtra("dlock_cur_nickname", "Grandma"));
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("doorlock_from_type", -1));
        Reply<ArrayList<DLockAdapterInfo>> users = new Reply<>();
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
        CloudSession.use(head);
        FamilyStorage.setFamilyId(home);
        // Lock user 5 of the door as the cloud holds it, bound to nobody yet.
        LockUserTempReq req = new LockUserTempReq();
        req.device_id = "door-3";
        LockUserTemp privilege = new LockUserTemp();
        privilege.lock_privil_id = 5;
        req.privileges = new ArrayList<>(Arrays.asList(privilege));
        Reply<String> saved = new Reply<>();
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
        while (members.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(1, members.getAdapter().getCount());
        members.performItemClick(null, 0, 0);
        page.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(member.user_id, user.bind.bind_id);
        Reply<ArrayList<DLockAdapterInfo>> users = new Reply<>();
        DoorLockManager.getInstance().fetchDoorLockList("test", "door-3", users);
        assertEquals(200, users.await().code);
        assertEquals(member.user_id, users.data.get(0).temp.temp_id);
    }
}
