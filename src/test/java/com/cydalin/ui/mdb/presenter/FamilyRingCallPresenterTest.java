/*
 * Checks which member ids the ring-call presenter collects from a member list. collectMsgUsers is
 * expected to skip null entries and unselected members. With false as its last argument, it is
 * also expected to leave out one selected member, here id 12.
 */
package com.cydalin.ui.mdb.presenter;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.mdb.capability.RingCapability;
import com.cydalin.ui.mdb.settings.RingCallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyRingCallPresenterTest {

    private static FamilyMemberInfo member(int id, boolean selected) {
        FamilyMemberInfo info = new FamilyMemberInfo(id, "m" + id, "member", "", null);
        info.isMsgSelect = selected;
        return info;
    }

    @Test
    public void ringCallUsersAreTheSelectedMembersLessTheOneBeingCleared() {
        FamilyRingCallPresenter presenter = new FamilyRingCallPresenter(new RingCallFragment(), new RingCapability(null));
        List<FamilyMemberInfo> members = Arrays.asList(member(11, true), member(12, true), null, member(13, false), member(14, true));

        // The selected ids are 11, 12 and 14. With false the result is 11 and 14; with true all
        // three come back, in list order.
        assertEquals(Arrays.asList(11, 14), presenter.collectMsgUsers(1, members, false));
        assertEquals(Arrays.asList(11, 12, 14), presenter.collectMsgUsers(1, members, true));
    }
}
