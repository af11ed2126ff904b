/*
 * Checks that the lock-user picker returns the lock user bound to the member already chosen for a
 * door lock. The test signs up two accounts in the stubbed cloud and binds lock users 2 and 3 to
 * them through DoorlockManager. It then registers the lock with DeviceCenter and starts the
 * activity with the chosen member in its intent. It waits for the list to fill from the cloud,
 * binds every row, taps the title bar's confirm and reads the result intent. tearDown drains the
 * main looper before it empties the shared DeviceCenter and the user database, so queued callbacks
 * run first.
 */
package com.cydalin.ui.onekey.trigger.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.AutoDoorLock;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The lock-user picker of a scene's unlock trigger, with the lock's users in the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OnekeySelectLockUserActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Runs anything still posted to the main looper before the singletons are cleared, so late
        // callbacks from the activity run while their data still exists.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /**
     * Binds a lock user number to a member's id on lock-1 through updateUserAuthTimes and blocks
     * on the reply; any status but 200 fails the test here, not later as a short list.
     */
    private static void bind(int lockUser, int member) throws Exception {
        Reply<String> bound = new Reply<>();
        DoorlockManager.getInstance().updateUserAuthTimes("test", "lock-1", lockUser, member, bound);
        assertEquals(200, bound.await().code);
    }

    @Test
    public void theLockUserOfTheChosenMemberGoesBackToTheTrigger() throws Exception {
        User member = CloudSession.signUp(cloud, "13800000139", "pw");
        User head = CloudSession.signUp(cloud, "13800000140", "pw");
        UserDbManager.saveUser(head);
        bind(2, member.user_id);
        // Lock user 3 belongs to the head, so the result expected below carries 3 together with
        // the head's id.
        bind(3, head.user_id);
        DeviceCenter.getInstance().addDevice(new AutoDoorLock("lock-1", 2004, CategoryType.DoorLock));

        // As AddLockTriggerFragment opens it for the member chosen before.
        OnekeySelectLockUserActivity activity = Robolectric.buildActivity(OnekeySelectLockUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeySelectLockUserActivity.class)
                        .putExtra("dlock_cur_privil_id", 0).putExtra("userId", head.user_id)
                        .putExtra("deviceId", "lock-1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_select_lock_list);
        // Polls for up to 15 seconds, draining the main looper and sleeping 10 ms a turn, until
        // both bound lock users are listed; on time-out the loop just ends and the assertions
        // below decide.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Binds each position once through a fresh holder, so whatever the adapter does while
        // binding has run for every row before the confirm is tapped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
        }
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // The confirm finishes the picker with RESULT_OK and returns both the lock user number and
        // the member id.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("dlock_cur_privil_id", -1));
        assertEquals(head.user_id, result.getIntExtra("userId", -1));
    }
}
