/*
 * Saves one home's item settings through UserRepository.updateAreaItems and reads them back
 * through HomeZoneManager.loadHomeZoneItems. Both calls go to the CloudStubRule server for a
 * signed-up user. The load depends on the save, so each Reply is awaited before the next call.
 */
package com.cydalin.business.homezone;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.UserAreaInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A home's shown and hidden items, kept in the cloud, loaded by HomeZoneManager through the
 * user service against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class HomeZoneManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void savedHomeItemsAreLoadedPerHome() throws Exception {
        CloudSession.signUp(cloud, "13800000032", "pw");
        ZoneCommonListInfo.ZoneCommonInfo home = new ZoneCommonListInfo.ZoneCommonInfo();
        // The device ids shown in the home; list equality below requires them back in the same
        // order.
        home.show = Arrays.<Object>asList("dev-1", "dev-2");
        home.sort = true;
        Map<String, ZoneCommonListInfo.ZoneCommonInfo> items = new HashMap<>();
        // The map is keyed by the home id as a string; the load below returns it as the integer
        // home_id 12.
        items.put("12", home);
        Reply<Boolean> saved = new Reply<>();
        new UserRepository().updateAreaItems(items, saved);
        assertEquals(200, saved.await().code);

        Reply<List<UserAreaInfo>> loaded = new Reply<>();
        // Exactly one entry is expected back, since only home 12 was saved.
        HomeZoneManager.getInstance().loadHomeZoneItems("getHomeZoneItems", loaded);
        assertEquals(200, loaded.await().code);
        assertEquals(1, loaded.data.size());
        assertEquals(12, loaded.data.get(0).home_id);
        assertEquals(Arrays.<Object>asList("dev-1", "dev-2"), loaded.data.get(0).show);
        assertEquals(true, loaded.data.get(0).sort);
    }
}
