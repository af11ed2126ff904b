/*
 * Drives the member-selection screen under Robolectric. open builds the screen from a two-member
 * list passed in the start intent, and tapRow lays out the list and clicks a row. Each test then
 * presses the title bar's right button and reads the list handed back in the result intent. The
 * first test checks that tapping an unselected member adds it to the selection; the second checks
 * that tapping the only selected member leaves it selected.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFamilyMemberActivityTest {

    @Before
    public void initLog() {
        // Both helpers get the test application before any activity is built, because @Before runs
        // ahead of each test body.
        SpLogger.init(RuntimeEnvironment.getApplication());
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    private SelectFamilyMemberActivity open(boolean firstSelected) {
        ArrayList<FamilyMemberInfo> members = new ArrayList<>();
        // Row 0 has a name and a number, and its selection comes from firstSelected; row 1 has an
        // empty name and number and only an email.
        FamilyMemberInfo first = new FamilyMemberInfo(1, "Ann", "member", "100", null);
        first.isMsgSelect = firstSelected;
        members.add(first);
        members.add(new FamilyMemberInfo(2, "", "member", "", "bo@example.org"));
        // The list goes under "family_member_list", the same key the tests read the result from;
        // ArrayList is Serializable, so it matches the putExtra overload for Serializable values.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectFamilyMemberActivity.class)
                .putExtra("family_member_list", members);
        // setup takes the activity from create through resume, so its views exist and can be
        // clicked.
        return Robolectric.buildActivity(SelectFamilyMemberActivity.class, start).setup().visible().get();
    }

    private static void tapRow(RecyclerView list, int position) {
        // RecyclerView creates child views only after a measure and layout pass, so without these
        // two calls getChildAt would return null. position is a child index, which matches the
        // adapter position only while the list is unscrolled.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tappedMembersAreSelectedAndSavedAsResult() {
        SelectFamilyMemberActivity activity = open(true);
        tapRow((RecyclerView) activity.findViewById(R.id.rv_family_select_member_list), 1);

        // The right title-bar button is expected to set RESULT_OK with the member list and finish
        // the screen.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<FamilyMemberInfo> result = (List<FamilyMemberInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("family_member_list");
        // Both rows come back selected: row 0 because open(true) selected it, and row 1 because of
        // the tap.
        assertTrue(result.get(0).isMsgSelect);
        assertTrue(result.get(1).isMsgSelect);
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theLastSelectedMemberCannotBeDeselected() {
        SelectFamilyMemberActivity activity = open(true);
        tapRow((RecyclerView) activity.findViewById(R.id.rv_family_select_member_list), 0);

        activity.findViewById(R.id.tv_titlebar_right).performClick();
        List<FamilyMemberInfo> result = (List<FamilyMemberInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("family_member_list");
        // The tap on the only selected row left it selected, and row 1, never tapped, stayed
        // unselected.
        assertTrue(result.get(0).isMsgSelect);
        assertFalse(result.get(1).isMsgSelect);
    }
}
