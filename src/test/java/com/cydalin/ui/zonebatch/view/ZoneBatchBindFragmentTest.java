/*
 * Opens WidgetSelectActivity under Robolectric. Beforehand, a head user's home has one LED light
 * bound to its first zone and saved as frequent, and the widget's saved ids are set empty. The
 * first child of the first group in the expandable list is built and clicked, then back is
 * pressed. The screen must finish with RESULT_OK and a common_id_list extra of "led-1". tearDown
 * saves null widget ids before clearing the shared services and the user database.
 */
package com.cydalin.ui.zonebatch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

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
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.helper.FamilyWidgetSettings;
import com.cydalin.ui.settings.activity.WidgetSelectActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;

/**
 * The room-by-room picker of home items, as the widget settings use it, with the home's rooms
 * from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ZoneBatchBindFragmentTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        FamilyWidgetSettings.saveWidgetIds(null);
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    @Test
    public void aPickedHomeDeviceGoesBackAsTheWidgetsItem() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000146", "pw");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        DeviceBase led = new LedLightDevice("led-1", 0);
        DeviceCenter.getInstance().addDevice(led);
        Reply<ZoneGroup> bound = new Reply<>();
        // The light goes into the first zone loadZones returned; the picker's first group is where
        // its row is expected.
        AppServices.getFamilyDeviceService().bindZoneDevices(zones.data.get(0), Collections.singletonList(led), bound);
        assertEquals(200, bound.await().code);
        Reply<Boolean> frequent = new Reply<>();
        // The light is also saved as the home's frequent item before the picker opens.
        HomeZoneManager.getInstance().setHomeZoneItems(Collections.<Object>singletonList(led), true, frequent);
        assertEquals(200, frequent.await().code);
        FamilyWidgetSettings.saveWidgetIds(""); // the widget shows nothing yet

        // As AppNavigator.openWidgetSelect opens it from the widget settings.
        Activity activity = Robolectric.buildActivity(WidgetSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WidgetSelectActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.lv_zonebatch_listview);
        // getChildView gets a null convertView, so a new row view is built and clicked without the
        // group being expanded or laid out.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        // The result is checked right after back, with no polling, so the screen sets it and
        // finishes on the main thread.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // One picked item gives a common_id_list holding just its id.
        assertEquals("led-1", shadowOf(activity).getResultIntent().getStringExtra("common_id_list"));
    }
}
