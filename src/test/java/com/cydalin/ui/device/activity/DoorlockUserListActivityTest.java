/*
 * An end-to-end Robolectric test of the lock's user list against a cloud stub. A signed-up family
 * head binds two lock users to their own account through DoorlockManager, a lock with a remote
 * channel is registered in DeviceCenter, and the user list page is built for that lock's id. The
 * test idles the main looper until the count text reads "2/100", then checks the first listed
 * user. It also checks that the title bar's right icon opens the password page for a new user.
 * tearDown resets the shared singletons the test touched.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The lock's user list as the cloud holds it, for the family head. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DoorlockUserListActivityTest {

    /**
     * The rule provides the cloud stub that the sign-up, the bindings and the page's own requests
     * go to.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Drains queued main-looper work first, so nothing the page posted runs after the shared
        // state below is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // DeviceCenter, the user database and the family role outlive a single test, so each is
        // reset here.
        DeviceCenter.getInstance().removeDevice("lock-9");
        UserDbManager.clearAll();
        FamilyStorage.setRole(null);
    }

    @Test
    public void lockUsersOfTheCloudAreListedAndAddOpensThePasswordPage() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000184", "pw");
        UserDbManager.saveUser(head);
        // The role is set before the page opens, so the page sees the signed-in user as family
        // head.
        FamilyStorage.setRole("family_head");
        // The lock's admin (user 1) and user 3, bound to the head as DoorlockUserBindActivity does.
        for (int lockUser : new int[]{1, 3}) {
            Reply<String> bound = new Reply<>();
            // Binds lock user 1, then lock user 3, to the head's user id. Each call must return
            // code 200 before the page opens, so the cloud already holds both bindings when the
            // list is fetched.
            DoorlockManager.getInstance().updateUserAuthTimes("test", "lock-9", lockUser, head.user_id, bound);
            assertEquals(200, bound.await().code);
        }
        DoorLockDevice lock = new DoorLockDevice("lock-9");
        // The page is opened with this id, so the lock, with its remote channel attached, is
        // registered in DeviceCenter first.
        lock.addChannel(new RemoteChannel(lock));
        DeviceCenter.getInstance().addDevice(lock);

        // DoorlockNavigator opens the user list with the lock's id.
        DoorlockUserListActivity page = Robolectric.buildActivity(DoorlockUserListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoorlockUserListActivity.class)
                        .putExtra("deviceId", "lock-9")).setup().get();
        TextView count = page.findViewById(R.id.doorlock_user_count_text);
        // The list arrives asynchronously from the cloud, so the loop idles the main looper every
        // 10 ms for up to 15 seconds until the count reads "2/100". On timeout, the assertion
        // below reports whatever text was last shown.
        long end = System.currentTimeMillis() + 15000;
        while (!"2/100".contentEquals(count.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("2/100", count.getText().toString());
        // User 1, the lock's admin, is expected first in the list.
        assertEquals(1, page.userList.get(0).user_id);

        page.findViewById(R.id.iv_titlebar_right).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DoorlockSetPwdActivity.class.getName(), next.getComponent().getClassName());
        // The add path passes -1 as the current user id and 0 as the from-type. The defaults given
        // (0 and -1) differ from those values, so a missing extra fails the check instead of
        // passing by chance.
        assertEquals(-1, next.getIntExtra("doorlock_cur_user_id", 0));
        assertEquals(0, next.getIntExtra("doorlock_from_type", -1));
    }
}
