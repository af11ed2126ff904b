package com.cydalin.ui.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.ipc.setting.IPCSettingActivity;
import com.cydalin.ui.ipc.setting.IpcSettingGridActivity;
import com.cydalin.ui.ipc.setting.MIPCSettingActivity;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screens as a signed-in family head opens them from the device list, with the camera
 * known to DeviceCenter over its remote channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class IpcScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceBase camera;

    @Before
    public void signIn() {
        LockFixture.signedIn();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        idle();
        // Closed as the app closes its screens, so none stays registered for device events.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        if (camera != null) {
            DeviceCenter.getInstance().removeDevice(camera.id);
        }
        UserDbManager.clearAll();
    }

    private <T extends DeviceBase> T addCamera(T device) {
        // As the device list load adds a cloud device: its remote channel, then its online state.
        device.name = "Garden";
        device.addChannel(new RemoteAdapter(device));
        DeviceCenter.getInstance().addDevice(device);
        device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        camera = device;
        return device;
    }

    private <A extends Activity> A open(ActivityController<A> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsGridTilesOpenTheirPages() {
        IpcSpDeviceV3 cam = addCamera(new IpcSpDeviceV3("cam-3", 2504));
        Intent open = AppNavigator.buildDeviceSettingIntent(app, cam);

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
    public void settingsInfoPageShowsTheCameraAndOpensRename() {
        IPCPlayer cam = addCamera(new IPCPlayer("cam-2", 2501));
        Intent open = AppNavigator.buildDeviceSettingIntent(app, cam);

        IPCSettingActivity activity = open(Robolectric.buildActivity(IPCSettingActivity.class, open));
        idle();
        SettingItemView idItem = activity.findViewById(R.id.siv_setting_device_id);
        assertEquals("cam-2", idItem.getContentTextView().getText().toString());
        activity.findViewById(R.id.siv_setting_name).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("Name"));
    }
}
