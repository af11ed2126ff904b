package com.cydalin.ui.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.ipc.setting.IPCSettingActivity;
import com.cydalin.ui.ipc.setting.IpcSettingGridActivity;
import com.cydalin.ui.ipc.setting.MIPCSettingActivity;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screens as a signed-in family head opens them from the device list: the camera is
 * the device stand-in's, in the home the user signed in to, reached over the push link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class IpcScreensTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        idle();
        // Closed as the app closes its screens, so none stays registered for device events.
        if (!opened.isEmpty()) {
            CloudSession.signOut(opened);
        }
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /** The camera announced to the back office, in the home of a new account signed in; as the app made it. */
    private DeviceBase cameraAtHome(String account, String id, int product) throws Exception {
        return cameraAtHome(account, id, product, "{}");
    }

    /** The same, the camera starting from the given state (its attributes). */
    private DeviceBase cameraAtHome(String account, String id, int product, String state) throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"" + id + "\",\"product_id\":" + product
                + ",\"category_id\":530,\"name\":\"Garden\",\"state\":" + state + "}]}");
        opened.add(CloudSession.atHomeWith(cloud, account, id));
        return DeviceCenter.getInstance().getDevice(id);
    }

    private <A extends Activity> A open(ActivityController<A> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    /** Opens the V3 camera's settings grid and taps its tile, opening that page. */
    private MIPCSettingActivity openSettingPage(DeviceBase cam, int tile) {
        IpcSettingGridActivity activity = open(Robolectric.buildActivity(IpcSettingGridActivity.class,
                AppNavigator.buildDeviceSettingIntent(app, cam)));
        idle();
        RecyclerView grid = activity.findViewById(R.id.setting_itemt_list);
        grid.scrollToPosition(tile);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        MIPCSettingActivity page = open(Robolectric.buildActivity(MIPCSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()));
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsGridTilesOpenTheirPages() throws Exception {
        // A V3 camera (the app makes an IpcSpDeviceV3 of this product), whose settings are a grid.
        DeviceBase cam = cameraAtHome("13800003001", "cam-3", 2504);
        Intent open = AppNavigator.buildDeviceSettingIntent(app, cam);
        assertEquals(IpcSettingGridActivity.class.getName(), open.getComponent().getClassName());

        IpcSettingGridActivity activity = open(Robolectric.buildActivity(IpcSettingGridActivity.class, open));
        idle();
        RecyclerView grid = activity.findViewById(R.id.setting_itemt_list);
        // Info, camera, video, sound and storage: each tile opens its page in the settings screen.
        for (int tile = 0; tile < 5; tile++) {
            grid.scrollToPosition(tile);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MIPCSettingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("cam-3", next.getStringExtra("device_id"));
            assertEquals(tile + 1, next.getIntExtra("mdb_setting_item_type", 0));

            MIPCSettingActivity page = open(Robolectric.buildActivity(MIPCSettingActivity.class, next));
            idle();
            assertFalse(page.isFinishing());
            assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView());
        }
    }

    @Test
    public void settingsInfoPageShowsTheCameraAndOpensRename() throws Exception {
        // A camera the app makes an IPCPlayer of, whose settings open on the info page.
        DeviceBase cam = cameraAtHome("13800003002", "cam-2", 2502);
        Intent open = AppNavigator.buildDeviceSettingIntent(app, cam);
        assertEquals(IPCSettingActivity.class.getName(), open.getComponent().getClassName());

        IPCSettingActivity activity = open(Robolectric.buildActivity(IPCSettingActivity.class, open));
        idle();
        SettingItemView idItem = activity.findViewById(R.id.siv_setting_device_id);
        assertEquals("cam-2", idItem.getContentTextView().getText().toString());
        activity.findViewById(R.id.siv_setting_name).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("Name"));
    }

    @Test
    public void soundPageSliderShowsTheCameraVolume() throws Exception {
        DeviceBase cam = cameraAtHome("13800003003", "cam-4", 2504, "{\"volume\":60,\"video_flip\":3}");
        MIPCSettingActivity page = openSettingPage(cam, 3);
        SeekBar volume = page.findViewById(R.id.seekbar_sound);
        // The page asks the camera for its attributes and shows its volume.
        assertTrue(CloudSession.idleUntil(() -> volume.getProgress() != 0));
        CloudSession.idleUntilAnswered();
        idle();
        assertEquals(60, volume.getProgress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bar's room depends on the texts' measured widths
    public void storagePageShowsTheCardsUsedSpace() throws Exception {
        // A 16 GB card with 4 GB used (the camera reports megabytes).
        DeviceBase cam = cameraAtHome("13800003005", "cam-6", 2504, "{\"sd_total_cap\":16384,\"sd_used_cap\":4096}");
        MIPCSettingActivity page = openSettingPage(cam, 4);
        CloudSession.idleUntilAnswered();
        idle();
        SettingItemView card = page.findViewById(R.id.siv_setting_external_sdcard);
        assertEquals(app.getString(R.string.ipc_setting_format_s_s, "4.0G", "16.0G"),
                card.getProgressTextView().getText().toString());
        assertEquals(25, card.getProgressBar().getProgress());
        // The bar stays clear of the row's title.
        int[] title = new int[2];
        int[] bar = new int[2];
        card.findViewById(R.id.tv_title).getLocationInWindow(title);
        card.getProgressBar().getLocationInWindow(bar);
        assertTrue(bar[0] >= title[0] + card.findViewById(R.id.tv_title).getWidth());
    }

    @Test
    public void videoPageDoesNotCallARunningCameraOffline() throws Exception {
        // A running camera (run_status 1), connected.
        DeviceBase cam = cameraAtHome("13800003004", "cam-5", 2504, "{\"run_status\":1}");
        MIPCSettingActivity page = openSettingPage(cam, 2);
        CloudSession.idleUntilAnswered();
        idle();
        assertTrue(cam.isRemoteConnected());
        page.findViewById(R.id.siv_flip).performClick();
        assertNotEquals(app.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsScreenOfAnUnknownCameraCloses() {
        // A camera no longer in the device list, e.g. removed meanwhile: the screen says so and closes.
        ActivityController<IPCSettingActivity> screen = Robolectric.buildActivity(IPCSettingActivity.class,
                new Intent(app, IPCSettingActivity.class).putExtra("device_id", "cam-gone"));
        screen.create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
}
