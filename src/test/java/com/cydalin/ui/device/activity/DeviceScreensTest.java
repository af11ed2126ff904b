package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.component.AppServices;
import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.business.message.manager.DeviceMessageManager;
import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.sensor.bean.InfraredSensor;
import com.cydalin.spotmau.dev.sensor.bean.SensorEventPayload;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.Rows;
import com.cydalin.ui.device.detail.switcher.SwitcherModifyNameActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.SwitchGridView;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Device screens opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceScreensTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("devicestub.relock");
        if (!opened.isEmpty()) {
            CloudSession.signOut(opened);
        }
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
        FamilyStorage.setRole(null);
    }

    /** A signed-in family head whose home's rooms are loaded and hold the device, then its detail screen. */
    private DeviceDetailActivity openDetailOf(String account, DeviceBase device) throws Exception {
        User head = CloudSession.signUp(cloud, account, "pw");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(CloudSession.createHome("Home"));
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        DeviceCenter.getInstance().addDevice(device);
        AppServices.getFamilyDeviceService().addDevice(device);
        int groupId = AppServices.getFamilyDeviceService().getZoneByName(device.id).groupId;
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), device.id, groupId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The main screen of a signed-in user whose home holds the seeded device, then the device's
     * page as the device tab opens it, once the page has the device's answers to what it asked.
     */
    private DeviceDetailActivity atDevicePage(String account, String id) throws Exception {
        opened.add(CloudSession.atHomeWith(cloud, account, id));
        int room = AppServices.getFamilyDeviceService().getZoneByName(id).groupId;
        ActivityController<DeviceDetailActivity> page = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), id, room)).setup();
        opened.add(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CloudSession.idleUntilAnswered());
        return page.get();
    }

    @Test
    public void curtainSliderReleaseMovesTheCurtain() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cur-2\",\"product_id\":5,\"category_id\":550,\"state\":{\"close_per\":100,\"signal\":3}}]}");
        View progress = atDevicePage("13800000167", "cur-2").findViewById(R.id.view_curtain_detail_progress);
        SeekBar slider = progress.findViewById(R.id.curtain_progress);

        slider.setProgress(30);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        // A two-way curtain takes the closed share: 30% open is sent as 70, and the curtain reports it.
        assertTrue(CloudSession.idleUntil(() -> reports("cur-2", "\"close_per\":70")));
        assertTrue(devices.received("cur-2").contains("ctrl/closing {\"percent\":70}"));
        assertTrue(CloudSession.idleUntil(() -> slider.getProgress() == 30));
        // The page reads the percentage over the slider, which is high enough for a finger.
        View percent = Rows.find(progress, "30%");
        assertTrue(percent != null && percent.getWidth() > 0 && percent.getLeft() >= 0 && percent.getRight() <= progress.getWidth());
        assertTrue(slider.getHeight() >= 40 * slider.getResources().getDisplayMetrics().density);
    }

    @Test
    public void curtainBackOnlineAtTheSamePositionShowsItsArrowsAgain() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cur-4\",\"product_id\":5,\"category_id\":550,\"state\":{\"close_per\":40,\"signal\":3}}]}");
        DeviceDetailActivity activity = atDevicePage("13800000294", "cur-4");
        stateCameIn("cur-4", "close_per");
        View arrow = activity.findViewById(R.id.view_curtain_detail_lr_icon).findViewById(R.id.img_curtain_lr_scroll_right);
        // The arrows have moved to the curtain's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(arrow.isShown());

        // The curtain drops off the network and comes back where it was.
        DeviceBase curtain = DeviceCenter.getInstance().getDevice("cur-4");
        curtain.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
        assertTrue(CloudSession.idleUntil(() -> !arrow.isShown()));
        curtain.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return arrow.isShown();
        }));
    }

    private static boolean shows(ImageView image, int drawable) {
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Whether the device's last reported status holds the text (none reported yet: it doesn't). */
    private static boolean reports(String deviceId, String text) {
        return String.valueOf(DeviceCenter.getInstance().getDevice(deviceId).getRealTimeStatus()).contains(text);
    }

    /** Waits, as a user does before tapping, for the device's state to come in and reach the screen. */
    private static void stateCameIn(String deviceId, String key) throws InterruptedException {
        assertTrue(CloudSession.idleUntil(() -> reports(deviceId, key)));
        assertTrue(CloudSession.idleUntilAnswered());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void curtainFoundOnTheHomeWifiIsMovedOverTheLan() throws Exception {
        DeviceStubRule.phoneOnTheWifi();
        cloud.seed("{\"products\":[{\"id\":5,\"category_id\":550,\"name\":\"Curtain\"}],"
                + "\"devices\":[{\"id\":\"cur-3\",\"product_id\":5,\"state\":{\"close_per\":100,\"signal\":3}}]}");
        SeekBar slider = atDevicePage("13800000174", "cur-3").findViewById(R.id.curtain_progress);
        DeviceBase curtain = DeviceCenter.getInstance().getDevice("cur-3");

        // Found on the LAN once online, given its key over the push link, it answers the heartbeat.
        // Two LAN searches run at once (the device monitor's and DevBizHelper's); the later one to
        // find the curtain sets its LAN channel back and asks for a new key, and a heartbeat that
        // follows soon after one answered waits for its time: the phone's clock runs on meanwhile,
        // a quarter second a turn (a key asked for gives up after 10 s of it).
        long end = System.currentTimeMillis() + 30000;
        boolean onTheLan;
        while (!(onTheLan = curtain.isLocalConnected() && devices.received("cur-3").contains("serv/dev_heart {}"))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        assertTrue(onTheLan);
        // A later search that finds it again (DevBizHelper's) drops its key, and a new one comes in.
        CoapManager.getInstance().updateKeyForDevice(curtain);
        assertTrue(CloudSession.idleUntil(() -> CoapManager.getInstance().hasValidKey("cur-3")));

        slider.setProgress(40);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        assertTrue(CloudSession.idleUntil(() -> devices.received("cur-3").contains("ctrl/closing {\"percent\":60}")));
    }

    @Test
    public void outletSwitchTurnsTheOutletOn() throws Exception {
        // A product id of its own: the app keeps the product list it has for the whole JVM, and
        // DeviceTabTest's outlet 2402 has no channel attribute.
        cloud.seed("{\"products\":[{\"id\":2409,\"category_id\":500,\"name\":\"Outlet\",\"attrs\":[\"CH_NUM_1\"]}],"
                + "\"devices\":[{\"id\":\"out-9\",\"product_id\":2409,\"state\":{\"signal\":3,\"ch1_status\":0}}]}");
        DeviceDetailActivity activity = atDevicePage("13800000169", "out-9");
        ImageView outlet = activity.findViewById(R.id.iv_outlet_detail_outlet);
        assertTrue(CloudSession.idleUntil(() -> shows(outlet, R.drawable.device_control_socket_off)));
        // The switch is tapped once the outlet's state has come in (OutletController toggles the
        // channel it knows).
        stateCameIn("out-9", "ch1_status");

        activity.findViewById(R.id.scv_outlet_detail_controller).findViewById(R.id.tv_switcher_controller_light_1).performClick();

        assertTrue(CloudSession.idleUntil(() -> shows(outlet, R.drawable.device_control_socket_on)));
        assertTrue(devices.received("out-9").contains("ctrl/switch_on {\"channels\":[\"ch1\"]}"));
    }

    @Test
    public void switchChannelGoesOnAndOffRepeatedlyWithItsIcon() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"sw-2\",\"product_id\":2310,\"category_id\":510,"
                + "\"state\":{\"signal\":3,\"channel_num\":2,\"ch1_status\":0,\"ch2_status\":0}}]}");
        DeviceDetailActivity activity = atDevicePage("13800000170", "sw-2");
        View second = activity.findViewById(R.id.scv_switcher_detail_controller).findViewById(R.id.tv_switcher_controller_light_2);
        assertTrue(CloudSession.idleUntil(() -> second.isShown()));
        // Tapped once the switch's state has come in (SwitchPresenter toggles the state it knows).
        stateCameIn("sw-2", "ch2_status");

        second.performClick();

        assertTrue(CloudSession.idleUntil(() -> reports("sw-2", "\"ch2_status\":1")));
        assertTrue(devices.received("sw-2").contains("ctrl/switch_on {\"channels\":[\"ch2\"]}"));

        // Off and on again, each tap once the icon (the second channel's) shows the state before it.
        View grid = activity.findViewById(R.id.sgl_switcher_detail_icon);
        assertTrue(CloudSession.idleUntil(() -> channelShows(grid, 1, R.drawable.transition_switch_light2_on)));
        second.performClick();
        assertTrue(CloudSession.idleUntil(() -> reports("sw-2", "\"ch2_status\":0")
                && channelShows(grid, 1, R.drawable.transition_switch_light2_off)));
        second.performClick();
        assertTrue(CloudSession.idleUntil(() -> reports("sw-2", "\"ch2_status\":1")
                && channelShows(grid, 1, R.drawable.transition_switch_light2_on)));
        assertTrue(devices.received("sw-2").contains("ctrl/switch_off {\"channels\":[\"ch2\"]}"));
        // One square a channel, also once the switch's channel names have come in from the cloud
        // (the page is told again that the switch is attached).
        assertTrue(CloudSession.idleUntil(() -> !DeviceCenter.getInstance().getDevice("sw-2").getExtendData().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) grid.findViewWithTag(0).getParent()).getChildCount());
    }

    /** Whether the switch grid's item of the channel (added once its state comes in) shows the drawable. */
    private static boolean channelShows(View grid, int channel, int drawable) {
        View item = grid.findViewWithTag(channel);
        return item != null && shows(((SwitchGridView.SwitchGridItemView) item).getImageView(), drawable);
    }

    @Test
    public void unlockSliderDraggedAlongAsksThePasswordAndUnlocksTheLockAgainOnceItLockedItself() throws Exception {
        System.setProperty("devicestub.relock", "300"); // the lock locks itself 0.3 s after it opened
        // A lock whose firmware takes a head's unlock code without a lock user id (AutoDoorLock).
        cloud.seed("{\"devices\":[{\"id\":\"lock-2\",\"product_id\":2004,\"category_id\":520,"
                + "\"firmware_version\":\"1.00.84.0920.3.01.64.0702\",\"state\":{\"mode\":1,\"freeze\":0,"
                + "\"remote_unlock\":1,\"lock_state\":0,\"signal\":3}}]}");
        DeviceDetailActivity activity = atDevicePage("13800000175", "lock-2");
        View knob = activity.findViewById(R.id.iv_unlocking_slide_controller);
        assertTrue(CloudSession.idleUntil(knob::isShown));
        stateCameIn("lock-2", "remote_unlock");
        LockFixture.slideToUnlock(activity, knob);

        // The password is typed on the dialog's keyboard.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InputPwdDialog");
        assertNotNull(dialog);
        LockFixture.type123456(dialog);

        // The lock opens and tells the page, which shows its unlocked result.
        String unlocked = RuntimeEnvironment.getApplication().getString(R.string.doorlock_unlocking_succ);
        assertTrue(CloudSession.idleUntil(() -> unlocked.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.doorlock_slide_end),
                ((TextView) activity.findViewById(R.id.tv_unlocking_slide_status)).getText().toString());
        assertTrue(devices.received("lock-2").stream().anyMatch(c -> c.startsWith("ctrl/unlocking ")));

        // It locks itself and tells the page, which shows it locked once its unlock animation is over.
        assertTrue(CloudSession.idleUntil(() -> reports("lock-2", "\"lock_state\":0")));
        TextView status = activity.findViewById(R.id.tv_unlocking_slide_status);
        String locked = RuntimeEnvironment.getApplication().getString(R.string.doorlock_slide_unlock);
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return locked.equals(status.getText().toString()) && !status.isLayoutRequested(); // laid out anew
        }));
        assertEquals(255, ((ImageView) knob).getImageAlpha()); // the knob is drawn again
        ShadowToast.reset();
        LockFixture.slideToUnlock(activity, knob);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InputPwdDialog");
        assertNotNull(dialog);
        LockFixture.type123456(dialog);
        assertTrue(CloudSession.idleUntil(() -> unlocked.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, devices.received("lock-2").stream().filter(c -> c.startsWith("ctrl/unlocking ")).count());
    }

    @Test
    public void tapOnTheUnlockKnobBackAtTheStartAfterAnUnlockAsksNoPassword() throws Exception {
        System.setProperty("devicestub.relock", "300"); // the lock locks itself 0.3 s after it opened
        cloud.seed("{\"devices\":[{\"id\":\"lock-3\",\"product_id\":2004,\"category_id\":520,"
                + "\"firmware_version\":\"1.00.84.0920.3.01.64.0702\",\"state\":{\"mode\":1,\"freeze\":0,"
                + "\"remote_unlock\":1,\"lock_state\":0,\"signal\":3}}]}");
        DeviceDetailActivity activity = atDevicePage("13800000291", "lock-3");
        View knob = activity.findViewById(R.id.iv_unlocking_slide_controller);
        assertTrue(CloudSession.idleUntil(knob::isShown));
        stateCameIn("lock-3", "remote_unlock");
        LockFixture.slideToUnlock(activity, knob);
        LockFixture.type123456((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InputPwdDialog"));
        String unlocked = RuntimeEnvironment.getApplication().getString(R.string.doorlock_unlocking_succ);
        assertTrue(CloudSession.idleUntil(() -> unlocked.equals(ShadowToast.getTextOfLatestToast())));
        // The lock locks itself and the page puts its slider back at the start.
        assertTrue(CloudSession.idleUntil(() -> reports("lock-3", "\"lock_state\":0")));
        TextView status = activity.findViewById(R.id.tv_unlocking_slide_status);
        String locked = RuntimeEnvironment.getApplication().getString(R.string.doorlock_slide_unlock);
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return locked.equals(status.getText().toString()) && !status.isLayoutRequested();
        }));

        // A tap on the knob, which is not slid along, unlocks nothing.
        Rect at = new Rect();
        knob.getGlobalVisibleRect(at);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InputPwdDialog"));
    }

    @Test
    public void centralBoxRestartFromTheSettingsLeftAtOnceKeepsTheAppRunning() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cbox-2\",\"product_id\":1000,\"category_id\":100}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800000292", "cbox-2"));
        ActivityController<DeviceInfoSettingActivity> settings = Robolectric.buildActivity(DeviceInfoSettingActivity.class,
                AppNavigator.buildDeviceSettingIntent(RuntimeEnvironment.getApplication(), DeviceCenter.getInstance().getDevice("cbox-2"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        settings.get().findViewById(R.id.btn_setting_reboot).performClick();
        Rows.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.get().getString(R.string.common_ok));

        // The user leaves the settings at once; the box takes the restart and the app its answer.
        settings.pause().stop().destroy();
        assertTrue(CloudSession.idleUntil(() -> devices.received("cbox-2").contains("ctrl/reboot {}")));
        assertTrue(CloudSession.idleUntilAnswered());
        // The gone screen's wait (2 s at least) for the answer runs out without ending the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firmwareCheckOfTheSettingsAsksTheDeviceAndShowsTheNewVersion() throws Exception {
        cloud.seed("{\"versions\":[{\"product_id\":7,\"version\":\"1.2.0\",\"description\":\"Brighter\"}],"
                + "\"devices\":[{\"id\":\"led-4\",\"product_id\":7,\"category_id\":560,\"firmware_version\":\"1.0.0\","
                + "\"state\":{\"upgrd_status\":0,\"status\":1}}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800000173", "led-4"));
        ActivityController<DeviceInfoSettingActivity> settings = Robolectric.buildActivity(DeviceInfoSettingActivity.class,
                AppNavigator.buildDeviceSettingIntent(RuntimeEnvironment.getApplication(), DeviceCenter.getInstance().getDevice("led-4"))).setup();
        opened.add(settings);
        shadowOf(Looper.getMainLooper()).idle();

        settings.get().findViewById(R.id.siv_setting_firmware_ver).performClick();
        ActivityController<FirmwareUpdateActivity> check = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        opened.add(check);

        TextView newest = check.get().findViewById(R.id.tv_new_ver);
        assertTrue(CloudSession.idleUntil(() -> "V1.2.0".contentEquals(newest.getText())));
        // The device was asked its upgrade state (upgrd_status of its status) first.
        assertTrue(devices.received("led-4").contains("ctrl/query_status {}"));
        // The page's button asks, in words, to install it now; Upgrade now tells the device.
        check.get().findViewById(R.id.btn_upgrade).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Rows.find(ask, check.get().getString(R.string.firmware_upgrade_ask_msg)));
        Rows.tap(ask, check.get().getString(R.string.firmware_wifi_ble_upgrade_dialog_sure));
        assertTrue(CloudSession.idleUntil(() -> devices.received("led-4").stream()
                .anyMatch(c -> c.startsWith("serv/firm_up "))));
    }

    @Test
    public void infoPageOfADeviceReportingNoUpgradeStateOpensWithItsFirmwareVersion() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-5\",\"product_id\":7,\"category_id\":560,\"firmware_version\":\"1.0.0\","
                + "\"state\":{\"status\":1}}]}");
        DeviceDetailActivity detail = atDevicePage("13800000200", "led-5");
        // What would end the app (its crash handler): an exception on any of its threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            detail.findViewById(R.id.iv_titlebar_right).performClick();
            ActivityController<DeviceInfoSettingActivity> settings = Robolectric.buildActivity(DeviceInfoSettingActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup();
            opened.add(settings);

            // The device is asked its upgrade state; with none in its status the page shows the
            // version it has.
            SettingItemView firmware = settings.get().findViewById(R.id.siv_setting_firmware_ver);
            assertTrue(CloudSession.idleUntil(() -> "V1.0.0".contentEquals(firmware.getContentTextView().getText())));
            assertTrue(devices.received("led-5").contains("ctrl/query_status {}"));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void waterSensorPageGetsTheStatusTheSensorAnswersItsQueryWith() throws Exception {
        cloud.seed("{\"products\":[{\"id\":2130,\"category_id\":210,\"name\":\"Water sensor\"}],"
                + "\"devices\":[{\"id\":\"water-1\",\"product_id\":2130,\"coap_ver\":4,\"state\":{\"wtss\":1,\"signal\":3}}]}");
        atDevicePage("13800000201", "water-1");

        // Addressed as a V4 device (ti=water-1), the sensor answers its status query with its status.
        assertTrue(CloudSession.idleUntil(() -> reports("water-1", "\"wtss\":1")));
        assertTrue(devices.received("water-1").contains("ctrl/query_status {}"));
    }

    @Test
    public void centralBoxRestartRebootsTheBox() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cbox-1\",\"product_id\":1000,\"category_id\":100}]}");
        DeviceDetailActivity activity = atDevicePage("13800000168", "cbox-1");

        activity.findViewById(R.id.tv_cbox_detail_reset).performClick();

        // The box acknowledges it and stays online: after the screen's wait for it to come back (35 s
        // on the main looper's clock, run here ten times faster than the answer's real time), success.
        String success = activity.getString(R.string.cbox_reboot_su);
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return success.equals(ShadowToast.getTextOfLatestToast());
        }));
        assertTrue(devices.received("cbox-1").contains("ctrl/reboot {}"));
    }

    @Test
    public void detailScreenSettingsIconOpensTheSettingsOfTheShownDevice() throws Exception {
        LedLightDevice led = new LedLightDevice("led-1", 0);
        DeviceDetailActivity activity = openDetailOf("13800000161", led);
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
    public void sensorScreenOpensAgainAfterRotation() {
        DeviceCenter.getInstance().addDevice(new TemperHumiditySensor("th-1", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTemperHumidDispActivity.class)
                .putExtra("deviceId", "th-1");
        ActivityController<DeviceTemperHumidDispActivity> controller =
                Robolectric.buildActivity(DeviceTemperHumidDispActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void sensorScreenOpensForAnIdThePhoneHoldsNoSensorUnder() {
        // As AppNavigator.openTemperHumidityDisplay opens it, for a sensor DeviceCenter does not hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTemperHumidDispActivity.class)
                .putExtra("deviceId", "th-gone");
        DeviceTemperHumidDispActivity activity = Robolectric.buildActivity(DeviceTemperHumidDispActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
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
        // The name field sits under the title bar.
        assertTrue(activity.findViewById(R.id.tb_dev_name_title).getBottom() <= activity.findViewById(R.id.et_dev_name).getTop());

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
    public void settingsLockShieldsTheMessagesOfTheDeviceInTheCloud() throws Exception {
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000164", "pw"));
        DeviceSettingsActivity activity = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class).putExtra("device_id", "led-7")).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (!DeviceMessageManager.loaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        activity.findViewById(R.id.device_detail_lock).performClick();
        while (activity.busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isDeviceRegistered());
        Reply<List<String>> shielded = new Reply<>();
        DeviceMessageManager.getInstance().loadDeviceList(shielded);
        assertEquals(Arrays.asList("led-7"), shielded.await().data);
    }

    @Test
    public void curtainTypeChoiceIsSavedForTheCurtainInTheCloud() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cur-1\",\"product_id\":5,\"name\":\"Curtain\",\"firmware_version\":\"1.0.0\"}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000165", "pw"));
        Curtain curtain = new Curtain("cur-1", 5);
        DeviceCenter.getInstance().addDevice(curtain);
        // As AppNavigator.openCurtainType opens it from the curtain's settings.
        CurtainSetTtypeActivity activity = Robolectric.buildActivity(CurtainSetTtypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurtainSetTtypeActivity.class).putExtra("deviceId", "cur-1")).setup().get();
        // The page asks the cloud for the curtain's type as it opens; the user picks once it answered
        // (an answer coming after the choice would put the old type back).
        assertTrue(CloudSession.idleUntil(() -> curtain.curtainType != null));

        activity.findViewById(R.id.rl_curtaintype_left).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Curtain.CurtainType.LeftOpen, curtain.getCurtainType());
        Reply<Curtain.CurtainType> saved = new Reply<>();
        new Curtain("cur-1", 5).queryCurtainType(saved);
        assertEquals(Curtain.CurtainType.LeftOpen, saved.await().data);
    }

    @Test
    public void switchRenameSavesTheSwitchNameInTheCloudAndOnThePhone() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"sw-1\",\"product_id\":9,\"name\":\"Switch\",\"firmware_version\":\"1.0.0\"}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000166", "pw"));
        int home = CloudSession.createHome("Home");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("sw-1", home, bound);
        assertEquals(200, bound.await().code);
        DeviceCenter.getInstance().addDevice(new SwitcherDevice("sw-1", 9));
        // As AppNavigator opens the rename page of a switch.
        SwitcherModifyNameActivity activity = Robolectric.buildActivity(SwitcherModifyNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwitcherModifyNameActivity.class).putExtra("deviceId", "sw-1")).setup().get();
        // The name field sits under the title bar, whose Done saves.
        assertTrue(activity.findViewById(R.id.tb_titlebar).getBottom() <= activity.findViewById(R.id.et_device_name).getTop());

        ((ClearableEditText) activity.findViewById(R.id.et_device_name)).setText("Hall");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals("Hall", DeviceCenter.getInstance().getDevice("sw-1").name);
        Reply<DeviceBaseInfo> info = new Reply<>();
        new DeviceHttpService().getDeviceBaseInfo("sw-1", info);
        assertEquals("Hall", info.await().data.getName());
    }

    @Test
    public void bodySensorScreenShowsTheAlarmTheSensorReports() {
        DeviceCenter.getInstance().addDevice(new InfraredSensor("bs-1", 0));
        // As DoorlockNavigator opens a sensor's page.
        BodySensorActivity activity = Robolectric.buildActivity(BodySensorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BodySensorActivity.class).putExtra("deviceId", "bs-1")).setup().get();

        CoapMessage detected = new CoapMessage(1, "bs-1");
        detected.uri = "event/detect_sbd";
        detected.payload = new SensorEventPayload();
        DeviceCenter.getInstance().onPacket(detected);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.body_sensor_alarm),
                ((android.widget.TextView) activity.findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void deviceInfoNameRowOpensTheRenamePageOfTheDevice() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-8\",\"product_id\":7,\"name\":\"Desk\",\"dev_sn\":\"A12345678901234\",\"firmware_version\":\"1.0.0\"}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000169", "pw"));
        // The app's start (SplashPresenter) registers the device components the settings page calls.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        LedLightDevice led = new LedLightDevice("led-8", 0);
        led.name = "Desk";
        DeviceCenter.getInstance().addDevice(led);
        FamilyStorage.setRole("family_head");
        // As AppNavigator.buildDeviceSettingIntent opens it for a device without its own settings page.
        DeviceInfoSettingActivity activity = Robolectric.buildActivity(DeviceInfoSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoSettingActivity.class).putExtra("device_id", "led-8")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.siv_setting_name).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyDevNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("led-8", next.getStringExtra("deviceId"));
        assertEquals("Desk", next.getStringExtra("deviceName"));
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
    public void recordSearchForAPhoneNumberOffersNoLockUserIdSearch() {
        // As the lock's record page opens it (DoorlockOpenRecordActivity.openSearch). A lock user id
        // is an int; searching an 11-digit phone number by id would crash the page.
        SearchDoorlockRecordActivity activity = Robolectric.buildActivity(SearchDoorlockRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchDoorlockRecordActivity.class)
                        .putExtra("device_id", "lock-7")).setup().get();

        ((EditText) activity.findViewById(2131362553)).setText("13800000171");

        assertEquals(View.GONE, activity.findViewById(2131362559).getVisibility());
    }

    @Test
    public void helpPageLoadsTheConfiguredHelpAddress() {
        AddDeviceHelpWebActivity activity = Robolectric.buildActivity(AddDeviceHelpWebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.start_web_view);

        assertEquals(App.getInstance().getConfig().getHelpUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void v3CameraLiveViewSaysItCouldNotConnect() throws Exception {
        // The V3 camera reports its P2P id; the P2P client (the library's stand-in) reaches no camera.
        cloud.seed("{\"devices\":[{\"id\":\"cam-4\",\"product_id\":2504,\"category_id\":530,"
                + "\"name\":\"Garden\",\"state\":{\"p2p_id\":\"GARDEN-P2P-4\"}}]}");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ipc_play_error),
                liveViewOfTheHomeCamera("13800000302", "cam-4"));
    }

    @Test
    public void liveViewOfACameraThatHasNotToldItsP2pIdAsksTheCameraForIt() throws Exception {
        // A camera (an IPCPlayer, as the app builds this product) whose status carries no P2P id.
        cloud.seed("{\"devices\":[{\"id\":\"cam-5\",\"product_id\":2502,\"category_id\":530,"
                + "\"name\":\"Porch\",\"state\":{\"signal\":3}}]}");

        // The live view asks the camera for its status again; with no P2P id in it, it cannot play.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ipc_play_error),
                liveViewOfTheHomeCamera("13800000303", "cam-5"));
        List<String> sent = devices.received("cam-5");
        assertTrue(sent.subList(sentBeforeLiveView, sent.size()).contains("ctrl/query_status {}"));
    }

    /** How many requests the camera had been sent when its live view opened. */
    private int sentBeforeLiveView;

    /**
     * The home tab shows the home's camera; its full-screen button opens the live view over the
     * main screen. Answers the first message the live view shows.
     */
    private String liveViewOfTheHomeCamera(String account, String id) throws Exception {
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, account, id);
        opened.add(main);
        assertTrue(CloudSession.idleUntil(() -> homeCameraView(main) != null && homeCameraView(main).getView() != null));
        homeCameraView(main).getView().findViewById(R.id.btn_fullscreen).performClick();
        Intent live = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        int toasts = ShadowToast.shownToastCount();
        sentBeforeLiveView = devices.received(id).size();

        opened.add(Robolectric.buildActivity(IPCSingleActivity.class, live).setup());

        assertTrue(CloudSession.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        return ShadowToast.getTextOfLatestToast();
    }

    private static Fragment homeCameraView(ActivityController<MainActivity> main) {
        Fragment homeTab = main.get().getSupportFragmentManager().findFragmentByTag(RadioFragmentSwitcher.tabTag(0));
        return homeTab == null ? null : homeTab.getChildFragmentManager().findFragmentByTag("home_ipc");
    }
}
