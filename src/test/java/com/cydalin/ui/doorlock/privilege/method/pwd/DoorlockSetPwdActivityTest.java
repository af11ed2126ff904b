/*
 * Robolectric test of the password page for a user the lock does not yet know. It types a
 * six-digit password twice on the page's keyboard. It then checks the add command sent to the
 * lock, the page closing with RESULT_OK, and the lock id written back to the user held by
 * DoorlockManager. tearDown clears that user and the fixture.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSetPwdActivityTest {

    /**
     * JUnit applies only devices, which takes this cloud stub in its constructor.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        DoorlockManager.getInstance().setInfo(null);
        LockFixture.tearDown();
    }

    @Test
    public void passwordTypedTwiceForAUserNewToTheLockIsAddedAndTakesTheIdTheLockGives() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000199", "{\"mode\":1,\"freeze\":0,\"users\":[{\"user_id\":3}]}");
        // A user the lock does not know yet (no lock id), as the user list keeps it.
        DLockAdapterInfo user = new DLockAdapterInfo();
        DoorlockManager.getInstance().setInfo(user);

        // DoorlockOpenMethodPresenterImpl opens the page through AppNavigator.
        ActivityController<DoorlockSetPwdActivity> page = Robolectric.buildActivity(DoorlockSetPwdActivity.class,
                LockFixture.open(DoorlockSetPwdActivity.class)).setup();
        LockFixture.idle();
        ViewGroup keys = LockFixture.keys(page.get().findViewById(R.id.kb_dlockthreadpwd_kb));
        // Twelve taps: 246810 is entered, then entered again as the confirmation.
        for (char digit : "246810246810".toCharArray()) {
            LockFixture.key(keys, String.valueOf(digit)).performClick();
        }

        boolean closed = CloudSession.idleUntil(() -> page.get().isFinishing());
        int result = shadowOf(page.get()).getResultCode();
        page.pause().stop().destroy();
        assertTrue(closed);
        assertEquals(Activity.RESULT_OK, result);
        // Only the command prefix and two fields are checked, so other fields and their order may
        // vary. Both the admin pwd and the typed user_pwd must be present.
        assertTrue(devices.received(LockFixture.LOCK_ID).stream().anyMatch(sent -> sent.startsWith("ctrl/add_user ")
                && sent.contains("\"pwd\":\"123456\"") && sent.contains("\"user_pwd\":\"246810\"")));
        // Worked case: the lock already holds user 3, so the new user gets id 4, written into the
        // shared DLockAdapterInfo.
        assertEquals(4, user.base.lock_id);
    }
}
