/*
 * Runs two flows over the in-JVM CloudStubRule, each with its own user, home and bound device. In
 * the first, the lock-open privilege for a lock is set for the home's own user through
 * DeviceHttpService and read back as one device carrying one privilege. In the second,
 * FamilyDevPrivilegeActivity is opened as family head of a home whose only device is a curtain.
 * The test then waits for the page's empty-list hint. Reply objects carry each asynchronous result
 * to the test thread after await.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.settings.activity.FamilyDevPrivilegeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A member's device privileges through DeviceHttpService against the cloud stand-in, as
 * FamilyDevPrivilegeActivity sets and reads them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DevicePrivilegeCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private final DeviceHttpService service = new DeviceHttpService();

    @Test
    public void privilegeSetForAMemberComesBackOnTheHomesDevice() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"lock-7\",\"product_id\":7,\"name\":\"Front door\"}]}");
        User user = CloudSession.signUp(cloud, "13800000112", "pw");
        int home = CloudSession.createHome("Home");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        service.bindDevice("lock-7", home, bound);
        assertEquals(200, bound.await().code);

        PrivilegeUpdateReq unlock = new PrivilegeUpdateReq();
        unlock.device_id = "lock-7";
        // The write uses PrivilegeUpdateReq's constants and the read check below uses
        // MemberPrivilegeInfo's, so the test also requires the two classes to agree on these
        // values.
        unlock.privilege_id = PrivilegeUpdateReq.LOCK_PRIVILEGE_ID;
        unlock.value = PrivilegeUpdateReq.OPEN;
        ArrayList<PrivilegeUpdateReq> changed = new ArrayList<>();
        changed.add(unlock);
        Reply<Boolean> set = new Reply<>();
        // The member is the user who signed up and created the home.
        service.setMemberPrivileges(home, user.user_id, changed, set);
        assertEquals(200, set.await().code);
        assertTrue(set.data);

        Reply<ArrayList<MemberPrivilegeInfo>> read = new Reply<>();
        service.getMemberPrivileges(true, home, user.user_id, read);
        assertEquals(200, read.await().code);
        // Only one privilege on one device was sent, so exactly one device with exactly one
        // privilege is expected back.
        assertEquals(1, read.data.size());
        MemberPrivilegeInfo device = read.data.get(0);
        assertEquals("lock-7", device.device_id);
        // The name comes from the seeded device, not from the privilege request.
        assertEquals("Front door", device.name);
        assertEquals(1, device.privileges.size());
        assertEquals(MemberPrivilegeInfo.LOCK_PRIVILEGE_ID, device.privileges.get(0).id);
        assertEquals(MemberPrivilegeInfo.OPEN, device.privileges.get(0).value);
    }

    @Test
    public void aHomeWithNoLockTellsTheHeadThereIsNoDeviceToSetForTheMember() throws Exception {
        // The curtain is the only device bound to this home.
        cloud.seed("{\"devices\":[{\"id\":\"curtain-3\",\"product_id\":5,\"category_id\":550,\"name\":\"Curtain\"}]}");
        User user = CloudSession.signUp(cloud, "13800000113", "pw");
        int home = CloudSession.createHome("Home");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        service.bindDevice("curtain-3", home, bound);
        assertEquals(200, bound.await().code);
        // The family id and the head role are stored before the activity is built, because setup()
        // creates and resumes it at once.
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");

        // The member's id reaches the page as the userId extra of the launching intent.
        Activity page = Robolectric.buildActivity(FamilyDevPrivilegeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyDevPrivilegeActivity.class)
                        .putExtra("userId", user.user_id)).setup().get();
        // The cloud lists the curtain, which has no privilege to set: the page says so.
        TextView hint = page.findViewById(R.id.tv_family_dev_pri_try);
        String none = page.getString(R.string.familymem_dev_pri_empty);
        // The device list arrives asynchronously, so the check polls until the hint shows the
        // empty-list text and is on screen.
        assertTrue(CloudSession.idleUntil(() -> none.equals(hint.getText().toString()) && hint.isShown()));
        // Resets the stored family id to -1 after the check.
        FamilyStorage.setFamilyId(-1);
    }
}
