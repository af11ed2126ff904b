/*
 * One Robolectric test that registers a smart-door device in DeviceCenter, opens the door's
 * settings grid for it and taps the second cell. The tap must start SmDoorInfoActivity in its
 * from_config mode, and that page's device-id item must show the id. tearDown removes "door-2"
 * from the shared DeviceCenter and tears down LockFixture, so the device is not left behind for
 * other tests.
 */
package com.cydalin.ui.smartDoor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.family.bean.DeviceInfo;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.smartDoor.bean.SmDoorSettingType;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class SmartDoorGridActivityTest {

    @After
    public void tearDown() {
        DeviceCenter.getInstance().removeDevice("door-2");
        LockFixture.tearDown();
    }

    @Test
    public void configCellOpensTheSettingsOfTheDoor() {
        // A signed-in session from LockFixture, which the pages opened below run under.
        LockFixture.signedIn();
        // As the family's device list turns the cloud's device info into a device.
        DeviceInfo info = new DeviceInfo();
        info.id = "door-2";
        info.product_id = 5800;
        info.category_id = CategoryType.SmartDoor.id;
        DeviceBase door = info.toDevice();
        // The door gets a RemoteAdapter channel before it is added to the device center.
        door.addChannel(new RemoteAdapter(door));
        DeviceCenter.getInstance().addDevice(door);

        // As AppNavigator opens the settings of a SmartDoor device.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SmartDoorGridActivity.class)
                .putExtra("deviceId", "door-2").putExtra("device_id", "door-2");
        SmartDoorGridActivity grid = Robolectric.buildActivity(SmartDoorGridActivity.class, settings).setup().get();
        RecyclerView cells = grid.findViewById(R.id.setting_itemt_list);
        // A RecyclerView creates no view holders until it is measured and laid out. The exact
        // 1080x1920 bounds give the cells room, so position 1 has a holder; without this,
        // findViewHolderForAdapterPosition would return null.
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        // Adapter position 1 is the second cell.
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent config = shadowOf(grid).getNextStartedActivity();
        assertEquals(SmDoorInfoActivity.class.getName(), config.getComponent().getClassName());
        // The mode travels as the enum's ordinal; the default of -1 can match no ordinal, so a
        // missing extra fails.
        assertEquals(SmDoorSettingType.from_config.ordinal(), config.getIntExtra("type", -1));

        SmDoorInfoActivity page = Robolectric.buildActivity(SmDoorInfoActivity.class, config).setup().get();
        // Lets the page's queued work finish before its device-id item is read.
        LockFixture.idle();
        SettingItemView idItem = page.findViewById(R.id.siv_setting_device_id);
        assertEquals("door-2", idItem.getContentTextView().getText().toString());
    }
}
