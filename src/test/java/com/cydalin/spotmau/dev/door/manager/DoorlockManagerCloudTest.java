/*
 * Runs two flows over the in-JVM CloudStubRule through the DoorlockManager singleton. In the
 * first, a signed-up member is bound to lock user 3 of a lock, is found by lookup and in the user
 * list, and after unbinding gets 404. In the second, a bound lock's newest unlock record is read
 * one per page by its home's member, and a user outside the home is refused. Requests are built
 * after each signUp, because they carry the token current at that moment.
 */
package com.cydalin.spotmau.dev.door.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A door lock's users through DoorlockManager against the cloud stand-in: a member bound to a
 * lock user is found by the lock, and is no longer after the unbinding; the lock's unlock records
 * go to the members of its home only.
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
        // Lock user 3 of lock-1 is bound to this member's id.
        locks.updateUserAuthTimes("test", "lock-1", 3, user.user_id, bound);
        assertEquals(200, bound.await().code);

        Reply<Integer> id = new Reply<>();
        locks.getLockUserId("test", "lock-1", id);
        assertEquals(200, id.await().code);
        // The lookup for the signed-in member returns the lock user id 3 given above.
        assertEquals(Integer.valueOf(3), id.data);
        Reply<ArrayList<DlockUserInfo>> users = new Reply<>();
        locks.getLockUserList("test", "lock-1", users);
        assertEquals(200, users.await().code);
        assertEquals(1, users.data.size());
        assertEquals(user.user_id, users.data.get(0).bind_user_id);
        // The user list reports the bound member's id together with the phone number used at
        // signUp.
        assertEquals("13800000111", users.data.get(0).bind_user_phone);

        Reply<String> unbound = new Reply<>();
        // Called with lock user 3, this undoes the binding made by updateUserAuthTimes.
        locks.setUserAuthType("test", "lock-1", 3, unbound);
        assertEquals(200, unbound.await().code);
        Reply<Integer> gone = new Reply<>();
        locks.getLockUserId("test", "lock-1", gone);
        // After unbinding, the lookup answers 404 with no data.
        assertEquals(404, gone.await().code);
        assertNull(gone.data);
    }

    @Test
    public void unlockRecordsOfABoundLockReachItsHomeMembersOnly() throws Exception {
        // Seeds three unlock records: two on lock-2, the device bound below, and one on lock-9,
        // which is never bound.
        cloud.seed("{\"devices\":[{\"id\":\"lock-2\",\"product_id\":7}],\"unlock_records\":["
                + "{\"device_id\":\"lock-2\",\"id\":\"r1\",\"action\":\"unlock\",\"lock_user_id\":3,\"ctime\":\"2026-12-14 08:00:00\"},"
                + "{\"device_id\":\"lock-2\",\"id\":\"r2\",\"action\":\"unlock\",\"lock_user_id\":3,\"ctime\":\"2026-12-14 09:00:00\"},"
                + "{\"device_id\":\"lock-9\",\"id\":\"r3\",\"action\":\"unlock\",\"lock_user_id\":3,\"ctime\":\"2026-12-14 10:00:00\"}]}");
        CloudSession.signUp(cloud, "13800000113", "pw");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("lock-2", CloudSession.createHome("Home"), bound);
        assertEquals(200, bound.await().code);

        // DoorLockHistoryModel: the latest record of the lock, one per page.
        Reply<ArrayList<DoorlockRecord>> records = new Reply<>();
        // With limit 1 and TYPE_NEW, r2 (09:00) is returned over r1 (08:00), and r3 is left out
        // because it belongs to lock-9.
        locks.getRecords(null, request(1), records);
        assertEquals(200, records.await().code);
        assertEquals(1, records.data.size());
        assertEquals("r2", records.data.get(0).id);
        assertEquals(3, records.data.get(0).lock_user_id);

        // This second sign-up makes a user who is not a member of the home that holds lock-2.
        CloudSession.signUp(cloud, "13800000114", "pw");
        Reply<ArrayList<DoorlockRecord>> refused = new Reply<>();
        locks.getRecords(null, request(1), refused);
        // The user outside the home gets code -1 and no records.
        assertEquals(-1, refused.await().code);
        assertNull(refused.data);
    }

    private static DoorlockRecordReq request(int limit) {
        DoorlockRecordReq req = new DoorlockRecordReq();
        // The token is read when the request is built, so each call to request(1) carries the user
        // who signed up last.
        req.user_token = UserSettings.getUserToken();
        req.device_id = "lock-2";
        req.compare = DoorlockRecordReq.TYPE_NEW;
        req.limit = limit;
        return req;
    }
}
