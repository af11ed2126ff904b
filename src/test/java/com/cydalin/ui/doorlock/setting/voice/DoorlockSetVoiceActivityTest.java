/*
 * Robolectric tests of the voice page against the cloud and device stubs. The first test sets the
 * loud level once the lock's status has been answered. It follows the command to the lock, to the
 * device's stored status and to the page closing. The second opens the page with no verified admin
 * password, so the page starts DoorlockUserValidateActivity. The test builds that page from the
 * started intent, types a wrong then a right password, and passes the validate page's result to
 * the voice page by hand with receiveResult.
 */
package com.cydalin.ui.doorlock.setting.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.user.CloudSession;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSetVoiceActivityTest {

    /**
     * JUnit applies only devices, which is given this cloud stub in its constructor.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void choosingTheLoudLevelSetsTheLocksVolume() throws Exception {
        // The lock starts at voice level 1, so a level of 3 afterwards can only follow the tap.
        LockFixture.atHomeWithLock(cloud, "13800000191", "{\"voice\":1,\"freeze\":0}");

        ActivityController<DoorlockSetVoiceActivity> page = Robolectric.buildActivity(DoorlockSetVoiceActivity.class,
                LockFixture.open(DoorlockSetVoiceActivity.class)).setup();
        // The app asked the lock for its status as the page opened: the user taps once it has the answer.
        assertTrue(CloudSession.idleUntilAnswered());
        // The third level row; tapping it is expected to send voice 3.
        page.get().findViewById(R.id.ll_dlockvoice_level3).performClick();

        assertTrue(CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID)
                .contains("ctrl/set_voice {\"voice\":3,\"pwd\":\"123456\"}")));
        // The app's own DeviceCenter copy of the status must also change, not only the lock's.
        assertTrue(CloudSession.idleUntil(() -> String.valueOf(DeviceCenter.getInstance().getDevice(LockFixture.LOCK_ID)
                .getRealTimeStatus()).contains("\"voice\":3")));
        // The lock took it: the page closes.
        assertTrue(CloudSession.idleUntil(() -> page.get().isFinishing()));
        page.destroy();
    }

    @Test
    public void wrongAdminPasswordIsRefusedAndNotKeptAndTheRightOneLetsTheVoicePageOpen() throws Exception {
        // The lock keeps its admin password and checks the one typed.
        DoorLock lock = LockFixture.atHomeWithLock(cloud, "13800000197", "{\"voice\":1,\"freeze\":0,\"admin_pwd\":\"123456\"}");
        // With the password cleared, the voice page asks for validation as it opens.
        lock.setPassword(null); // no admin password verified on this phone yet

        ActivityController<DoorlockSetVoiceActivity> page = Robolectric.buildActivity(DoorlockSetVoiceActivity.class,
                LockFixture.open(DoorlockSetVoiceActivity.class)).setup();
        // The intent is taken from the started-activity queue and reused later for receiveResult.
        Intent ask = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(DoorlockUserValidateActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<DoorlockUserValidateActivity> validate = Robolectric.buildActivity(DoorlockUserValidateActivity.class, ask).setup();
        LockFixture.idle();
        ViewGroup input = validate.get().findViewById(R.id.dp_dlockvalidate_input);
        // The digit keys are taken from the last child of the input view.
        ViewGroup keys = LockFixture.keys(input.getChildAt(input.getChildCount() - 1));
        // A wrong one: the lock refuses it, the page says so and the lock keeps no password.
        for (char digit : "000000".toCharArray()) {
            LockFixture.key(keys, String.valueOf(digit)).performClick();
        }
        String refused = validate.get().getString(R.string.doorlock_unlocking_pwd_err);
        // The lock's admin_pwd is 123456, so 000000 is refused.
        assertTrue(CloudSession.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(validate.get().isFinishing());
        // A refused attempt leaves no password stored on the lock object.
        assertNull(lock.getPassword());
        for (char digit : "123456".toCharArray()) {
            LockFixture.key(keys, String.valueOf(digit)).performClick();
        }

        // The lock checks it; the password page hands it back and the voice page stays open.
        boolean checked = CloudSession.idleUntil(() -> validate.get().isFinishing());
        // The shadow is captured before destroy, so the result code and intent can still be read
        // afterwards.
        ShadowActivity answered = shadowOf(validate.get());
        validate.destroy();
        assertTrue(checked);
        assertTrue(devices.received(LockFixture.LOCK_ID).stream().anyMatch(sent -> sent.startsWith("ctrl/check_pwd ")));
        assertEquals(Activity.RESULT_OK, answered.getResultCode());
        // Simulates onActivityResult on the voice page with the validate page's result code and
        // intent.
        shadowOf(page.get()).receiveResult(ask, answered.getResultCode(), answered.getResultIntent());
        assertFalse(page.get().isFinishing());
        assertNotNull(lock.getPassword());
        // The password kept on the lock object must equal the one handed back under the "password"
        // extra.
        assertEquals(lock.getPassword(), answered.getResultIntent().getStringExtra("password"));
        page.destroy();
    }
}
