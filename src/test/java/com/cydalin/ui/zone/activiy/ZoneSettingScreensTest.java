/*
 * Opens the zone pickers for a device (DeviceZoneSettingActivity) and for the scene being edited
 * (SceneZoneSettingActivity) under Robolectric, against CloudStubRule's cloud. Before each test, a
 * head user signs up, creates a home, loads its zones and creates a Kitchen zone, which is kept in
 * fields. pick binds and clicks one row outside layout, at the index the zone has in the family
 * device service's list. The tests check three things: the device ends up bound to the kitchen in
 * the cloud, the editing scene's zone_id becomes the kitchen's id, and a zone created while the
 * picker is stopped shows up when it resumes.
 */
package com.cydalin.ui.zone.activiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.api.ZoneService;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The room pickers of a device and of the scene being edited, with the home's zones from the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ZoneSettingScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * Id of the home created in setup. It is used to query that home's zones straight from the
     * cloud.
     */
    private int home;
    /**
     * The ZoneGroup that createZone returned in setup. It is compared with equals against what the
     * screens and the service give back.
     */
    private ZoneGroup kitchen;

    @Before
    public void signInHeadWithARoom() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000135", "pw");
        home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        Reply<ZoneGroup> room = new Reply<>();
        // The Kitchen zone starts with no devices, so any binding found later comes from the
        // picker.
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Kitchen", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        kitchen = room.data;
    }

    @After
    public void tearDown() {
        // The scene test leaves a current scene set in the shared device data service, so that is
        // cleared along with the other shared state.
        AppServices.getDeviceDataService().clearCurrentScene();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /** Taps the picker's row of the zone, bound as the screen's list binds it. */
    private static void pick(Activity activity, ZoneGroup zone) {
        // Every row is created as view type 0. Its position is the zone's index in getAllZones, so
        // the adapter must list the same zones in the same order, and the zone must be in that
        // list.
        RecyclerView list = activity.findViewById(R.id.zone_setting_list);
        List<ZoneGroup> shown = AppServices.getFamilyDeviceService().getAllZones();
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, shown.indexOf(zone));
        row.itemView.performClick();
    }

    @Test
    public void aRoomPickedForADeviceGetsTheDeviceInTheCloud() throws Exception {
        // The device must be in DeviceCenter before the screen opens, because the intent names it
        // only by its id.
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));
        // As AppNavigator.openRoomSettings opens it for a device.
        DeviceZoneSettingActivity activity = Robolectric.buildActivity(DeviceZoneSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceZoneSettingActivity.class)
                        .putExtra("device_id", "led-1")).setup().get();

        pick(activity, kitchen);
        // The pick is followed by work outside the main looper, so the loop idles and sleeps for
        // up to 15 s until the screen finishes.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        // Reads the home's zones straight from the cloud through a signed ZoneService call, not
        // from the cached zones. Index 1 is the kitchen, created after the home's first zone.
        List<String> bound = ServiceFactory.createSignedService(ZoneService.class, new RequestConfig.Builder().rxjava().build())
                .getZoneList(new GetZoneListRequest(UserSettings.getUserToken(), home)).blockingFirst().result.get(1).bind_devices;
        assertEquals(1, bound.size());
        assertEquals("led-1", bound.get(0));
        // The local zones must agree too: getZoneByName called with the device id must give the
        // kitchen.
        assertEquals(kitchen, AppServices.getFamilyDeviceService().getZoneByName("led-1"));
    }

    @Test
    public void aRoomPickedForTheEditingSceneBecomesItsZone() {
        ControlScene scene = new ControlScene(-1, "scene");
        // The scene is registered in the device data service before the screen opens with its
        // sceneId.
        AppServices.getDeviceDataService().addScene(scene);
        // As SceneInfoView opens it from the scene edit screen.
        SceneZoneSettingActivity activity = Robolectric.buildActivity(SceneZoneSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneZoneSettingActivity.class)
                        .putExtra("sscene_id", scene.sceneId)).setup().get();

        pick(activity, kitchen);

        // The zone is read right after the tap without idling, so this pick must take effect at
        // once on the main thread.
        assertEquals(kitchen.groupId, AppServices.getDeviceDataService().getCurrentScene().zone_id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRoomCreatedFromThePickerIsListedOnReturn() throws Exception {
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));
        // Keeps the controller rather than the activity, so the picker's lifecycle can be stepped
        // below.
        ActivityController<DeviceZoneSettingActivity> screen = Robolectric.buildActivity(DeviceZoneSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceZoneSettingActivity.class)
                        .putExtra("device_id", "led-1")).setup();
        RecyclerView list = screen.get().findViewById(R.id.zone_setting_list);
        int before = list.getAdapter().getItemCount();

        // As GroupCreateActivity, opened by the add button, creates the room before it closes.
        screen.pause().stop();
        Reply<ZoneGroup> room = new Reply<>();
        AppServices.getFamilyDeviceService().createZone(AppServices.getUserManager().getUserId(), "Bedroom", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        // Bringing the picker back must reload its zones: one more zone means one more row.
        screen.restart().start().resume();

        assertEquals(before + 1, list.getAdapter().getItemCount());
    }
}
