package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.component.AppServices;
import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Device screens opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
        FamilyStorage.setRole(null);
    }

    @Test
    public void detailScreenSettingsIconOpensTheSettingsOfTheShownDevice() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000161", "pw");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(CloudSession.createHome("Home"));
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        LedLightDevice led = new LedLightDevice("led-1", 0);
        DeviceCenter.getInstance().addDevice(led);
        AppServices.getFamilyDeviceService().addDevice(led);
        int groupId = AppServices.getFamilyDeviceService().getZoneByName("led-1").groupId;

        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), "led-1", groupId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_titlebar_right).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(AppNavigator.buildDeviceSettingIntent(activity, led).getComponent(),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void sensorScreenRoomLineOpensTheRoomSettingsOfTheSensor() {
        DeviceCenter.getInstance().addDevice(new TemperHumiditySensor("th-1", 0));
        FamilyStorage.setRole("family_head");
        // As AppNavigator.openTemperHumidityDisplay opens it from the device list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTemperHumidDispActivity.class)
                .putExtra("deviceId", "th-1");
        DeviceTemperHumidDispActivity activity = Robolectric.buildActivity(DeviceTemperHumidDispActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_location).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceZoneSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("th-1", next.getStringExtra("device_id"));
    }

    @Test
    public void renameScreenSavesTheNewNameInTheCloudAndOnThePhone() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-2\",\"product_id\":7,\"name\":\"Lamp\",\"firmware_version\":\"1.0.0\"}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000162", "pw"));
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("led-2", home, bound);
        assertEquals(200, bound.await().code);
        LedLightDevice led = new LedLightDevice("led-2", 7);
        led.name = "Lamp";
        DeviceCenter.getInstance().addDevice(led);
        // As AppNavigator opens it from the device settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyDevNameActivity.class)
                .putExtra("deviceName", "Lamp").putExtra("deviceId", "led-2");
        ModifyDevNameActivity activity = Robolectric.buildActivity(ModifyDevNameActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_custom_input)).setText("Porch light");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals("Porch light", DeviceCenter.getInstance().getDevice("led-2").name);
        Reply<DeviceBaseInfo> info = new Reply<>();
        new DeviceHttpService().getDeviceBaseInfo("led-2", info);
        assertEquals(200, info.await().code);
        assertEquals("Porch light", info.data.getName());
    }

    @Test
    public void captureViewerPagesThroughTheImagesOfItsIntent() {
        // As DeviceLogActivity / AlarmMsgListItem open it: the capture URLs under "ipc_url".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPCDetectCaptureActivity.class)
                .putStringArrayListExtra("ipc_url", new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg")));
        IPCDetectCaptureActivity activity = Robolectric.buildActivity(IPCDetectCaptureActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(2131362270);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", ((android.widget.TextView) activity.findViewById(2131362272)).getText().toString());
    }

    @Test
    public void helpPageLoadsTheConfiguredHelpAddress() {
        AddDeviceHelpWebActivity activity = Robolectric.buildActivity(AddDeviceHelpWebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.start_web_view);

        assertEquals(App.getInstance().getConfig().getHelpUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
