package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.device.view.CustomGridPasswordView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class DoorlockScreensTest {

    /** The lock of the device list; it keeps the last command it is given and answers with 200. */
    static class RecordingLock extends DoorLockDevice {
        Commond last;
        /** When set, each command is answered at once with it as payload. */
        String answer;

        RecordingLock() {
            super("lock-9");
        }

        @Override
        public void sendCommond(Commond commond) {
            last = commond;
            if (answer != null) {
                commond.getCmdListener().onReply(commond,
                        new Reply(200, 1, id, answer.getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    @After
    public void tearDown() {
        DeviceCenter.getInstance().removeDevice("lock-9");
    }

    /** As the family's device list builds a cloud device, with its remote channel online. */
    private static RecordingLock verifiedLockOnline() {
        RecordingLock lock = new RecordingLock();
        lock.addChannel(new RemoteChannel(lock));
        lock.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        lock.setPassword("123456");
        DeviceCenter.getInstance().addDevice(lock);
        return lock;
    }

    @Test
    public void newUserPasswordEnteredTwiceIsAddedToTheLock() {
        RecordingLock lock = verifiedLockOnline();

        // DoorlockNavigator.startSetPassword for a new user (id -1).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DoorlockSetPwdActivity.class)
                .putExtra("deviceId", "lock-9").putExtra("doorlock_cur_user_id", -1)
                .putExtra("doorlock_from_type", 0);
        DoorlockSetPwdActivity activity = Robolectric.buildActivity(DoorlockSetPwdActivity.class, start).setup().get();
        CustomGridPasswordView digits = (CustomGridPasswordView)
                ((ViewGroup) activity.findViewById(R.id.pwd_setpwd_input)).getChildAt(0);
        for (int round = 0; round < 2; round++) {
            for (char c : "246810".toCharArray()) {
                digits.setPasswordAppend(String.valueOf(c));
            }
            activity.findViewById(R.id.tv_titlebar_right).performClick();
        }

        assertNotNull(lock.last);
        assertEquals("ctrl/add_user", lock.last.getUri());
        assertEquals("{\"pwd\":\"123456\",\"user_pwd\":\"246810\"}", lock.last.getPayloadString());
    }

    @Test
    public void userMadeSingleUseIsSavedOnTheLock() {
        RecordingLock lock = verifiedLockOnline();
        DlockUserInfo user = new DlockUserInfo();
        user.user_id = 3;
        user.status = DlockUserInfo.LOCK_STATUS_VAIL;
        user.start_time = -1;
        user.end_time = -1;

        // DoorlockNavigator.openUserDetail from the user list.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DoorlockUserEditActivity.class)
                .putExtra("deviceId", "lock-9").putExtra("doorlock_cur_user_info", user)
                .putExtra("doorlock_from_type", 1);
        DoorlockUserEditActivity activity = Robolectric.buildActivity(DoorlockUserEditActivity.class, start).setup().get();
        activity.findViewById(R.id.doorlock_count_switch).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals("ctrl/modify_user", lock.last.getUri());
        assertEquals("{\"pwd\":\"123456\",\"user_id\":3,\"start_time\":-1,\"end_time\":-1,\"count\":1}",
                lock.last.getPayloadString());
    }

    @Test
    public void alwaysOpenSwitchTurnsTheModeOnOnTheLock() {
        RecordingLock lock = verifiedLockOnline();
        lock.answer = "{\"lock_state\":0,\"always_open\":0,\"freeze\":0}";
        FamilyStorage.setFamilyId(3);

        DoorlockSafeSettingsActivity activity = Robolectric.buildActivity(DoorlockSafeSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoorlockSafeSettingsActivity.class)
                        .putExtra("deviceId", "lock-9")).setup().get();
        // The always-open switch the page binds.
        activity.findViewById(2131362090).performClick();

        assertEquals("ctrl/enable_always_open", lock.last.getUri());
        assertTrue(lock.last.getPayloadString().contains("\"pwd\":\"123456\""));
    }

    /** Types a password into the keyboard page of a DoorlockInputPwdView. */
    private static void type(android.app.Activity page, int inputId, String digits) {
        CustomGridPasswordView grid = (CustomGridPasswordView) ((ViewGroup) page.findViewById(inputId)).getChildAt(0);
        for (char c : digits.toCharArray()) {
            grid.setPasswordAppend(String.valueOf(c));
        }
    }

    @Test
    public void threatPasswordConfirmedTwiceIsEnabledOnTheLock() {
        RecordingLock lock = verifiedLockOnline();
        lock.answer = "{}";

        // DoorlockSafeSettingsActivity.openThreadPwdPage.
        DoorlockThreadPwdActivity page = Robolectric.buildActivity(DoorlockThreadPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoorlockThreadPwdActivity.class)
                        .putExtra("deviceId", "lock-9")).setup().get();
        for (int round = 0; round < 2; round++) {
            type(page, R.id.pwd_thread_input, "135790");
            page.findViewById(R.id.tv_titlebar_right).performClick();
        }

        assertEquals("ctrl/enable_threat_pwd", lock.last.getUri());
        assertEquals("{\"pwd\":\"123456\",\"threat_pwd\":\"135790\"}", lock.last.getPayloadString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void adminPasswordCheckedByTheLockGoesBackToTheCaller() {
        RecordingLock lock = verifiedLockOnline();
        lock.setPassword((String) null);
        lock.answer = "{}";

        // DoorlockUserListActivity.startValidateActivity before a user is deleted.
        DoorlockUserValidateActivity page = Robolectric.buildActivity(DoorlockUserValidateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoorlockUserValidateActivity.class)
                        .putExtra("deviceId", "lock-9").putExtra("doorlock_from_type", 3)).setup().get();
        type(page, R.id.input_pwd_view, "654321");

        assertEquals("ctrl/check_pwd", lock.last.getUri());
        assertEquals("{\"pwd\":\"654321\"}", lock.last.getPayloadString());
        assertEquals("654321", lock.getPassword());
        assertTrue(page.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(page).getResultIntent();
        assertEquals(DoorlockUserListActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("654321", result.getStringExtra("password"));
    }
}
