package com.cydalin.spotmau.dev.door.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A door lock's users through DoorlockManager against the cloud stand-in: a member bound to a
 * lock user is found by the lock, and is no longer after the unbinding.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DoorlockManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private final DoorlockManager locks = DoorlockManager.getInstance();

    @Test
    public void memberBoundToALockUserIsFoundUntilUnbound() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000111", "pw");

        // DoorlockUserBindActivity: lock user 3 is given to the member.
        Reply<String> bound = new Reply<>();
        locks.updateUserAuthTimes("test", "lock-1", 3, user.user_id, bound);
        assertEquals(200, bound.await().code);

        Reply<Integer> id = new Reply<>();
        locks.getLockUserId("test", "lock-1", id);
        assertEquals(200, id.await().code);
        assertEquals(Integer.valueOf(3), id.data);
        Reply<ArrayList<DlockUserInfo>> users = new Reply<>();
        locks.getLockUserList("test", "lock-1", users);
        assertEquals(200, users.await().code);
        assertEquals(1, users.data.size());
        assertEquals(user.user_id, users.data.get(0).bind_user_id);
        assertEquals("13800000111", users.data.get(0).bind_user_phone);

        Reply<String> unbound = new Reply<>();
        locks.setUserAuthType("test", "lock-1", 3, unbound);
        assertEquals(200, unbound.await().code);
        Reply<Integer> gone = new Reply<>();
        locks.getLockUserId("test", "lock-1", gone);
        assertEquals(404, gone.await().code);
        assertNull(gone.data);
    }
}
