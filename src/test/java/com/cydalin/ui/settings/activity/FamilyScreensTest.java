package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The family screens against the cloud stand-in: a family is created, a family found by search
 * is applied to, a member leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FamilyScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void signOut() {
        UserDbManager.clearAll();
    }

    private User signIn(String phone) throws Exception {
        User user = CloudSession.signUp(cloud, phone, "pw");
        UserDbManager.saveUser(user);
        return user;
    }

    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
    }

    @Test
    public void createdFamilyBecomesTheCurrentOneAndTheMainScreenOpens() throws Exception {
        signIn("13800000141");
        CreateFamilyActivity activity = Robolectric.buildActivity(CreateFamilyActivity.class).setup().get();

        ((CustomUserEditText) activity.findViewById(R.id.et_create_family_name)).setTextMsg("Lake house");
        activity.findViewById(R.id.btn_create_family).performClick();
        idleUntilFinishing(activity);

        Reply<List<FamilyInfo>> homes = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", homes);
        assertEquals(200, homes.await().code);
        assertEquals(1, homes.data.size());
        assertEquals("Lake house", homes.data.get(0).name);
        assertEquals(homes.data.get(0).id, FamilyStorage.getFamilyId());
        assertTrue(FamilyStorage.isFamilyHead());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void applyingToAFoundFamilySendsTheJoinRequest() throws Exception {
        signIn("13800000142");
        int home = CloudSession.createHome("Sea view");
        signIn("13800000143");
        Reply<FamilySearchInfo> search = new Reply<>();
        AppServices.getFamilyManager().searchHome("test", "Sea view", search);
        assertEquals(200, search.await().code);
        FamilySearchInfo.SearchInfo found = search.data.data.get(0);

        // As FamilySearchListItem.openFamilyDetail opens a family the user is not in.
        FamilyInfo family = new FamilyInfo();
        family.id = found.id;
        family.name = found.name;
        family.family_header = found.family_header;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyJoinFamilyActivity.class);
        intent.putExtra("family", family);
        intent.putExtra("is_family_binded", false);
        intent.putExtra("from_guide", false);
        ApplyJoinFamilyActivity activity = Robolectric.buildActivity(ApplyJoinFamilyActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_family_info_invite).performClick();
        idleUntilFinishing(activity);

        Reply<List<FamilyApply>> applies = new Reply<>();
        AppServices.getFamilyManager().getJoinApplies("test", applies);
        assertEquals(200, applies.await().code);
        assertEquals(1, applies.data.size());
        assertEquals(home, applies.data.get(0).home_id);
    }

    @Test
    public void memberLeavesTheFamilyFromItsDetailPage() throws Exception {
        User guest = signIn("13800000149");
        signIn("13800000148");
        int home = CloudSession.createHome("Farm");
        CloudSession.joinByInvitation(guest, home);
        UserDbManager.saveUser(guest);
        Reply<List<FamilyInfo>> bound = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", bound);
        assertEquals(1, bound.await().data.size());

        // As FamilySelectActivity opens a family the user is in (not its head).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyJoinFamilyActivity.class);
        intent.putExtra("family", bound.data.get(0));
        intent.putExtra("is_family_binded", true);
        intent.putExtra("from_guide", false);
        ApplyJoinFamilyActivity activity = Robolectric.buildActivity(ApplyJoinFamilyActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_family_info_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        idleUntilFinishing(activity);

        Reply<List<FamilyInfo>> after = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser("test", after);
        assertEquals(200, after.await().code);
        assertTrue(after.data.isEmpty());
    }
}
