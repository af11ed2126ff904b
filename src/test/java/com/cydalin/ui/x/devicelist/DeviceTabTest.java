/*
 * Exercises the main screen's device tab, its sort screen and a room's detail list against
 * CloudStubRule. signedInHead binds GpbService in process, starts the app, re-registers
 * FamilyIntegrateManager, signs up a user, creates a home and selects it with the head role. Each
 * test then seeds products and devices, binds them through DeviceHttpService or a scanned QR code,
 * and opens MainActivity. Waits use CloudSession.idleUntil. tearDown stops the main screen and
 * clears the device, zone, member, user, home and role state that would otherwise persist across
 * tests in this JVM.
 */
package com.cydalin.ui.x.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.Rows;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.ScanScreensTest;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.entrance.activity.CommonSortActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.group.activity.GroupDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The main screen's device tab and the room detail: the home's rooms and the devices bound to it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceTabTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * The test's MainActivity controller; it stays null when a test fails before building one,
     * which tearDown checks.
     */
    private ActivityController<?> main;

    @After
    public void tearDown() {
        if (main != null) {
            // The controller is pushed through pause, stop and destroy in lifecycle order, so the
            // screen's teardown code runs.
            main.pause().stop().destroy();
        }
        AppServices.getFamilyDeviceService().clear();
        // The main screen's home load cached this home's members (FamilyManager) for the process.
        ReflectionHelpers.setField(AppServices.getFamilyManager(), "familyMembers", null);
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
        FamilyStorage.setFamilyId(-1);
        FamilyStorage.setRole(null);
    }

    /** As SplashPresenter.enterApp starts the app; the user signs up, makes a home and chooses it. */
    static int signedInHead(CloudStubRule cloud, String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GpbService gpb = Robolectric.setupService(GpbService.class);
        // Registering the service's binder means a bindService call from the app reaches this
        // GpbService within the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(app);
        // startApp runs once a JVM, and an earlier test's DeviceCenter.clearDevices dropped the
        // device center listeners it registered (ApplicationHelper.initBusinessModule).
        FamilyIntegrateManager.getInstance().init();
        UserDbManager.saveUser(CloudSession.signUp(cloud, phone, "pw"));
        int home = CloudSession.createHome("Home");
        // Setting the home id and the family_head role directly has the effect of choosing the
        // home, so MainActivity opens inside it as its head.
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        return home;
    }

    @Test
    public void boundDevicesAreListedInTheDefaultRoomARowOpensItsDetailAndTheSortScreenListsThem() throws Exception {
        int home = signedInHead(cloud, "13800000231");
        // Two outlets share one product, so the tab is expected to list exactly two rows.
        cloud.seed("{\"products\":[{\"id\":2402,\"category_id\":500,\"name\":\"Smart outlet\"}],"
                + "\"devices\":[{\"id\":\"out-1\",\"product_id\":2402,\"name\":\"Kettle\",\"firmware_version\":\"1.0.0\"},"
                + "{\"id\":\"out-2\",\"product_id\":2402,\"name\":\"Lamp\",\"firmware_version\":\"1.0.0\"}]}");
        for (String id : new String[]{"out-1", "out-2"}) {
            Reply<ApiResponse<UserAccount>> bound = new Reply<>();
            // Each bind must answer 200 before the main screen is opened, so both devices are
            // bound when the home loads.
            new DeviceHttpService().bindDevice(id, home, bound);
            assertEquals(200, bound.await().code);
        }

        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = (MainActivity) main.get();
        ((RadioGroup) activity.findViewById(R.id.bottom_tab_layout)).getChildAt(1).performClick();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(RadioFragmentSwitcher.tabTag(1));
        RecyclerView rows = tab.getView().findViewById(R.id.swipe_target);
        // The wait's result is not checked here; the next assertion reports the failure if the
        // count never reached 2.
        CloudSession.idleUntil(() -> rows.getAdapter().getItemCount() == 2);

        assertEquals(2, rows.getAdapter().getItemCount());
        // Creating and binding row 0 with its own view type gives a usable row without laying out
        // the list.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.ll_device_status).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith("DeviceDetailActivity"));
        // Either outlet can come first, so only the "out-" prefix of the id is checked.
        assertTrue(detail.getStringExtra("device_id").startsWith("out-"));

        // The title bar's right icon starts CommonSortActivity, which is then built from that
        // intent.
        tab.getView().findViewById(R.id.iv_titlebar_alright).performClick();
        Intent sort = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonSortActivity.class.getName(), sort.getComponent().getClassName());
        ActivityController<CommonSortActivity> sorting = Robolectric.buildActivity(CommonSortActivity.class, sort).setup();
        RecyclerView sorted = sorting.get().findViewById(R.id.dev_list);
        assertEquals(2, sorted.getAdapter().getItemCount());
        RecyclerView.ViewHolder sortRow = sorted.getAdapter().createViewHolder(sorted, sorted.getAdapter().getItemViewType(0));
        sorted.getAdapter().bindViewHolder(sortRow, 0);
        // Any non-empty name passes, since row 0 can be either outlet.
        assertTrue(((TextView) sortRow.itemView.findViewById(R.id.dev_name_view)).getText().length() > 0);
        sorting.pause().stop().destroy();
    }

    @Test
    public void aSwitchsRowShowsItsNameOnTheTabAndOnTheSortPage() throws Exception {
        int home = signedInHead(cloud, "13800000233");
        // The device record carries its category: the app keeps the product list it has for the whole JVM.
        cloud.seed("{\"devices\":[{\"id\":\"sw-3\",\"product_id\":2310,\"category_id\":510,\"name\":\"Hall\","
                + "\"firmware_version\":\"1.0.0\"}]}");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        // The bind takes the home returned by signedInHead; a code other than 200 stops the test
        // before the main screen opens.
        new DeviceHttpService().bindDevice("sw-3", home, bound);
        assertEquals(200, bound.await().code);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = (MainActivity) main.get();
        // The user taps Devices once the home has loaded (its load shows the home tab when it ends).
        assertTrue(CloudSession.idleUntil(() -> DeviceCenter.getInstance().getDevice("sw-3") != null));
        // Rows.tap finds the tab by its label text, not by position in the bar.
        Rows.tap(activity.findViewById(R.id.bottom_tab_layout), activity.getString(R.string.main_tab_devices));

        // Waiting for the name to read whole, rather than merely to exist, catches rows laid out
        // with no width.
        assertTrue(CloudSession.idleUntil(() -> readsWhole(activity.findViewById(R.id.main_content), "Hall")));
        activity.findViewById(R.id.iv_titlebar_alright).performClick();
        ActivityController<CommonSortActivity> sorting = Robolectric.buildActivity(CommonSortActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(CloudSession.idleUntil(() -> readsWhole(sorting.get().findViewById(R.id.dev_list), "Hall")));
        sorting.pause().stop().destroy();
    }

    /** Whether the screen shows the text on one line (one with no width breaks it up letter by letter). */
    private static boolean readsWhole(View screen, String text) {
        TextView shown = (TextView) Rows.find(screen, text);
        // Rows.find returns null when no view shows the text, which counts the same as text that
        // does not read whole.
        return shown != null && shown.getWidth() > 0 && shown.getLineCount() == 1;
    }

    @Test
    public void aQrBoundProductOnlyTheCloudKnowsJoinsTheDefaultRoomOfTheTabAndOfTheOpenRoomDetail() throws Exception {
        signedInHead(cloud, "13800000232");
        // Product 2651 is seeded only in the cloud, so the app learns of it only when the scanned
        // code is handled.
        cloud.seed("{\"products\":[{\"id\":2651,\"category_id\":550,\"name\":\"Curtain\"}],"
                + "\"devices\":[{\"id\":\"cur-1\",\"product_id\":2651,\"firmware_version\":\"1.0.0\"}]}");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) main.get().findViewById(R.id.bottom_tab_layout)).getChildAt(1).performClick();
        View tab = ((MainActivity) main.get()).getSupportFragmentManager().findFragmentByTag(RadioFragmentSwitcher.tabTag(1)).getView();
        // The wait is unchecked; if no room had loaded, get(0) on the next line would throw.
        CloudSession.idleUntil(() -> !AppServices.getFamilyDeviceService().getRootZones().isEmpty());
        // As AppNavigator.openGroupDetail opens the default room from the room list.
        ActivityController<GroupDetailActivity> room = Robolectric.buildActivity(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupDetailActivity.class).putExtra("zone_id", AppServices.getFamilyDeviceService().getRootZones().get(0).groupId)).setup();
        RecyclerView roomRows = room.get().findViewById(R.id.rv_zone_detail);
        // A camera is given before the scanner is built, so QrCodeScanActivity can open.
        ScanScreensTest.giveCamera();
        ActivityController<QrCodeScanActivity> scan = Robolectric.buildActivity(QrCodeScanActivity.class).setup();

        // The decoded text names the device and product ids and is fed straight to handleDecode,
        // so no camera frame is involved.
        scan.get().handleDecode(new Result("spotmau://bind?dev_id=cur-1&pdt_id=2651", null, null, BarcodeFormat.QR_CODE), null);
        CloudSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The scan shows a dialog, and its right button is tapped to go on with the bind.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        // The wait ends when the scanner has finished and the open room detail shows exactly one
        // device row.
        CloudSession.idleUntil(() -> scan.get().isFinishing() && deviceRows(roomRows) == 1);
        // Pausing and resuming the main screen runs its resume path before the tab's list is read.
        main.pause().resume();

        assertEquals(MadDeviceFoundActivity.class.getName(), shadowOf(scan.get()).getNextStartedActivity().getComponent().getClassName());
        // The device center built a Curtain for cur-1 from the product the cloud described.
        assertTrue(DeviceCenter.getInstance().getDevice("cur-1") instanceof Curtain);
        assertEquals(1, deviceRows(roomRows));
        RecyclerView rows = tab.findViewById(R.id.swipe_target);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getVisibility());
        scan.pause().stop().destroy();
        room.pause().stop().destroy();
    }

    /** The device rows (type 2) of a room's detail list. */
    private static int deviceRows(RecyclerView list) {
        // Counts through the adapter instead of child views, so no layout is needed. Only items of
        // view type 2 add to the total; rows of other types are skipped.
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == 2 ? 1 : 0;
        }
        return rows;
    }
}
