/*
 * Robolectric tests of the add-device screens: the LAN scan page, the category add list, the
 * camera and door guides, the doorbell's Wi-Fi QR code, and the QR scanners for new devices,
 * device serials and lock serials. Tests that need the cloud seed the cloud stub with JSON and
 * sign in through CloudSession, and the device stub rule answers LAN requests. Page controllers of
 * signed-in tests go into opened so tearDown can sign them out. Shared singletons (DeviceSnChecker
 * settings, DeviceCenter, the user database) are reset after each test. Asynchronous steps are
 * awaited with CloudSession.idleUntil or a loop that idles the main looper.
 */
package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.scan.doorlock.QrCodeLockSnScanActivity;
import com.cydalin.ui.device.scan.guide.MadAddDevGuideActivity;
import com.cydalin.ui.device.scan.doorlock.AddLockSelectActivity;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchQrCodeActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbSelectActivity;
import com.cydalin.ui.Rows;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.DevSnScanDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The add-device screens: the guide, the Wi-Fi QR code for the camera, and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ScanScreensTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    /**
     * Holds the controllers of pages opened in signed-in tests, handed to CloudSession.signOut in
     * tearDown. Tests that add nothing skip the sign-out.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Null clears the Wi-Fi settings that the QR-code tests put in place.
        DeviceSnChecker.setSettings(null);
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
        if (!opened.isEmpty()) {
            CloudSession.signOut(opened);
        }
    }

    /** The app's start (SplashPresenter) registers the device components the screens call. */
    static void startApp() {
        // Builds the service and registers its binder, so a bindService for GpbService made inside
        // startApp connects to this instance.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(RuntimeEnvironment.getApplication());
        // Runs the work startApp posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scanFindsTheSeededSwitchOnTheLanAndBindsItToTheHomeAndTheDeviceTabListsIt() throws Exception {
        // Seeds one product in category 510 and one device of it with a serial. The scan is
        // expected to find sw-9 and show the product's name "Switch".
        cloud.seed("{\"products\":[{\"id\":9,\"category_id\":510,\"name\":\"Switch\"}],"
                + "\"devices\":[{\"id\":\"sw-9\",\"product_id\":9,\"firmware_version\":\"1.0.0\",\"dev_sn\":\"A12345678901239\"}]}");
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000171");
        opened.add(main);
        // startApp runs once a JVM, and an earlier test's DeviceCenter.clearDevices dropped the
        // device center listeners it registered, which bring a bound device to the device tab.
        FamilyIntegrateManager.getInstance().init();
        onHomeWifi();
        ActivityController<ScanDeviceActivity> scan = lanScan();
        opened.add(scan);
        ScanDeviceActivity activity = scan.get();

        // Waits until the found switch is in DeviceCenter, then asks the device HTTP service for
        // its base info. A non-null activate time shows the switch is bound in the cloud.
        assertTrue(CloudSession.idleUntil(() -> DeviceCenter.getInstance().getDevice("sw-9") != null));
        Reply<DeviceBaseInfo> info = new Reply<>();
        new DeviceHttpService().getDeviceBaseInfo("sw-9", info);
        assertNotNull(info.await().data.getUserActivateTime());
        RecyclerView list = activity.findViewById(R.id.lvDeviceFind);
        // Row 0 is created and bound by hand through the adapter instead of being read from the
        // laid-out list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Switch", ((TextView) row.itemView.findViewById(R.id.tvDevName)).getText().toString());
        // Done, under the found switch, shows whole inside the list.
        View page = activity.getWindow().getDecorView();
        assertTrue(CloudSession.idleUntil(() -> Rows.find(page, activity.getString(R.string.global_complete)) != null));
        View done = Rows.find(page, activity.getString(R.string.global_complete));
        // Done's bottom, offset by its parent's top, must fit within the list's height, so the
        // button is fully visible.
        assertTrue(done.getHeight() > 0 && ((View) done.getParent()).getTop() + done.getBottom() <= list.getHeight());

        // Back on the device tab, its row asks the switch, found on the LAN, for its upgrade status:
        // the LAN reply has no body here (no staV1 cipher).
        activity.findViewById(R.id.iv_titlebar_left).performClick();
        ((RadioGroup) main.get().findViewById(R.id.bottom_tab_layout)).getChildAt(1).performClick();
        // The device tab's fragment is found by the tag RadioFragmentSwitcher gives tab 1, the tab
        // clicked above.
        RecyclerView rows = main.get().getSupportFragmentManager().findFragmentByTag(RadioFragmentSwitcher.tabTag(1))
                .getView().findViewById(R.id.swipe_target);
        // A single row means the bound switch has reached the device tab.
        assertTrue(CloudSession.idleUntil(() -> rows.getAdapter().getItemCount() == 1));
        RecyclerView.ViewHolder tabRow = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(tabRow, 0);
        // Waits until the upgrade-status request sent by the bound row is answered, then reads the
        // name.
        assertTrue(CloudSession.idleUntilAnswered());
        assertEquals("Switch", ((TextView) tabRow.itemView.findViewById(R.id.text_name)).getText().toString());
    }

    /** The LAN scan as the device tab's add list opens it, past its Wi-Fi dialog (the Wi-Fi is not saved: skip). */
    private static ActivityController<ScanDeviceActivity> lanScan() {
        // setup() shows the Wi-Fi dialog at once, so it is the latest dialog when its left button
        // is clicked.
        ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_button_text).performClick();
        return scan;
    }

    /** On the home Wi-Fi, with the location permission the search asks for. */
    private static void onHomeWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so the page sees the phone on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scansWifiDialogChooseOpensThePhonesWifiSettings() {
        onHomeWifi();
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View choose = ShadowDialog.getLatestDialog().findViewById(R.id.ivSsid);
        // 48dp is converted to pixels by the density, and the choose control must be at least that
        // tall.
        assertTrue(choose.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);

        choose.performClick();

        // The settings page is started for a result, so the intent is read from the result-started
        // record and not from the next plain start.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.finish();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lanScansHelpLinesKeepTheSpacesBetweenTheirPieces() {
        onHomeWifi();
        ScanDeviceActivity activity = lanScan().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Both texts are joined from pieces at runtime; these checks catch a lost space before
        // "tap here" and before "Add a gateway first.".
        assertTrue(((TextView) activity.findViewById(R.id.tv_error_wifi)).getText().toString().contains(", tap here"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_add_cbox_tips)).getText().toString().endsWith("one. Add a gateway first."));
        activity.finish();
    }

    @Test
    public void skippingTheCameraGuideOpensTheScannerForItsCategory() {
        MadAddDevGuideActivity activity = Robolectric.buildActivity(MadAddDevGuideActivity.class,
                MadAddDevGuideActivity.createIntent(RuntimeEnvironment.getApplication(), CategoryType.MDB)).setup().get();

        // The title bar's right text is the guide's skip.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        // The category given to the guide is forwarded unchanged to the scanner, and the guide
        // then finishes itself.
        assertEquals(CategoryType.MDB, next.getSerializableExtra("category"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippingTheSmartDoorGuideOpensTheScannerAskingForTheDoorsCode() throws Exception {
        // The maker's back office names the kinds of device; the app's start (SplashPresenter) asks the cloud.
        cloud.seed("{\"categories\":[{\"id\":580,\"name\":\"Smart door\"}]}");
        // Fetches category names from the seeded cloud and waits until 580 has one, before the
        // scanner's tip reads it.
        ProductManager.Companion.getInstance().startUpdating(RuntimeEnvironment.getApplication());
        assertTrue(CloudSession.idleUntil(() -> ProductManager.Companion.getInstance().getCategoryName(580) != null));
        giveCamera();
        MadAddDevGuideActivity guide = Robolectric.buildActivity(MadAddDevGuideActivity.class,
                MadAddDevGuideActivity.createIntent(RuntimeEnvironment.getApplication(), CategoryType.SmartDoor)).setup().get();
        guide.findViewById(R.id.tv_titlebar_right).performClick();

        // The scanner is built from the exact intent the guide started, so all its extras come
        // from the guide.
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();

        // The tip must end with the seeded name for category 580.
        assertTrue(((TextView) scanner.findViewById(R.id.tv_scan_top_tips)).getText().toString().endsWith(" Smart door"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addListShowsEachKindOfDeviceAsANamedTile() throws Exception {
        // The maker's back office names the kinds of device; the app's start (SplashPresenter) asks the cloud.
        cloud.seed("{\"categories\":[{\"id\":570,\"name\":\"Video door bell\"},{\"id\":550,\"name\":\"Curtain\"}]}");
        ProductManager.Companion.getInstance().startUpdating(RuntimeEnvironment.getApplication());
        assertTrue(CloudSession.idleUntil(() -> ProductManager.Companion.getInstance().getCategoryName(570) != null));
        ManuallyAddDeviceListActivity activity = Robolectric.buildActivity(ManuallyAddDeviceListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rlv_category_list);

        // A tile is a fraction of the list, and each (all but the sub-device heading) shows its name.
        assertTrue(list.getChildAt(0).getHeight() > 0 && list.getChildAt(0).getHeight() < list.getHeight() / 3);
        // Rows 0, 1 and 7 are checked. Row 2 is the sub-device heading (see the next test), which
        // has no name, so it is skipped.
        for (int i : new int[]{0, 1, 7}) {
            RecyclerView.ViewHolder tile = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(tile, i);
            assertTrue(((TextView) tile.itemView.findViewById(R.id.tv_category_name)).getText().length() > 0);
        }
    }

    @Test
    public void cameraTileOfTheAddListOpensTheCameraAddPage() {
        ManuallyAddDeviceListActivity activity = Robolectric.buildActivity(ManuallyAddDeviceListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rlv_category_list);
        // Row 2 is the sub-device header, so the camera (third category) is row 3.
        RecyclerView.ViewHolder tile = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(3));
        list.getAdapter().bindViewHolder(tile, 3);

        tile.itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManuallyAddDeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extras are compared in their string form against what createIntent builds with IPC
        // for both categories, so the keys and values must match exactly.
        assertEquals(ManuallyAddDeviceDetailActivity.createIntent(activity, CategoryType.IPC, CategoryType.IPC).getExtras().toString(),
                next.getExtras().toString());
    }

    @Test
    public void doorbellNoTouchChoiceOpensTheWifiSettingOfTheNoTouchFlow() {
        AddMdbSelectActivity activity = Robolectric.buildActivity(AddMdbSelectActivity.class).setup().get();

        activity.findViewById(R.id.btn_mdb_add_no_touch).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMdbNoTouchSettingActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default, so a missing category id fails the check.
        assertEquals(CategoryType.MDB.id, next.getIntExtra("category_id", -1));
    }

    @Test
    public void wifiLockChoiceWithoutACentralBoxAsksToAddOneFirst() {
        AddLockSelectActivity activity = Robolectric.buildActivity(AddLockSelectActivity.class).setup().get();

        activity.findViewById(R.id.btn_lock_add_wifi).performClick();

        // With no central box set up, the click shows a CustomDialog and starts no page, so
        // getNextStartedActivity returns null.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiQrCodeShowsTheSavedNetworkAndScanOpensTheScanner() {
        // As AddMdbNoTouchSettingActivity does before it opens the screen.
        WifiConfigBean wifi = new WifiConfigBean();
        wifi.setSsid("home-net");
        wifi.setPassword("secret");
        // The network is saved before the page is built, because the QR drawable is checked
        // straight after setup.
        DeviceSnChecker.setSettings(wifi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMdbNoTouchQrCodeActivity.class)
                .putExtra("category_id", CategoryType.MDB.id).putExtra("from_type", false);
        AddMdbNoTouchQrCodeActivity activity = Robolectric.buildActivity(AddMdbNoTouchQrCodeActivity.class, intent).setup().get();

        // The QR code must already be a bitmap drawable when setup returns.
        assertTrue(((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.btn_mdb_qrcode_scan).performClick();

        // The scanner is started for a result, so the intent is read from the result-started
        // record.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CategoryType.MDB, next.getSerializableExtra("category"));
    }

    @Test
    public void doorbellsWifiQrCodeFindsTheDoorbellOnTheLanAndShowsItAdded() throws Exception {
        // Seeds a doorbell product and device db-4 with coap_ver 4 and a serial. The page is
        // expected to find db-4 on the LAN.
        cloud.seed("{\"products\":[{\"id\":54,\"category_id\":540,\"name\":\"Door bell\"}],"
                + "\"devices\":[{\"id\":\"db-4\",\"product_id\":54,\"coap_ver\":4,\"firmware_version\":\"1.0.0\",\"dev_sn\":\"A54000000000004\"}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800000173"));
        onHomeWifi();
        WifiConfigBean wifi = new WifiConfigBean();
        wifi.setSsid("home-net");
        wifi.setPassword("secret");
        DeviceSnChecker.setSettings(wifi);
        // As the doorbell's add flow (AddMdbNoTouchSettingActivity) opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMdbNoTouchQrCodeActivity.class)
                .putExtra("category_id", CategoryType.Doorbell.id).putExtra("from_type", true);
        AddMdbNoTouchQrCodeActivity activity = Robolectric.buildActivity(AddMdbNoTouchQrCodeActivity.class, intent).setup().get();

        // Once the doorbell is found, the page finishes and starts MadDeviceFoundActivity with the
        // doorbell's id.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MadDeviceFoundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("db-4", next.getStringExtra("deviceId"));
    }

    /** A phone with a camera, as the scanners check before they start. */
    public static void giveCamera() {
        // Registers both the camera feature flag and a back-facing camera as camera 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void scannedSnOfTheDeviceIsBoundToItInTheCloud() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"led-5\",\"product_id\":7,\"name\":\"Lamp\",\"firmware_version\":\"1.0.0\"}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000163", "pw"));
        int home = CloudSession.createHome("Home");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        // The lamp is bound to the new home directly through the HTTP service, and code 200 is
        // required before the app's components start.
        new DeviceHttpService().bindDevice("led-5", home, bound);
        assertEquals(200, bound.await().code);
        // Registers the components the serial scanner calls.
        startApp();
        LedLightDevice led = new LedLightDevice("led-5", 7);
        led.name = "Lamp"; // as the device list gives it
        DeviceCenter.getInstance().addDevice(led);
        giveCamera();
        // As DevSnScanDialog opens it for the device.
        QrCodeDeviceSnScanActivity activity = Robolectric.buildActivity(QrCodeDeviceSnScanActivity.class,
                QrCodeDeviceSnScanActivity.createIntent(RuntimeEnvironment.getApplication(), "led-5")).setup().get();
        // Android hands the page its camera surface; the phone's camera has a torch, and the light's
        // words, on a row a finger can tap, turn it on.
        SurfaceView preview = activity.findViewById(R.id.sv_scan_family_view);
        // Calls surfaceCreated on each registered callback, as Android does when the surface
        // appears, so the page's camera manager has a camera to return below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = activity.getCameraManager().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Torch is made a supported mode and the flash starts off, so the tap below can only pass
        // by switching to torch.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        View light = activity.findViewById(R.id.ll_doorlock_light);
        // The light row must be at least 48dp tall in pixels.
        assertTrue(light.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        Rows.tap(light, activity.getString(R.string.dev_sn_scan_light_open));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // A code that is no serial number of the device says so, naming the device.
        activity.handleDecode(new Result("000000000000000", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("This serial number is not valid for Lamp", ShadowToast.getTextOfLatestToast());
        activity.handleDecode(new Result("A12345678901234", null, null, BarcodeFormat.QR_CODE), null);
        // The valid serial is saved through the cloud asynchronously, so the loop idles the main
        // looper every 10 ms for up to 15 seconds until the page finishes.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        // The serial ends up on the same LedLightDevice object registered above.
        assertEquals("A12345678901234", led.devSn);
    }

    @Test
    public void aSerialSavedOnOneWaterSensorIsRefusedOnAnotherWhichSavesAFreshOne() throws Exception {
        cloud.seed("{\"products\":[{\"id\":21,\"category_id\":210,\"name\":\"Water sensor\"}],"
                + "\"devices\":[{\"id\":\"ws-1\",\"product_id\":21,\"firmware_version\":\"1.0.0\",\"name\":\"Kitchen leak\"},"
                + "{\"id\":\"ws-2\",\"product_id\":21,\"firmware_version\":\"1.0.0\",\"name\":\"Bath leak\"}]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        giveCamera();
        // Both sensors are in the home with no serial, so the home shows a DevSnScanDialog for
        // them.
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000172", "ws-1", "ws-2");
        opened.add(main);
        // The home asks for the serial numbers of its sensors that have none, one after the other.
        assertTrue(CloudSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DevSnScanDialog));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Records the time of the first tap, for the one-second wait below.
        long tapped = System.currentTimeMillis();
        ask.findViewById(R.id.dialog_right_button_text).performClick();
        QrCodeDeviceSnScanActivity first = Robolectric.buildActivity(QrCodeDeviceSnScanActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The first sensor is given the serial ending in 0001.
        first.handleDecode(new Result("A21000000000001", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(CloudSession.idleUntil(first::isFinishing));

        // The dialog takes a second tap a second after the first.
        assertTrue(CloudSession.idleUntil(() -> System.currentTimeMillis() - tapped > 1000));
        ask.findViewById(R.id.dialog_right_button_text).performClick();
        QrCodeDeviceSnScanActivity second = Robolectric.buildActivity(QrCodeDeviceSnScanActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The same serial is offered for the second sensor. A toast refuses it, naming "Bath
        // leak", and the page must stay open.
        second.handleDecode(new Result("A21000000000001", null, null, BarcodeFormat.QR_CODE), null);
        String refused = "This serial number is already bound: it cannot be saved for Bath leak";
        assertTrue(CloudSession.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(second.isFinishing());
        // A different serial is accepted, the page finishes, and ws-2 holds the new serial.
        second.handleDecode(new Result("A21000000000002", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(CloudSession.idleUntil(second::isFinishing));
        assertEquals("A21000000000002", DeviceCenter.getInstance().getDevice("ws-2").devSn);
    }

    @Test
    public void scannedLockSnIsHandedBackToTheLockAddFlow() {
        giveCamera();
        // As LockSnScanDialog opens it for a result.
        QrCodeLockSnScanActivity activity = Robolectric.buildActivity(QrCodeLockSnScanActivity.class,
                QrCodeLockSnScanActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        // The lock scanner does no lookup. It finishes at once with RESULT_OK and puts the code
        // under the "key" extra.
        activity.handleDecode(new Result("A01234567890123", null, null, BarcodeFormat.QR_CODE), null);

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A01234567890123", shadowOf(activity).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void scannedCodeOfANewDeviceAsksToBindIt() {
        giveCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeScanActivity.class)
                .putExtra("category", CategoryType.MDB);
        QrCodeScanActivity activity = Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        // A bind link carrying a device id and a product id is expected to raise a CustomDialog
        // asking to bind.
        activity.handleDecode(new Result("spotmau://bind?dev_id=mdb-42&pdt_id=3", null, null, BarcodeFormat.QR_CODE), null);
        // Idles the looper so the dialog posted after the decode is shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the Back picture's pixels are compared
    public void theScannersBackReadsBackAndLeavesThePage() {
        giveCamera();
        onHomeWifi();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The same Back check runs on the serial scanner, the QR scanner and the LAN scan page.
        readsBackAndLeaves(Robolectric.buildActivity(QrCodeDeviceSnScanActivity.class,
                QrCodeDeviceSnScanActivity.createIntent(app, "led-5")).setup().get());
        readsBackAndLeaves(Robolectric.buildActivity(QrCodeScanActivity.class,
                new Intent(app, QrCodeScanActivity.class).putExtra("category", CategoryType.MDB)).setup().get());
        readsBackAndLeaves(lanScan().get());
    }

    /** The page's Back shows the title bar's Back picture (its word), finger-sized, and a tap leaves the page. */
    private static void readsBackAndLeaves(Activity page) {
        ImageView back = page.findViewById(R.id.iv_titlebar_left);
        // Compares the pixels with the uicam_btn_back drawable, which needs the native graphics
        // mode set on the test above.
        assertTrue(back.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) back.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(page.getResources(), R.drawable.uicam_btn_back)));
        float dp = page.getResources().getDisplayMetrics().density;
        // Both width and height must be at least 48dp in pixels.
        assertTrue(back.getWidth() >= 48 * dp && back.getHeight() >= 48 * dp);
        back.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void scanScreensMenuOpensAndItsQrEntryOpensTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();

        activity.findViewById(R.id.iv_titlebar_right).performClick();
        // The menu is a ListPopupWindow, and Robolectric tracks the latest one shown.
        ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        ListView entries = menu.getListView();
        // The menu has two entries, and entry 1 is the QR one.
        assertEquals(2, entries.getAdapter().getCount());
        View qr = entries.getAdapter().getView(1, null, entries);
        assertEquals("Scan QR code", ((TextView) qr).getText().toString());
        // Clicks entry 1 the way the list itself would, with position and id both 1.
        entries.performItemClick(qr, 1, 1);

        assertEquals(QrCodeScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
    }
}
