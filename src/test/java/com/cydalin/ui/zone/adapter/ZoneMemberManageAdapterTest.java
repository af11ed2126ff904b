/*
 * Tests ZoneMemberManageAdapter on its own under Robolectric, with two members built in fields.
 * With zone 5, only Ann comes back as selected, and two members give three items whose last has
 * view type 1. With -1, both members are selected, and setting null members leaves none selected.
 */
package com.cydalin.ui.zone.adapter;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.zone.bean.ZoneMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoneMemberManageAdapterTest {

    /**
     * Ann is built with 5 as her first argument, the zone id the first test gives the adapter. Bob
     * gets 7.
     */
    private final ZoneMember inZone = new ZoneMember(5, "Ann", "100", null, null, 1);
    private final ZoneMember elsewhere = new ZoneMember(7, "Bob", "200", null, null, 2);

    @Test
    public void membersOfTheZoneStartSelectedAndAFooterFollows() {
        ZoneMemberManageAdapter adapter = new ZoneMemberManageAdapter(RuntimeEnvironment.getApplication(), 5);
        adapter.setMembers(Arrays.asList(inZone, elsewhere));

        List<ZoneMember> selected = adapter.getSelectedMembers();
        assertEquals(1, selected.size());
        assertEquals("Ann", selected.get(0).name);
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
    }

    @Test
    public void noZoneSelectsEveryMember() {
        ZoneMemberManageAdapter adapter = new ZoneMemberManageAdapter(RuntimeEnvironment.getApplication(), -1);
        adapter.setMembers(Arrays.asList(inZone, elsewhere));
        assertEquals(2, adapter.getSelectedMembers().size());

        adapter.setMembers(null);
        assertEquals(0, adapter.getSelectedMembers().size());
    }
}
