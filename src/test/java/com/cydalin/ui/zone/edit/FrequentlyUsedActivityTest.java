/*
 * Signs a head user up against CloudStubRule's cloud, creates a home with a Kitchen zone holding
 * one LED light, and saves an empty frequent list for the home. FrequentlyUsedActivity is then
 * opened. The last row of its list is bound outside layout and tapped, and back is pressed. The
 * test waits until the screen finishes, then reads the area list from the cloud and expects the
 * home's show list to be exactly [led-1].
 */
package com.cydalin.ui.zone.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home page's frequently-used settings, saved in the user's extend info of the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FrequentlyUsedActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Idled first, so work still queued by the closing screen runs before its devices and
        // zones are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    @Test
    public void aDeviceTickedAsFrequentIsSavedForTheHomeOnBack() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000138", "pw");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        Reply<ZoneGroup> room = new Reply<>();
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Kitchen", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        DeviceBase led = new LedLightDevice("led-1", 0);
        DeviceCenter.getInstance().addDevice(led);
        Reply<ZoneGroup> bound = new Reply<>();
        // The light is bound to the kitchen, and the frequent screen lists it by room.
        AppServices.getFamilyDeviceService().bindZoneDevices(room.data, Collections.singletonList(led), bound);
        assertEquals(200, bound.await().code);
        // Nothing of the home is frequent yet.
        Reply<Boolean> frequent = new Reply<>();
        // Saving an empty list first means the expected [led-1] below can only come from the tap.
        HomeZoneManager.getInstance().setHomeZoneItems(new ArrayList<>(), true, frequent);
        assertEquals(200, frequent.await().code);

        // As AppNavigator.openFrequentlyUsed opens it from the home page.
        FrequentlyUsedActivity activity = Robolectric.buildActivity(FrequentlyUsedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequentlyUsedActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int last = list.getAdapter().getItemCount() - 1; // the kitchen's light
        // The row gets the view type the adapter reports for that position, then is bound and
        // clicked without a layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(last));
        list.getAdapter().bindViewHolder(row, last);
        row.itemView.performClick();
        // The choice is saved when the screen is left, so the cloud is read only after the screen
        // finishes.
        activity.onBackPressed();
        // Polls up to 15 s, idling the looper and sleeping 10 ms a round, so the save's work
        // outside the main looper gets real time.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        Reply<ZoneCommonListInfo> saved = new Reply<>();
        new UserRepository().getAreaList(saved);
        assertEquals(200, saved.await().code);
        // The show list of the home is read under the home id as a string and holds device ids.
        assertEquals(Collections.<Object>singletonList("led-1"), saved.data.user_area_item.get("" + home).show);
    }
}
