package com.cydalin.ui.doorlock.privilege.method.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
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
public class DoorlockSetMcCardActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        DoorlockManager.getInstance().setInfo(null);
        LockFixture.tearDown();
    }

    @Test
    public void newCardOfTheChosenUserIsAddedOnTheLock() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000193", "{\"mode\":1,\"freeze\":0}");
        // The user list keeps the chosen lock user (lock id 3) before its open methods are edited.
        DLockAdapterInfo user = new DLockAdapterInfo();
        user.base.lock_id = 3;
        DoorlockManager.getInstance().setInfo(user);

        // DoorlockOpenMethodPresenterImpl opens the page for the card.
        ActivityController<DoorlockSetMcCardActivity> page = Robolectric.buildActivity(
                DoorlockSetMcCardActivity.class,
                LockFixture.open(DoorlockSetMcCardActivity.class)).setup();
        boolean added = CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID)
                .contains("ctrl/add_user_card {\"pwd\":\"123456\",\"user_id\":3,\"timeout\":30}"));
        page.pause().stop().destroy();
        assertTrue(added);
    }

    @Test
    public void cardOfAUserNewToTheLockTakesTheIdTheLockGivesIt() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000199", "{\"mode\":1,\"freeze\":0}");
        // A user the lock does not know yet (no lock id), as the user list keeps it.
        DLockAdapterInfo user = new DLockAdapterInfo();
        DoorlockManager.getInstance().setInfo(user);

        ActivityController<DoorlockSetMcCardActivity> page = Robolectric.buildActivity(
                DoorlockSetMcCardActivity.class,
                LockFixture.open(DoorlockSetMcCardActivity.class)).setup();
        TextView hint = page.get().findViewById(R.id.tv_setcard_hint);
        String done = page.get().getString(R.string.dlock_card_status_succeed);
        boolean shown = CloudSession.idleUntil(() -> done.contentEquals(hint.getText()));
        page.pause().stop().destroy();

        assertTrue(shown);
        assertTrue(devices.received(LockFixture.LOCK_ID).contains("ctrl/add_card_user {\"pwd\":\"123456\",\"timeout\":30}"));
        assertEquals(1, user.base.lock_id);
        assertEquals("[{\"user_id\":1,\"mc_count\":1}]", devices.stub().state(LockFixture.LOCK_ID).get("users").toString());
    }
}
