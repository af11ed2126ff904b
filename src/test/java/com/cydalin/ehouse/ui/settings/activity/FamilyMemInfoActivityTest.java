package com.cydalin.ehouse.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.core.cloudapi.MaaApiConfig;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.R;
import com.cydalin.main.AppMain;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * The head removes a member from the family on the member's page, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FamilyMemInfoActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private final String apiHost = MaaApiConfig.mApiHost;

    @After
    public void signOut() {
        DBUser.deleteAllUser();
        MaaApiConfig.mApiHost = apiHost;
    }

    @Test
    public void headRemovesTheMemberFromTheFamily() throws Exception {
        User guest = CloudSession.signUp(cloud, "13800000147", "pw");
        User head = CloudSession.signUp(cloud, "13800000146", "pw");
        int home = CloudSession.createHome("Home");
        CloudSession.joinByInvitation(guest, home);
        CloudSession.use(head);
        // The head signed in and in the home, as after login; the older client at the app's api host
        // and the image loader AppMain starts after an older-screen login.
        com.cydalin.business.user.bean.User signedIn = new com.cydalin.business.user.bean.User();
        signedIn.user_id = head.user_id;
        DBUser.insertUser(signedIn);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        MaaApiConfig.mApiHost = App.getInstance().getConfig().getApiHost();
        AppMain.initImageLoader(RuntimeEnvironment.getApplication());

        // As MemberHolder opens a member's row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemInfoActivity.class)
                .putExtra("member", new FamilyMemberInfo(guest.user_id, "Guest", "member", "13800000147"));
        FamilyMemInfoActivity activity = Robolectric.buildActivity(FamilyMemInfoActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_family_member_info_bottom).getVisibility());

        activity.findViewById(R.id.family_member_info_delete).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("remove", shadowOf(activity).getResultIntent().getStringExtra("type"));

        Reply<List<com.cydalin.spotmau.family.bean.FamilyMemberInfo>> members = new Reply<>();
        AppServices.getFamilyManager().getHomeMembers(null, home, members);
        assertEquals(200, members.await().code);
        assertEquals(1, members.data.size());
        assertEquals(head.user_id, members.data.get(0).user_id);
    }
}
