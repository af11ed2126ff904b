package com.cydalin.ui.doorlock.privilege.method.fp;

import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class DoorlockSetFingerprintActivityTest {

    @After
    public void tearDown() {
        DoorlockManager.getInstance().setInfo(null);
        LockFixture.tearDown();
    }

    @Test
    public void newFingerprintOfTheChosenUserIsAddedOnTheLock() {
        LockFixture.RecordingLock lock = LockFixture.signedInWithLock("{\"mode\":1,\"freeze\":0}");
        lock.setPassword("123456");
        // The user list keeps the chosen lock user (lock id 3) before its open methods are edited.
        DLockAdapterInfo user = new DLockAdapterInfo();
        user.base.lock_id = 3;
        DoorlockManager.getInstance().setInfo(user);

        // DoorlockOpenMethodPresenterImpl opens the page for fingerprint slot 1.
        ActivityController<DoorlockSetFingerprintActivity> page = Robolectric.buildActivity(
                DoorlockSetFingerprintActivity.class,
                LockFixture.open(DoorlockSetFingerprintActivity.class).putExtra("fp_id", 1)).setup();
        LockFixture.idle();

        String sent = lock.sentCommands();
        page.pause().stop().destroy();
        assertTrue(sent, sent.contains("ctrl/add_user_fp {\"pwd\":\"123456\",\"user_id\":3,\"fp_id\":1,\"timeout\":30}"));
    }
}
