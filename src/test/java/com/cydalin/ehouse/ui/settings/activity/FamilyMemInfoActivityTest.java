/*
 * Drives FamilyMemInfoActivity against the CloudStubRule server. openGuestAsHead signs up a guest
 * and then a head, creates a home after the head's sign-up, and brings the guest in by invitation.
 * It then stores the head as the signed-in user, with the home's id and the family_head role,
 * before launching the page for the guest. Each test taps one action, waits until the activity
 * finishes, checks the result type returned to the caller, and confirms the change on the server
 * through the family manager's member list.
 */
package com.cydalin.ehouse.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.core.cloudapi.MaaApiConfig;
import com.cydalin.ehouse.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The head removes a member from the family, or makes the member its head, on the member's page,
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FamilyMemInfoActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * Captured when the test instance is built, before openGuestAsHead overwrites
     * MaaApiConfig.mApiHost, so that signOut can restore it.
     */
    private final String apiHost = MaaApiConfig.mApiHost;

    @After
    public void signOut() {
        UserDbManager.clearAll();
        MaaApiConfig.mApiHost = apiHost;
    }

    private User head;
    private User guest;
    private int home;

    /** The head's page of a member of the head's home, opened as MemberHolder opens a member's row. */
    private FamilyMemInfoActivity openGuestAsHead() throws Exception {
        // The order matters: the home is created right after the head signs up, so it is made in
        // the head's session, and use(head) later makes the head current again.
        guest = CloudSession.signUp(cloud, "13800000147", "pw");
        head = CloudSession.signUp(cloud, "13800000146", "pw");
        home = CloudSession.createHome("Home");
        // After the invitation the home has two members, the head and the guest.
        CloudSession.joinByInvitation(guest, home);
        CloudSession.use(head);
        // The head signed in and in the home, as after login; the older client at the app's api host.
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        MaaApiConfig.mApiHost = App.getInstance().getConfig().getApiHost();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemInfoActivity.class)
                .putExtra("member", new FamilyMemberInfo(guest.user_id, "Guest", "family_member", "13800000147", null));
        FamilyMemInfoActivity activity = Robolectric.buildActivity(FamilyMemInfoActivity.class, intent).setup().get();
        // A visible bottom bar shows the page accepted the stored head role and home before the
        // tests tap its actions.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_family_member_info_bottom).getVisibility());
        return activity;
    }

    /**
     * Fetches the home's members as the current user through the family manager, waits for the
     * reply and requires code 200 before returning its data.
     */
    private List<FamilyMemberInfo> members() throws Exception {
        Reply<List<FamilyMemberInfo>> members = new Reply<>();
        AppServices.getFamilyManager().getHomeMembers(null, home, members);
        assertEquals(200, members.await().code);
        return members.data;
    }

    @Test
    public void headRemovesTheMemberFromTheFamily() throws Exception {
        FamilyMemInfoActivity activity = openGuestAsHead();

        activity.findViewById(R.id.family_member_info_delete).performClick();
        // The page finishes only after the server call has returned, so idleUntil waits for that
        // before the result intent is read.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
        assertEquals("remove", shadowOf(activity).getResultIntent().getStringExtra("type"));

        // After the removal the home must hold just one member, and that member must be the head.
        assertEquals(1, members().size());
        assertEquals(head.user_id, members().get(0).user_id);
    }

    @Test
    public void headGrantsTheHeadPermissionToTheMember() throws Exception {
        FamilyMemInfoActivity activity = openGuestAsHead();

        activity.findViewById(R.id.family_member_info_grant).performClick();
        ArrayList<View> grant = new ArrayList<>();
        // Collects every view in the latest dialog whose text contains the grant label. The
        // message text matches too, so the button is the last view found.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(grant, "授予", View.FIND_VIEWS_WITH_TEXT);
        grant.get(grant.size() - 1).performClick(); // the dialog's right button; its message names the grant too
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
        assertEquals("refresh", shadowOf(activity).getResultIntent().getStringExtra("type"));

        for (FamilyMemberInfo member : members()) {
            // Each member is head exactly when it is the guest, so the grant moved the head role
            // to the guest instead of adding a second head.
            assertEquals(member.user_id == guest.user_id, member.isFamilyHeader());
        }
    }
}
