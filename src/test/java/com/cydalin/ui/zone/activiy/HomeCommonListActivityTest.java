/*
 * Drives HomeCommonListActivity under Robolectric against the cloud that CloudStubRule serves. A
 * head user signs up and creates a home, two LED lights are bound to the home's first zone, and
 * both are saved as the home's frequent items. The screen's list is then used to delete one light
 * and tap the plus row. The test waits for FrequentlyUsedActivity to be started, then reads the
 * area list back from the cloud and expects only the other light in the home's show list.
 */
package com.cydalin.ui.zone.activiy;

import static org.junit.Assert.assertEquals;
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
import com.cydalin.ui.zone.edit.FrequentlyUsedActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home page's list of frequent items (ZoneDefaultFragment), with the home's rooms and the
 * user's home-zone settings in the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class HomeCommonListActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Drains the main looper first, so callbacks the screen posted run while the devices and
        // zones they may read still exist.
        shadowOf(Looper.getMainLooper()).idle();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /**
     * Builds a ViewHolder of the view type the adapter reports for the position and binds it
     * there, so a row can be clicked without the RecyclerView laying it out. The holder is never
     * attached to the list.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    @Test
    public void aRemovedFrequentDeviceIsSavedWithoutItThenTheSettingsOpen() throws Exception {
        // The signed-up user becomes the saved user and the new home becomes the current family
        // with the head role. The family manager is cleared before that home's zones are loaded.
        User head = CloudSession.signUp(cloud, "13800000142", "pw");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        DeviceBase first = new LedLightDevice("led-1", 0);
        DeviceBase second = new LedLightDevice("led-2", 0);
        DeviceCenter.getInstance().addDevice(first);
        DeviceCenter.getInstance().addDevice(second);
        Reply<ZoneGroup> bound = new Reply<>();
        // zones.data.get(0) is the first zone loadZones returned, and both lights go into it.
        AppServices.getFamilyDeviceService().bindZoneDevices(zones.data.get(0), Arrays.asList(first, second), bound);
        assertEquals(200, bound.await().code);
        Reply<Boolean> frequent = new Reply<>();
        // The frequent list must reach the cloud (code 200) before the screen opens, because the
        // screen builds its rows from it.
        HomeZoneManager.getInstance().setHomeZoneItems(Arrays.<Object>asList(first, second), true, frequent);
        assertEquals(200, frequent.await().code);

        HomeCommonListActivity activity = Robolectric.buildActivity(HomeCommonListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeCommonListActivity.class)).setup().get();
        // Lets the screen's start-up work, posted to the main looper, finish before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_zonedefault_often);
        // The header, the two lights, then the plus row and the hint row.
        assertEquals(5, list.getAdapter().getItemCount());
        // The item at position 1 is kept before it is deleted, since the test does not assume
        // which light the adapter shows first. The expected survivor is worked out from it below.
        DeviceBase removed = (DeviceBase) ((com.cydalin.ui.zonebatch.adapter.ZoneDetailAdapter) list.getAdapter()).getItems().get(1);
        // After this delete the list is header, one light, plus row, hint row, so the plus row
        // moves from position 3 to position 2.
        row(list, 1).itemView.findViewById(R.id.dev_handle_del).performClick();
        row(list, 2).itemView.findViewById(R.id.btn_plus).performClick();
        // Polls for up to 15 s of wall time, idling the looper and sleeping 10 ms a round, so work
        // outside the main looper gets real time. next stays null if no screen is started in time.
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertEquals(FrequentlyUsedActivity.class.getName(), next.getComponent().getClassName());
        Reply<ZoneCommonListInfo> saved = new Reply<>();
        new UserRepository().getAreaList(saved);
        assertEquals(200, saved.await().code);
        // If position 1 held led-1, the saved list must be [led-2], and the other way round.
        String kept = removed == first ? "led-2" : "led-1";
        // The show lists are keyed by the home id as a string, so home 7 would be read under "7".
        assertEquals(Collections.<Object>singletonList(kept), saved.data.user_area_item.get("" + home).show);
    }
}
