/*
 * Checks that OnekeyCheckDLockPwdActivity reacts to a lock user who has no unlock password: it
 * shows the no-password toast and does not finish. Setup signs in with LockFixture's lock, signs a
 * head user up against the cloud rule, saves that user locally and binds them to the lock through
 * updateUserAuthTimes, all before the activity starts. LockFixture.tearDown undoes this after each
 * test.
 */
package com.cydalin.ui.onekey.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The unlock-password check of a scene's unlock action, with the lock's users in the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OnekeyCheckDLockPwdActivityTest {

    /**
     * The rule gives each test the in-JVM cloud that CloudSession and DoorlockManager talk to.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void aMemberWhoseLockUserHasNoPasswordIsToldSoAndStays() throws Exception {
        LockFixture.signedInWithLock(null);
        User head = CloudSession.signUp(cloud, "13800000141", "pw");
        UserDbManager.saveUser(head);
        Reply<String> bound = new Reply<>();
        // Awaiting the reply makes sure the binding exists in the cloud before the activity
        // queries it. A code of 200 is required to go on.
        DoorlockManager.getInstance().updateUserAuthTimes("test", LockFixture.LOCK_ID, 3, head.user_id, bound);
        assertEquals(200, bound.await().code);

        // As SceneDLockExecuteActivity opens it through AppNavigator.openOnekeyDoorlockPwdCheck.
        OnekeyCheckDLockPwdActivity activity = Robolectric.buildActivity(OnekeyCheckDLockPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyCheckDLockPwdActivity.class)
                        .putExtra("deviceId", LockFixture.LOCK_ID).putExtra("userId", head.user_id)).setup().get();
        // The grid is the first direct child of the input container that is a
        // CustomGridPasswordView. The loop stops as soon as one is found.
        ViewGroup input = activity.findViewById(R.id.dp_onekey_checkpwd_input);
        CustomGridPasswordView grid = null;
        for (int i = 0; grid == null && i < input.getChildCount(); i++) {
            grid = input.getChildAt(i) instanceof CustomGridPasswordView ? (CustomGridPasswordView) input.getChildAt(i) : null;
        }
        // Six digits are appended one at a time, as typing would do. The test relies on a full
        // entry to start the check.
        for (char c : "123456".toCharArray()) {
            grid.setPasswordAppend(String.valueOf(c));
        }
        String noPassword = activity.getString(R.string.onekey_check_no_pwd);
        // The check answers asynchronously. The loop polls for up to 15000 ms, idling the main
        // looper each pass to deliver results and sleeping 10 ms. It stops as soon as the latest
        // toast matches.
        long end = System.currentTimeMillis() + 15000;
        while (!noPassword.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // If the toast never came within the time limit, this assertion fails. Not finishing means
        // the page stays open for another try.
        assertEquals(noPassword, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
