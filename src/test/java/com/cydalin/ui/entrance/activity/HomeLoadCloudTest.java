/*
 * Drives MainActivity against the cloud that CloudStubRule runs in this JVM, and checks what
 * loading the chosen home brings in: devices, zones and scenes, a door-bell camera on the home
 * tab, and weather on the personal center tab. It also checks the dialogs shown for a deleted home
 * or a removed member. Each test starts the app through startAndSignUp and puts data in the cloud
 * through the same services the app uses. It then stores the user and family id locally, builds
 * MainActivity, and waits with CloudSession.idleUntil for the asynchronous result. tearDown resets
 * the shared services and storage so one test's home does not leak into the next.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.component.AppServices;
import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.ipc.monitor.IpcMonitorFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MainActivity loads the chosen home from the cloud stand-in (FamilyIntegrateManager.queryDeviceState). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class HomeLoadCloudTest {

    /**
     * The rule supplies the cloud the app's services reach. Tests pass it to CloudSession.signUp
     * and seed it with JSON for products, devices and home environment data.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Scenes, zones, devices, the stored user, the family id and the role all live outside the
        // test instance, so each is cleared here. The next test then starts with no home chosen
        // and no cached data.
        AppServices.getDeviceDataService().resetScenes();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
        FamilyStorage.setFamilyId(-1);
        FamilyStorage.setRole(null);
    }

    /** As SplashPresenter.enterApp starts the app; then the user signs up and makes a home. */
    private User startAndSignUp(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates GpbService and its binder is registered for its component name. When
        // startApp binds to that component, the bind is served in-process by this instance.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(app);
        // Sign-up happens after startApp, so the session it creates is the one the app's services
        // then use.
        return CloudSession.signUp(cloud, phone, "pw");
    }


    /** Whether a dialog with this title is showing (FamilyDialogs' CustomDialog). */
    private static boolean dialogShown(String title) {
        // Every dialog Robolectric recorded as shown is searched, not only the latest, because
        // another dialog may open after the one wanted. A dialog lacking the title view, or no
        // longer showing, does not count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(R.id.control_customize_title);
            // contentEquals compares the CharSequence from getText directly, so styled text
            // matches without a toString call.
            if (dialog.isShowing() && view != null && title.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openingMainLoadsTheHomesDevicesZonesAndScenes() throws Exception {
        User user = startAndSignUp("13800000181");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(user);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        // The seeded device must exist in the cloud before bindDevice can attach it to the new
        // home.
        cloud.seed("{\"devices\":[{\"id\":\"led-1\",\"product_id\":7,\"name\":\"Lamp\",\"firmware_version\":\"1.0.0\"}]}");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("led-1", home, bound);
        // Reply.await blocks until the service's callback arrives; code 200 means the bind
        // succeeded before the app ever opens.
        assertEquals(200, bound.await().code);
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        Reply<ZoneGroup> room = new Reply<>();
        // The room is created for this user with no devices; its groupId is used next to place the
        // scene in it.
        AppServices.getFamilyDeviceService().createZone(user.user_id, "Bedroom", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        ControlScene scene = new ControlScene(-1, "Movie");
        Instruction notice = new Instruction();
        notice.dev_id = "sendNotice";
        notice.action = "/ctrl/sys/send_notice";
        notice.type = 3;
        notice.payload = "{\"user_ids\":[-1],\"msg\":\"Movie time\"}";
        scene.updateInstructions("sendNotice", Collections.singletonList(notice));
        // Mapping the room's group id to an empty device list ties the scene to the Bedroom room
        // when it is saved.
        scene.mTempRooIdMap.put(room.data.groupId, new ArrayList<String>());
        Reply<Boolean> saved = new Reply<>();
        // requestSceneState stores the scene in the cloud; a result code other than 200 stops the
        // test here, before MainActivity is involved.
        AppServices.getDeviceDataService().requestSceneState(scene, saved);
        assertEquals(200, saved.await().code);
        // The phone starts without them: only the home load brings them.
        AppServices.getDeviceDataService().resetScenes();
        AppServices.getFamilyDeviceService().clear();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The result of idleUntil is not asserted; the three assertions below then report which of
        // device, zone or scene failed to arrive.
        CloudSession.idleUntil(() -> DeviceCenter.getInstance().getDevice("led-1") != null
                && AppServices.getFamilyDeviceService().getZoneByName("Bedroom") != null
                && !AppServices.getDeviceDataService().getSceneList().isEmpty());

        assertNotNull(DeviceCenter.getInstance().getDevice("led-1"));
        assertNotNull(AppServices.getFamilyDeviceService().getZoneByName("Bedroom"));
        assertEquals("Movie", AppServices.getDeviceDataService().getSceneList().get(0).name);
    }

    @Test
    public void aHomeWithADoorBellShowsItOnTheHomeTabAndOpensItsDetailPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the app starts; the tip visibility check further
        // down depends on the app seeing Wi-Fi and not mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        User user = startAndSignUp("13800000185");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(user);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        // The product entry gives product id 2611 a category and name; the bound device refers to
        // it by that id.
        cloud.seed("{\"products\":[{\"id\":2611,\"category_id\":570,\"name\":\"Door bell\"}],"
                + "\"devices\":[{\"id\":\"mdb-1\",\"product_id\":2611,\"name\":\"Front bell\",\"firmware_version\":\"1.0.0\"}]}");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("mdb-1", home, bound);
        assertEquals(200, bound.await().code);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The home tab shows the live view of the home's first camera, here the door bell.
        assertTrue(CloudSession.idleUntil(() -> {
            // RadioFragmentSwitcher.tabTag(0) is the home tab's tag; the camera view sits in that
            // fragment's child manager under the tag home_ipc.
            Fragment homeTab = main.get().getSupportFragmentManager().findFragmentByTag(RadioFragmentSwitcher.tabTag(0));
            return homeTab != null && homeTab.getChildFragmentManager().findFragmentByTag("home_ipc") instanceof IpcMonitorFragment;
        }));
        // On Wi-Fi, before any video has loaded, the bell view shows no "Using mobile data" tip.
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.tv_tips).getVisibility());
        // As the device list's row opens it.
        ActivityController<DeviceDetailActivity> detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), "mdb-1", -1)).setup();
        // Idling the main looper runs work the detail page posted during setup, so the isFinishing
        // check sees its outcome.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(detail.get().isFinishing());
        // Both screens are taken down explicitly, detail first, so their callbacks end before
        // tearDown clears the shared state.
        detail.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void thePersonalCenterTabShowsTheHomesWeather() throws Exception {
        User user = startAndSignUp("13800000186");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(user);
        FamilyStorage.setFamilyId(home);
        // The home_env entry is keyed by the home id just created, so the weather the tab shows
        // belongs to this home.
        cloud.seed("{\"home_env\":[{\"home_id\":" + home + ",\"location\":{\"city\":\"Hangzhou\",\"district\":\"Xihu\"},"
                + "\"weather\":{\"temp\":\"21\",\"weather\":\"Sunny\",\"img\":\"weather/d00.png\"},\"aqi\":{\"aqi\":42}}]}");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RadioGroup tabs = main.get().findViewById(R.id.bottom_tab_layout);
        // Child 3 of the bottom RadioGroup is the fourth tab, the personal center.
        tabs.getChildAt(3).performClick();
        TextView city = main.get().findViewById(R.id.tv_tab_center_city);

        // The city text fills in asynchronously, so this waits for it; temperature and weather are
        // then checked once the city has appeared.
        assertTrue(CloudSession.idleUntil(() -> "Hangzhou".contentEquals(city.getText())));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_tab_center_weather).getVisibility());
        assertEquals("21", ((TextView) main.get().findViewById(R.id.tv_tab_center_temp)).getText().toString());
        assertEquals("Sunny", ((TextView) main.get().findViewById(R.id.tv_tab_center_weather)).getText().toString());
        main.pause().stop().destroy();
    }

    @Test
    public void aDeletedHomeShowsTheFamilyDeletedDialog() throws Exception {
        User user = startAndSignUp("13800000182");
        int home = CloudSession.createHome("Home");
        FamilyOperationRequest delete = new FamilyOperationRequest();
        delete.user_token = UserSettings.getUserToken();
        delete.home_id = home;
        // execute() makes the call synchronously; status 200 means the home is already deleted in
        // the cloud before the app is opened with it as the chosen family.
        assertEquals(200, CloudSession.family().deleteHome(delete).execute().body().status);
        UserDbManager.saveUser(user);
        // The local family id still names the deleted home, which is what makes the home load find
        // it gone.
        FamilyStorage.setFamilyId(home);

        Robolectric.buildActivity(MainActivity.class).setup();
        String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_family_be_del_title);
        CloudSession.idleUntil(() -> dialogShown(title));

        assertTrue(dialogShown(title));
    }

    @Test
    public void aRemovedMemberShowsTheMemberDeletedDialog() throws Exception {
        User guest = startAndSignUp("13800000184");
        // The guest signs up first and starts the app; the head signs up second, without
        // restarting it.
        User head = CloudSession.signUp(cloud, "13800000183", "pw");
        int home = CloudSession.createHome("Home");
        CloudSession.joinByInvitation(guest, home);
        // CloudSession.use switches whose token the calls carry. The head removes the guest, then
        // the guest becomes the user the app opens as.
        CloudSession.use(head);
        FamilyOperationRequest removal = new FamilyOperationRequest();
        removal.user_token = UserSettings.getUserToken();
        removal.home_id = home;
        removal.user_id = guest.user_id;
        // The removal is confirmed with status 200 before MainActivity is built, so the load sees
        // a home this user no longer belongs to.
        assertEquals(200, CloudSession.family().deleteUser(removal).execute().body().status);
        CloudSession.use(guest);
        UserDbManager.saveUser(guest);
        FamilyStorage.setFamilyId(home);

        Robolectric.buildActivity(MainActivity.class).setup();
        String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_member_be_del_title);
        CloudSession.idleUntil(() -> dialogShown(title));

        assertTrue(dialogShown(title));
    }
}
