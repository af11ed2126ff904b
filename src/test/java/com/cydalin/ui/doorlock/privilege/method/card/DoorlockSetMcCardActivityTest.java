/*
 * Robolectric tests of the card page for one lock user, run against the cloud and device stubs.
 * Each test sets up a lock with LockFixture and stores the chosen user in the DoorlockManager
 * singleton. It then opens DoorlockSetMcCardActivity and polls with CloudSession.idleUntil for
 * what the lock received or what the page shows. The page works on the user held by that
 * singleton: the second test sees the new lock id appear on the same object. So setInfo must run
 * before the activity is built, and tearDown clears it again. Commands are matched as whole
 * entries of the lock's received list, so field order and spacing in the expected text must match
 * exactly.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSetMcCardActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        // DoorlockManager.getInstance() returns one shared instance, so a user left here would
        // carry into the next test.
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
        // The expected command names user_id 3 because the user already has a lock id, so the card
        // is added to that existing lock user.
        boolean added = CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID)
                .contains("ctrl/add_user_card {\"pwd\":\"123456\",\"user_id\":3,\"timeout\":30}"));
        // The page is torn down before the assertion, so a failing assertion still leaves no live
        // activity behind.
        page.pause().stop().destroy();
        assertTrue(added);
    }

    @Test
    public void cardOfAUserNewToTheLockTakesTheIdTheLockGivesIt() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000199", "{\"mode\":1,\"freeze\":0}");
        // A user the lock does not know yet (no lock id), as the user list keeps it.
        DLockAdapterInfo user = new DLockAdapterInfo();
        // With no lock id set, the lock must first create the user, so the expected command
        // add_card_user carries no user_id.
        DoorlockManager.getInstance().setInfo(user);

        ActivityController<DoorlockSetMcCardActivity> page = Robolectric.buildActivity(
                DoorlockSetMcCardActivity.class,
                LockFixture.open(DoorlockSetMcCardActivity.class)).setup();
        TextView hint = page.get().findViewById(R.id.tv_setcard_hint);
        String done = page.get().getString(R.string.dlock_card_status_succeed);
        // contentEquals compares against the TextView's CharSequence, which need not be a String.
        boolean shown = CloudSession.idleUntil(() -> done.contentEquals(hint.getText()));
        page.pause().stop().destroy();

        assertTrue(shown);
        assertTrue(devices.received(LockFixture.LOCK_ID).contains("ctrl/add_card_user {\"pwd\":\"123456\",\"timeout\":30}"));
        // Worked case: the lock starts with no users entry and gives id 1. The page writes that id
        // into the same DLockAdapterInfo held by DoorlockManager, and the lock's state lists user
        // 1 with one card.
        assertEquals(1, user.base.lock_id);
        assertEquals("[{\"user_id\":1,\"mc_count\":1}]", devices.stub().state(LockFixture.LOCK_ID).get("users").toString());
    }

    @Test
    public void backWhileTheCardIsAddedCancelsItAndReportsNoNewCard() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000194", "{\"mode\":1,\"freeze\":0}");
        DLockAdapterInfo user = new DLockAdapterInfo();
        user.base.lock_id = 3;
        DoorlockManager.getInstance().setInfo(user);

        // As a real lock does, the lock answers the card command only once a card is held to it.
        CountDownLatch cardHeld = new CountDownLatch(1);
        // The relay gets each message for the lock as raw bytes. ISO-8859-1 maps every byte to one
        // char, so the ASCII command name can be found whatever else the bytes hold.
        cloud.gpb().setRelay((id, coap) -> {
            if (new String(coap, StandardCharsets.ISO_8859_1).contains("add_user_card")) {
                // Holds the answer until cardHeld is released or 20 seconds pass; every other
                // command goes straight to the device stub.
                cardHeld.await(20, TimeUnit.SECONDS);
            }
            return devices.stub().answer(coap);
        });

        ActivityController<DoorlockSetMcCardActivity> page = Robolectric.buildActivity(
                DoorlockSetMcCardActivity.class,
                LockFixture.open(DoorlockSetMcCardActivity.class)).setup();
        // The user leaves while the lock still waits for the card; the lock's answer comes late.
        page.get().onBackPressed();
        // Read while the card command is still unanswered, so this is the cancel message shown
        // during the wait.
        CharSequence waiting = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loading_message)).getText();
        // The held answer is released only after back, so it reaches a page that is already
        // cancelling.
        cardHeld.countDown();
        boolean closed = CloudSession.idleUntil(() -> page.get().isFinishing());
        int result = shadowOf(page.get()).getResultCode();
        page.pause().stop().destroy();

        assertTrue(closed);
        assertEquals(page.get().getString(R.string.dlock_card_cancel_loading, page.get().getString(R.string.doorlock_edit_mode_card)),
                String.valueOf(waiting));
        // Any result other than RESULT_OK tells the caller that no card was added.
        assertNotEquals(Activity.RESULT_OK, result);
    }
}
