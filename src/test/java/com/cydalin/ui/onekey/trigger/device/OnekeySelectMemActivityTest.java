/*
 * Checks that the member picker used for a camera trigger returns the tapped member's id and
 * nickname. The test builds a two-member home in the stubbed cloud with the head signed in and
 * stored locally as family head. It opens the picker with userId 0 for no earlier choice and waits
 * for both members to be listed. It then binds, taps and rebinds the second row before confirming
 * from the title bar.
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

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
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

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OnekeySelectMemActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Clears the locally stored users so the head saved below does not carry into other tests.
        UserDbManager.clearAll();
    }

    @Test
    public void theMemberPickedForACameraTriggerGoesBackWithHisName() throws Exception {
        User guest = CloudSession.signUp(cloud, "13800000141", "pw");
        User head = CloudSession.signUp(cloud, "13800000140", "pw");
        int home = CloudSession.createHome("Home");
        CloudSession.joinByInvitation(guest, home);
        CloudSession.use(head);
        UserDbManager.saveUser(head);
        // Stores the home and the head role locally, matching the cloud state just built, before
        // the activity starts.
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");

        // As AddMdbTriggerFragment opens it with no member chosen yet.
        OnekeySelectMemActivity activity = Robolectric.buildActivity(OnekeySelectMemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeySelectMemActivity.class)
                        .putExtra("userId", 0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_select_member_list);
        // Waits up to 15 seconds for two rows, one per member, draining the main looper on each 10
        // ms turn.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Position 1 is the guest's row, as the expected id shows; the holder is created for that
        // position's view type so the matching row layout is bound.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        // Binds position 1 again after the click so the holder shows the selection the click made,
        // as a redraw would.
        list.getAdapter().bindViewHolder(row, 1);
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(guest.user_id, shadowOf(activity).getResultIntent().getIntExtra("userId", 0));
        // The nickname expected is the account the guest signed up with.
        assertEquals("13800000141", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
    }
}
